/*
 * Fires the receiver's alarms by hand through the AlarmManager shadow and checks their effects on
 * a signed-in home page. Validation picks up a renewed expiry that the UI refresh then shows, the
 * current guide is reloaded after being cleared, and a lapsed account brings up the expiry dialog.
 * A second test sends the boot broadcast and checks the interval of the appointment-scanning
 * alarm.
 */
package garlavel.snowplayerhd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class TvBroadcastReceiverTest {

    /** The alarm set for that action, firing now as its time would fire it. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(Application app, String action) {
        // Returns the first scheduled alarm whose saved intent has this action and targets
        // TvBroadcastReceiver; if there is none, the test fails naming the action.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && TvBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    private static void fire(AppHost host, String action) {
        shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(host.app, action));
        // 300 ms of running lets the receiver's work and whatever it posts take effect before the
        // next step.
        host.run(300);
    }

    @Test
    public void alarmsValidateTheAccountRefreshTheScreenAndReloadTheGuide() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        TextView expiry = (TextView) host.find("expired_time_titlebar");

        // A renewal: validation takes the new date, the UI refresh shows it.
        AppHost.stub("pay?userid=user1&until=2028-01-31");
        fire(host, "BROADCAST_ACTION_USER_VALIDATION");
        // Validation runs first so the new date is stored; the refresh then puts it on screen.
        fire(host, "BROADCAST_ACTION_REFRESHING_UI");
        assertTrue(host.runUntil(() -> "2028-01-31".equals(expiry.getText().toString()), 5000));

        // The guide of the programs on air is loaded again.
        GlobalVariable.g_currentProgramListCacheMap_guide.clear();
        fire(host, "BROADCAST_ACTION_LOADING_CURRENT_GUIDE");
        // The cache must refill to four entries.
        assertTrue(host.runUntil(() -> GlobalVariable.g_currentProgramListCacheMap_guide.size() == 4, 10000));

        // The account has expired: the running screen shows the validation dialog.
        AppHost.stub("pay?userid=user1&until=");
        fire(host, "BROADCAST_ACTION_USER_VALIDATION");
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals(host.app.getString(R.string.user_expired_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bootSchedulesTheAppointmentScanning() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast before the alarm is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // 60 * 1000 is 60,000 ms, a one-minute repeat.
        assertEquals(60 * 1000, alarm(app, "BROADCAST_ACTION_SCANNING_APPOINTMENT").interval);
    }
}
