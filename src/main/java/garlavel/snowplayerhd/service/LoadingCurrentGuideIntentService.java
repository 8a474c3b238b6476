/*
 * Runs the current-guide load on the IntentService worker thread, gated by the static status: 0
 * and 1 skip the request. Status 2 sets 1 while loading, stores the outcome in result, then
 * restores 2.
 */
package garlavel.snowplayerhd.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import garlavel.snowplayerhd.util.BusinessUtil;

public class LoadingCurrentGuideIntentService extends IntentService {

    public static final String TAG = LoadingCurrentGuideIntentService.class.getName();
    public static int status = 0;
    public static boolean result = false;

    public LoadingCurrentGuideIntentService() {
        super("");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            switch (status) {
                case 0:
                    return;
                case 1:
                    return;
                case 2:
                    status = 1;
                    result = BusinessUtil.loadCurrentGuidePrograms();
                    status = 2;
            }

        } catch (Exception e) {
            // Restoring 2 after a failure lets the next intent retry the load.
            status = 2;
            Log.e(TAG, e.toString());
        }
    }

}
