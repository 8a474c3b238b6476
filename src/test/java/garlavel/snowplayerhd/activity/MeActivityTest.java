/*
 * Signs in through AppHost to the home page, taps the title bar's user id and checks the account
 * screen's id, expiry and version texts. It then checks that recharge leaves the app through an
 * outside intent that AppHost prints while the account screen stays current, and that the
 * appointment list opens and returns to the account screen on back.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlavel.snowplayerhd.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Test
    public void titleBarOpensTheAccountWithRechargeAndAppointments() throws Exception {
        // What the host prints, outside intents among it, is kept as well.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // FilterOutputStream sends its array writes through write(int), so every byte the
        // PrintStream emits lands in printed and still reaches System.out; autoflush is on.
        AppHost host = AppHost.atHomePage(new PrintStream(new FilterOutputStream(System.out) {
            @Override
            public void write(int b) throws IOException {
                printed.write(b);
                super.write(b);
            }
        }, true), "user1", "Passw0rd1");

        host.tap("user_id_titlebar");
        assertTrue(host.runUntil(() -> host.current() instanceof MeActivity, 5000));
        assertEquals("User ID user1", ((TextView) host.find("user_id_me")).getText().toString());
        assertEquals("Expires: 2027-06-30", ((TextView) host.find("expired_time_me")).getText().toString());
        assertEquals("Version: 2.1.20170817.01", ((TextView) host.find("client_version_me")).getText().toString());

        host.tap("button_recharge_me");
        assertTrue(printed.toString().contains("outside intent: Intent { act=android.intent.action.VIEW dat=http://www.vendor.example/"));
        // The recharge intent only shows up in the printed text; the account screen must still be
        // on top after it.
        assertTrue(host.current() instanceof MeActivity);

        host.tap("function_view_appointment_programs_me");
        assertTrue(host.runUntil(() -> host.current() instanceof AppointmentProgramsActivity, 5000));
        host.back();
        assertTrue(host.runUntil(() -> host.current() instanceof MeActivity, 5000));
    }
}
