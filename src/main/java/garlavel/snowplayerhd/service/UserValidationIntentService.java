package garlavel.snowplayerhd.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import garlavel.snowplayerhd.util.BusinessUtil;

/**
 * Checks the account with the tracker. When it is no longer valid and no validation dialog is
 * open, the running screen shows the validation dialog.
 */
public class UserValidationIntentService extends IntentService {

    public static final String TAG = UserValidationIntentService.class.getName();

    /**
     * The last answer of BusinessUtil.userValidation: 0 valid, 1 invalid, 2 no answer.
     */
    public static int result = 0;
    public static boolean showingValidationAlertDialog = false;

    /**
     * Handles 701 on the UI thread the way the screens' handlers do, through
     * BusinessUtil.handleMessage, which shows the dialog on the running screen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            BusinessUtil.handleMessage(handler, msg);
            return false;
        }
    });

    public UserValidationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        result = BusinessUtil.userValidation();
        if (result == 1 && !showingValidationAlertDialog) {
            Message message = new Message();
            message.what = 701;
            handler.sendMessage(message);
        }
    }
}
