/*
 * Checks start-up with a stored account. The first test reaches the home page and looks at the
 * loaded channel lists, guide cache, scheduled alarms and downloaded channel image, then goes back
 * to the welcome screen and enters again. The second sets a payment answer the sign-in rejects,
 * sees the expiry dialog hold the welcome screen, and once the answer changes, OK signs in to the
 * home page.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startUpWithStoredAccountOpensHomePage() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        assertEquals(4, GlobalVariable.g_userChannelList.size());
        assertEquals(2, GlobalVariable.g_userChannelGroupNameList.size());
        assertTrue(GlobalVariable.g_currentProgramListCacheMap_guide.size() > 0);
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        // Start-up must leave at least five alarms with the AlarmManager shadow.
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() >= 5);
        assertTrue(new java.io.File(GlobalVariable.g_userChannelList.get(0).getImageLocalPath()).exists());

        // Back from the home page lands on the welcome screen, whose enter and leave buttons must
        // be visible after a second of running.
        host.back();
        host.run(1000);
        WelcomeActivity welcome = (WelcomeActivity) host.current();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.button_enter_welcome).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.button_leave_welcome).getVisibility());
        host.tap("button_enter_welcome");
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 5000));
    }

    @Test
    public void storedUnpaidAccountGetsExpiryDialogUntilPaid() throws Exception {
        AppHost.stub("pay?userid=user1&until=2020-01-01");
        // The account is stored before launch, so start-up finds it and signs in on its own.
        AppHost host = new AppHost(System.out);
        host.storeAccount("user1", "Passw0rd1");
        host.launch();

        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith(host.app.getString(R.string.user_expired_msg) + " User ID: user1"));
        host.run(1000);
        assertTrue(host.current() instanceof WelcomeActivity);

        // OK signs in again, now that the account is paid.
        AppHost.stub("pay?userid=user1&until=2027-06-30");
        host.tap("OK");
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 30000));
    }
}
