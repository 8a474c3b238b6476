/*
 * Dispatches four custom broadcast actions to background services: user validation, loading the
 * current guide, refreshing the UI and fetching the notice. Each matching branch starts its
 * service with startService and returns at once. Any other action reaches the end of onReceive
 * without starting anything.
 */
package garlavel.snowplayerhd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garlavel.snowplayerhd.service.LoadingCurrentGuideIntentService;
import garlavel.snowplayerhd.service.NoticeIntentService;
import garlavel.snowplayerhd.service.RefreshingUIService;
import garlavel.snowplayerhd.service.UserValidationIntentService;

public class TvBroadcastReceiver extends BroadcastReceiver {

    /**
     * The fully qualified class name, used as the log tag.
     */
    public static final String TAG = TvBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        //检查用户有效性
        if (action.equals("BROADCAST_ACTION_USER_VALIDATION")) {

            // An explicit intent naming the service class, so the system needs no intent filter to
            // resolve it.
            Intent service = new Intent(context, UserValidationIntentService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
            // Returning here ends handling, so the later action checks are not evaluated once one
            // action has matched.
            return;
        }

        //获取当前节目
        if (action.equals("BROADCAST_ACTION_LOADING_CURRENT_GUIDE")) {

            Intent service = new Intent(context, LoadingCurrentGuideIntentService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
            return;
        }

        //更新界面
        if (action.equals("BROADCAST_ACTION_REFRESHING_UI")) {

            Intent service = new Intent(context, RefreshingUIService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
            return;
        }

        //获取标题公告
        if (action.equals("BROADCAST_ACTION_FETCHING_NOTICE")) {

            Intent service = new Intent(context, NoticeIntentService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(service);
            return;
        }

    }


}
