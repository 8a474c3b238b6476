/*
 * Drives the login screen in five tests, each starting its own AppHost and waiting for
 * LoginActivity. Most of them first call AppHost.stub with a pay query that names an account, then
 * type into the fields, tap buttons and wait for a toast or the home page. One test checks the
 * password toggle and the back key. The last one gives the device a fresh MAC address and signs
 * user1 in from another device id before launching, so the service answers with each refusal
 * message in turn.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The host is built without credentials, so the launch stops at the login screen; it may take
     * up to 20 s.
     */
    private AppHost openLoginScreen() {
        AppHost host = new AppHost(System.out);
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginActivity, 20000));
        return host;
    }

    /**
     * Passes only when the latest toast has exactly this text. ShadowToast keeps the last toast,
     * so an earlier toast with the same text would also satisfy it.
     */
    private boolean toastShown(AppHost host, int resId) {
        String text = host.app.getString(resId);
        return host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void userIdLoginOpensHomePageAfterEmptyFieldMessage() throws Exception {
        AppHost.stub("pay?userid=user1&until=2027-06-30");
        AppHost host = openLoginScreen();
        host.type("userid_login", "user1");
        host.tap("button_ok_login");
        // With the password left empty, the please_input message appears and the screen stays.
        assertTrue(toastShown(host, R.string.please_input));

        host.type("password_login", "Passw0rd1");
        host.tap("button_ok_login");
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 60000));
        // A successful sign-in stores both the user id and the password in the config.
        assertEquals("user1", GlobalVariable.getStringConfig("userid"));
        assertEquals("Passw0rd1", GlobalVariable.getStringConfig("password"));
    }

    @Test
    public void deviceLoginAfterFailedPasswordOpensHomePageAsTheDevice() throws Exception {
        AppHost.stub("pay?userid=box1&until=2027-06-30");
        AppHost host = openLoginScreen();
        host.type("userid_login", "user1");
        host.type("password_login", "wrong");
        host.tap("button_ok_login");
        assertTrue(toastShown(host, R.string.login_fail_msg));

        // The device link signs in as the account named in this test's stub, with login type 0.
        host.tap("link_auto_login_login");
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 60000));
        assertEquals("box1", GlobalVariable.g_userId);
        assertEquals(0, GlobalVariable.g_login_type);
    }

    @Test
    public void demoSignsInAnonymously() throws Exception {
        AppHost.stub("pay?userid=anonymous&until=2027-06-30");
        AppHost host = openLoginScreen();
        Activity login = host.current();
        host.tap("button_demo_login");
        // The demo button finishes the login activity with RESULT_OK; the home page opens
        // afterwards.
        assertTrue(host.runUntil(login::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("anonymous", GlobalVariable.getStringConfig("userid"));
        // The start-up goes on to the home page; its threads end here, not in the next test.
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 30000));
    }

    @Test
    public void passwordShowsAndHidesAndBackCancels() {
        AppHost host = openLoginScreen();
        // The user id field takes email-style text input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) host.find("userid_login")).getInputType());
        EditText password = (EditText) host.find("password_login");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap switches between the password and the hide-returns transformations.
        host.tap("button_show_password_login");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        host.tap("button_show_password_login");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The back key, without letting the host hand the result on: WelcomeActivity answers a
        // cancelled login by ending the process.
        Activity login = host.current();
        View window = login.getWindow().getDecorView();
        // Sends a down event and then an up event, so the key counts as a full press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void eachAccountStateGetsItsMessage() throws Exception {
        // This device is unknown to the service; user1 is signed in on the other tests' device.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The address is set on a WifiInfo and installed in the WifiManager, so the app reads this
        // device id.
        shadowOf(wifi).setMacAddress("0a:00:00:00:00:01");
        WifiManager wifiManager = (WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        AppHost.stub("pay?userid=user1&until=2027-06-30");
        // box1's stub has an empty until value, and box1 later gets the expired message.
        AppHost.stub("pay?userid=box1&until=");
        // Signs user1 in on another device id first, so the app's user1 login below is refused as
        // already online.
        try (InputStream in = new URL("http://tracker.tvservice.example:8080/user/publish/player2.php"
                + "?verb=login&userid=user1&password=Passw0rd1&macid=020000000000").openStream()) {
            in.readAllBytes();
        }
        AppHost host = openLoginScreen();

        // An unknown user id gets the general login failure message.
        host.type("userid_login", "nobody");
        host.type("password_login", "Passw0rd1");
        host.tap("button_ok_login");
        assertTrue(toastShown(host, R.string.login_fail_msg));

        host.type("userid_login", "box1");
        host.type("password_login", "Box1pass9");
        host.tap("button_ok_login");
        assertTrue(toastShown(host, R.string.user_expired_msg));

        host.type("userid_login", "user1");
        host.type("password_login", "Passw0rd1");
        host.tap("button_ok_login");
        assertTrue(toastShown(host, R.string.user_already_online_msg));

        // Device login from this unregistered device shows its message and leaves the login screen
        // on top.
        host.tap("link_auto_login_login");
        assertTrue(toastShown(host, R.string.user_not_resistered_yet_msg));
        assertTrue(host.current() instanceof LoginActivity);
    }
}
