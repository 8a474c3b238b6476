package garlavel.snowplayerhd.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land") // the tablet home page, with its channel tiles
public class UpnpUtilTest {

    @Test
    public void gatewayFoundAfterLoginThenTheEnginesPortIsMapped() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        assertTrue(host.runUntil(() -> GlobalVariable.g_upnpInternetGatewayDevice != null, 60000));
        assertFalse(GlobalVariable.g_upnpTCPMapped || GlobalVariable.g_upnpUDPMapped);

        // The engine's UPnP event, once the channel plays, maps its port for TCP and UDP.
        host.tap("101.News 24");
        assertTrue(host.runUntil(() -> GlobalVariable.g_upnpTCPMapped && GlobalVariable.g_upnpUDPMapped, 40000));
    }
}
