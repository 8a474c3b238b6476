/*
 * Checks the title bar through AppHost. With a signed-in account it shows the user id, the expiry
 * and the service notice, and its settings menu clears the cache, opens and leaves password
 * change, and logs out to the login screen with the stored user id emptied. With the demo sign-in
 * it shows the demo and free texts, and password change only raises a toast.
 */
package garlavel.snowplayerhd.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.ChangePasswordActivity;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.LoginActivity;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    private String text(AppHost host, String idName) {
        // Finds the view by its id name and reads its text; the view found must be a TextView.
        return ((TextView) host.find(idName)).getText().toString();
    }

    @Test
    public void userExpiryNoticeAndSettingsMenu() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        assertEquals("user1", text(host, "user_id_titlebar"));
        assertEquals("2027-06-30", text(host, "expired_time_titlebar"));
        // The notice from the service.
        assertTrue(host.runUntil(() -> GlobalVariable.g_userNotice != null && !GlobalVariable.g_userNotice.isEmpty()
                && GlobalVariable.g_userNotice.equals(text(host, "notice_titlebar")), 10000));

        host.tap("setting_btn_titlebar");
        host.tap("Clear cache");
        assertEquals(host.app.getString(R.string.complete_clearing_cache), ShadowToast.getTextOfLatestToast());

        host.tap("setting_btn_titlebar");
        host.tap("Change password");
        assertTrue(host.runUntil(() -> host.current() instanceof ChangePasswordActivity, 5000));
        host.back();
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 5000));

        host.tap("setting_btn_titlebar");
        host.tap("Log out");
        assertTrue(host.runUntil(() -> host.current() instanceof LoginActivity, 10000));
        assertEquals("", GlobalVariable.getStringConfig("userid"));
    }

    @Test
    public void demoAccountShowsDemoAndFreeAndKeepsItsPassword() throws Exception {
        // The payment answer for the anonymous id is set before launch; no account is stored, so
        // the login screen with its demo button comes up.
        AppHost.stub("pay?userid=anonymous&until=0000-00-00");
        AppHost host = new AppHost(System.out);
        host.launch();
        assertTrue(host.runUntil(() -> host.find("button_demo_login") != null, 30000));
        host.tap("button_demo_login");
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 30000));
        assertEquals(host.app.getString(R.string.demo), text(host, "user_id_titlebar"));
        assertEquals(host.app.getString(R.string.free), text(host, "expired_time_titlebar"));

        host.tap("setting_btn_titlebar");
        host.tap("Change password");
        // After 300 ms of running, the home page must still be current and the refusal toast
        // shown.
        host.run(300);
        assertTrue(host.current() instanceof HomePageActivity);
        assertEquals(host.app.getString(R.string.demo_user_can_not_change_password), ShadowToast.getTextOfLatestToast());
    }
}
