/*
 * Reacts to the system's close-dialogs broadcast by logging its reason extra and calling exit on a
 * short Home press; the other known reasons are only logged. The static helpers register and
 * unregister one lazily created shared instance with a given context. Unregistering works only on
 * the object earlier passed to registerReceiver, and it does nothing if no instance exists yet.
 */
package garlavel.snowplayerhd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class SystemDialogReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemDialogReceiver";

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    /**
     * This is the single shared receiver, and unregisterReceiver must get the same object that
     * registerReceiver did.
     */
    private static SystemDialogReceiver instance;


    public static SystemDialogReceiver getInstance() {
        if (instance == null) {
            instance = new SystemDialogReceiver();
        }
        return instance;
    }

    public static void registerHomeKeyReceiver(Context context) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(SystemDialogReceiver.getInstance(), filter);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        // Skips unregistering when getInstance was never called, since then there is no receiver
        // to remove.
        if (null != instance) {
            context.unregisterReceiver(instance);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive: action: " + action);

        // 来自系统的广播action为Intent.ACTION_CLOSE_SYSTEM_DIALOGS
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // 获取广播中reason对应值，可能为homekey（系统Home键）,recentapps（系统最近使用列表按键）
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Log.i(TAG, "reason: " + reason);

            // Calling equals on the constant keeps a missing reason extra, which comes back as
            // null, from throwing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                // 短按Home键
                Log.i(TAG, SYSTEM_DIALOG_REASON_HOME_KEY);
                exit();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                // 长按Home键 或者 activity切换键
                Log.i(TAG, "long press home key or activity switch");
            } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                // 锁屏
                Log.i(TAG, "lock");
            } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                Log.i(TAG, "assist");
            }
        }
    }


    private void exit() {
    }


}
