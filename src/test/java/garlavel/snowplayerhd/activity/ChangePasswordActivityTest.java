package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private AppHost host;

    /** Fills the three fields, taps OK and returns the message shown, or null if none comes. */
    private String submit(String oldPassword, String newPassword, String again) {
        ShadowToast.reset();
        host.type("old_password_changepassword", oldPassword);
        host.type("new_password_changepassword", newPassword);
        host.type("re_password_changepassword", again);
        host.tap("okBtn_changepassword");
        host.runUntil(() -> ShadowToast.getLatestToast() != null || !(host.current() instanceof ChangePasswordActivity), 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    @Test
    public void eachWrongInputHasItsMessageAndTheServerDecides() throws Exception {
        host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        host.tap("user_id_titlebar");
        assertTrue(host.runUntil(() -> host.current() instanceof MeActivity, 5000));
        host.tap("function_change_password_me");
        assertTrue(host.runUntil(() -> host.current() instanceof ChangePasswordActivity, 5000));
        try {
            assertEquals(text(R.string.input_text_can_not_be_empty), submit("Passw0rd1", "", ""));
            assertEquals(text(R.string.old_password_is_wrong), submit("Other1234", "NewPass12", "NewPass12"));
            assertEquals(text(R.string.new_password_is_wrong), submit("Passw0rd1", "password", "password"));
            assertEquals(text(R.string.re_password_is_wrong), submit("Passw0rd1", "NewPass12", "NewPass34"));

            // The password stored here is no longer the server's: the server refuses the old one.
            GlobalVariable.setStringConfig("password", "Stale1234");
            assertEquals(text(R.string.old_password_is_wrong), submit("Stale1234", "NewPass12", "NewPass12"));
            assertTrue(host.current() instanceof ChangePasswordActivity);

            // The server takes it: the new password is kept, the account screen says so, and it signs in.
            GlobalVariable.setStringConfig("password", "Passw0rd1");
            assertEquals(text(R.string.change_password_success), submit("Passw0rd1", "New&Pass+12", "New&Pass+12"));
            assertTrue(host.current() instanceof MeActivity);
            assertEquals("New&Pass+12", GlobalVariable.getStringConfig("password"));
            // The server got it whole: sent encoded, it is taken as the old password.
            assertEquals("ok", changeOnServer("New%26Pass%2B12", "Pass%26word%2B1"));
            // A password with such characters signs in.
            assertTrue(BusinessUtil.getUserInfo("user1", "Pass&word+1").contains("userid=\"user1\""));
        } finally {
            // The stand-in's account as the other tests know it.
            changeOnServer("Pass%26word%2B1", "Passw0rd1");
        }
    }

    private static String changeOnServer(String oldPassword, String newPassword) throws IOException {
        try (InputStream in = new URL("http://tracker.tvservice.example:8080/user/changepwd.php?id=user1&old=" + oldPassword + "&new=" + newPassword).openStream()) {
            return new String(in.readAllBytes());
        }
    }
}
