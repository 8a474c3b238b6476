/*
 * Checks the upgrade flow against stubbed version answers. One test shows that a newer version
 * prints an APK install intent while start-up still reaches the home page. The other calls
 * UpgraderManager directly with a proxy listener that records the callback names, for the same
 * version, a newer one, and a download address with no server. The @After method restores the
 * version answer and update address that the tests change.
 */
package garlavel.snowplayerhd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.LoginActivity;
import garlavel.snowplayerhd.setting.DynamicSetting;

@RunWith(RobolectricTestRunner.class)
public class UpgraderManagerTest {

    @After
    public void sameVersionAgain() throws Exception {
        // Runs after each test, so the stubbed version and the static address do not carry into
        // the next.
        AppHost.stub("version?v=2.1.20170817.01");
        DynamicSetting.UPDATE_WEBSITE = "http://update.tvsite.example";
    }

    @Test
    public void newerVersionGoesToInstallerWhileStartUpGoesOn() throws Exception {
        AppHost.stub("pay?userid=user1&until=2027-06-30");
        AppHost.stub("version?v=9.9");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes only into the buffer, where the printed install intent is looked for.
        AppHost host = new AppHost(new PrintStream(printed, true));
        host.storeAccount("user1", "Passw0rd1");
        host.launch();

        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity, 60000));
        assertTrue(printed.toString(), printed.toString().contains("typ=application/vnd.android.package-archive"));
    }

    @Test
    public void sameVersionIsLatestNewerIsDownloadedFailedDownloadIsReported() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppHost host = new AppHost(new PrintStream(printed, true));
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof LoginActivity, 20000));
        assertEquals("2.1.20170817.01", host.app.getString(R.string.version_name));
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every listener method by recording its name and returning
        // null, so the test can check which callbacks came and in what order.
        UpgraderManager.UpgraderListener listener = (UpgraderManager.UpgraderListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {UpgraderManager.UpgraderListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        new UpgraderManager(host.current(), listener).upgrade(false);
        // Waits for a single callback, then checks that it is isLatestVersion alone.
        assertTrue(host.runUntil(() -> calls.size() == 1, 10000));
        assertEquals(Arrays.asList("isLatestVersion"), calls);

        // 10 is newer than 2, though "10.0" sorts before "2.1" as text.
        AppHost.stub("version?v=10.0");
        calls.clear();
        new UpgraderManager(host.current(), listener).upgrade(false);
        assertTrue(host.runUntil(() -> printed.toString().contains("typ=application/vnd.android.package-archive"), 10000));
        assertEquals(Arrays.asList("isOldVersion", "onCompleted"), calls);
        // The downloaded package file in the external cache must be non-empty.
        assertTrue(new File(host.app.getExternalCacheDir(), "garlavel.snowplayerhd.apk").length() > 0);

        // No server at the download address.
        DynamicSetting.UPDATE_WEBSITE = "http://update.tvsite.example:9";
        calls.clear();
        new UpgraderManager(host.current(), listener).upgrade(false);
        assertTrue(host.runUntil(() -> calls.size() == 3, 10000));
        // The order is part of the check: onCompleted must come before onNetworkFailed.
        assertEquals(Arrays.asList("isOldVersion", "onCompleted", "onNetworkFailed"), calls);
    }
}
