/*
 * Looks up the activity stored in GlobalVariable.g_currentRunningActivity and calls its refresh
 * methods according to its type. The home page refreshes both user info and the program list, and
 * each other listed screen refreshes one of them. Any other activity, or none, is left alone. Each
 * start request does one refresh and then stops for its own start id.
 */
package garlavel.snowplayerhd.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import garlavel.snowplayerhd.activity.AChannelProgramsActivity;
import garlavel.snowplayerhd.activity.AppointmentProgramsActivity;
import garlavel.snowplayerhd.activity.ChannelDetailActivity;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.MeActivity;
import garlavel.snowplayerhd.activity.VodPlayerActivity;
import garlavel.snowplayerhd.activity.WelcomeActivity;
import garlavel.snowplayerhd.setting.GlobalVariable;

/**
 * Refreshes the running screen's user info and program list through the screen's own refresh
 * methods. onStartCommand runs on the UI thread.
 */
public class RefreshingUIService extends Service {

    public static final String TAG = RefreshingUIService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instanceof is false for null, so when no screen is recorded no branch runs.
        Activity activity = GlobalVariable.g_currentRunningActivity;
        try {
            // LivePlayerActivity extends VodPlayerActivity, so the live player also reaches the
            // last branch and gets its program list refreshed.
            if (activity instanceof HomePageActivity) {
                ((HomePageActivity) activity).refreshUserInfo();
                ((HomePageActivity) activity).refreshProgramList();
            } else if (activity instanceof MeActivity) {
                ((MeActivity) activity).refreshUserInfo();
            } else if (activity instanceof WelcomeActivity) {
                ((WelcomeActivity) activity).refreshUserInfo();
            } else if (activity instanceof AChannelProgramsActivity) {
                ((AChannelProgramsActivity) activity).refreshProgramList();
            } else if (activity instanceof ChannelDetailActivity) {
                ((ChannelDetailActivity) activity).refreshProgramList();
            } else if (activity instanceof AppointmentProgramsActivity) {
                ((AppointmentProgramsActivity) activity).refreshProgramList();
            } else if (activity instanceof VodPlayerActivity) {
                ((VodPlayerActivity) activity).refreshProgramList();
            }
        } catch (Exception e) {
            // A screen whose program list is not built yet has no adapter to refresh.
            Log.e(TAG, e.toString());
        }
        // stopSelf(startId) stops the service only if no later start request has arrived.
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
