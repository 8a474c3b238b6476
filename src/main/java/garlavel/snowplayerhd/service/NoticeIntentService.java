/*
 * Runs BusinessUtil.fetchNotice on the IntentService worker thread, handling one request at a
 * time, and stops itself once its queue is empty.
 */
package garlavel.snowplayerhd.service;

import android.app.IntentService;
import android.content.Intent;

import garlavel.snowplayerhd.util.BusinessUtil;

/**
 * Fetches the notice text into the title bar.
 */
public class NoticeIntentService extends IntentService {

    public static final String TAG = NoticeIntentService.class.getName();

    public NoticeIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BusinessUtil.fetchNotice();
    }
}
