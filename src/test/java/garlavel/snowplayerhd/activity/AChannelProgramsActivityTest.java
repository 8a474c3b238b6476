/*
 * Starts the app at its home page through AppHost with a paid, stored account, then opens a
 * channel's program list and drives it by taps as a person would. A past program opens
 * VodPlayerActivity and the on-air program opens LivePlayerActivity, each checked by the PlayMode
 * its intent carries. Tomorrow's program is then booked, first with calendar permission refused
 * and then allowed, and cancelled by a second tap. The events helper reads the calendar stub that
 * AppHost installs, so each booking state is checked against stored events, reminders and the kept
 * appointment list.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.adapter.AChannelProgramsProgramAdapter;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AChannelProgramsActivityTest {

    @Test
    public void playsBackLiveAndBooksThenCancelsAReminder() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        // The way the home page opens a channel's programs.
        ((HomePageActivity) host.current()).channelEvent_programEvent(GlobalVariable.g_userChannelListByGroup.get(0).get(0), 0);
        // The program rows load after the activity opens, so the test waits up to 30 s for a title
        // view to be shown.
        assertTrue(host.runUntil(() -> host.find("program_title_achannelprograms_program") != null, 30000));
        assertTrue(host.find("101.News 24") != null);
        ListView dates = (ListView) host.current().findViewById(R.id.date_list_achannelprograms);
        // The date list holds 30 rows.
        assertEquals(30, dates.getCount());

        // A finished program plays back from its own start.
        host.tap("Yesterday");
        host.tap("News Review");
        assertTrue(host.runUntil(() -> host.current() instanceof VodPlayerActivity, 5000));
        PlayMode mode = (PlayMode) host.current().getIntent().getSerializableExtra("data");
        // The play-back path sets viewType 2 here, against 1 for the live player below.
        assertEquals(2, mode.viewType);
        assertTrue(mode.startPid > 0);
        // Finishing directly lets AppHost's closeFinished pop the player and bring the program
        // list back on top.
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() instanceof AChannelProgramsActivity, 5000));

        // The program on air now plays live.
        host.tap("Today");
        // The list opens at the program on air (at its top, unless the list ends first).
        ListView programs = (ListView) host.current().findViewById(R.id.program_list_achannelprograms);
        // Child views exist only for rows on screen, so the adapter position becomes a child
        // index: living position 7 with first visible 5 gives child 2.
        int onAir = ((AChannelProgramsProgramAdapter) programs.getAdapter()).getLivingProgramPosition() - programs.getFirstVisiblePosition();
        host.tap(((TextView) programs.getChildAt(onAir).findViewById(R.id.program_title_achannelprograms_program)).getText().toString());
        assertTrue(host.runUntil(() -> host.current() instanceof LivePlayerActivity, 5000));
        assertEquals(1, ((PlayMode) host.current().getIntent().getSerializableExtra("data")).viewType);
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() instanceof AChannelProgramsActivity, 5000));

        // Tomorrow's program: calendar access refused, then allowed.
        dates.setSelection(0);
        host.run(200);
        host.tap("Tomorrow");
        // Set before the tap, so AppHost answers the permission request with PERMISSION_DENIED for
        // every name asked.
        host.setGrantPermissions(false);
        host.tap("Evening News");
        host.run(500);
        assertEquals(host.app.getString(R.string.app_no_access), ShadowToast.getTextOfLatestToast());
        // A refusal must leave the calendar without any event.
        assertEquals(0, events(host));

        host.setGrantPermissions(true);
        host.tap("Evening News");
        assertTrue(host.runUntil(() -> host.app.getString(R.string.appoint_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, events(host));
        List<Program> kept = SharedPreferencesUtil.getList(host.app, "appointment");
        assertEquals(1, kept.size());
        assertEquals("Evening News", kept.get(0).getTitle());

        // A booked program is cancelled by the same tap: both the event and the appointment go.
        host.tap("Evening News");
        // No wait here: the tap's own settle is relied on for the toast.
        assertEquals(host.app.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, events(host));
        assertEquals(0, GlobalVariable.g_appointmentProgramList.size());
        assertEquals(0, SharedPreferencesUtil.getList(host.app, "appointment").size());
    }

    /** Events in the calendar, each with its reminder five minutes before. */
    private static int events(AppHost host) {
        // Both cursors are opened in one try, so both close even if an assertion below fails.
        try (Cursor reminders = host.app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[] { CalendarContract.Reminders.MINUTES }, null, null, null);
             Cursor events = host.app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] { CalendarContract.Events.TITLE }, null, null, null)) {
            // Each event needs exactly one reminder, which keeps the event count meaningful on its
            // own.
            assertEquals(events.getCount(), reminders.getCount());
            while (reminders.moveToNext()) {
                assertEquals(5, reminders.getInt(0));
            }
            return events.getCount();
        }
    }
}
