/*
 * Books two programs straight through CalendarReminderUtil and BusinessUtil, then clears the
 * in-memory appointment list and relaunches, so the appointments screen must rebuild both bookings
 * from the preferences. It reaches that screen from the Me screen and plays one booking in the
 * live player. It then pulls to refresh, deletes one row through its swipe menu and cancels the
 * other, checking the preferences, the calendar and the empty-state view after each step. All
 * screens share the static lists in GlobalVariable, so the steps must run in this order.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CalendarReminderUtil;
import garlavel.snowplayerhd.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AppointmentProgramsActivityTest {

    @Test
    public void keepsBookingsAcrossARestartPlaysAndDeletesThem() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        // Two programs booked the way the program lists book them.
        Program[] booked = new Program[2];
        for (int i = 0; i < 2; i++) {
            Channel channel = GlobalVariable.g_userChannelList.get(i);
            List<Program> guide = GlobalVariable.g_currentProgramListCacheMap_guide.get(channel.getHashid());
            // Takes the last guide entry of each of the first two user channels, so the two
            // bookings sit on different channels.
            booked[i] = guide.get(guide.size() - 1);
            CalendarReminderUtil.addCalendarEvent(host.current(), booked[i]);
            BusinessUtil.makeAppointment(booked[i]);
        }

        // The app starts again: the list comes back from the preferences.
        GlobalVariable.g_appointmentProgramList = null;
        // Kept so the wait below passes only for a new HomePageActivity, not the one already on
        // top.
        Activity before = host.current();
        host.launch();
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity && host.current() != before, 30000));
        host.tap("user_id_titlebar");
        assertTrue(host.runUntil(() -> host.current() instanceof MeActivity, 5000));
        host.tap("function_view_appointment_programs_me");
        assertTrue(host.current() instanceof AppointmentProgramsActivity);
        // The rows follow the list, kept in start-time order.
        List<Program> list = GlobalVariable.g_appointmentProgramList;
        assertEquals(2, list.size());
        // The array has exactly two slots, so toArray fills it in the list's order and booked[0]
        // becomes the row deleted later.
        booked = list.toArray(booked);
        assertNotNull(host.find(booked[0].getTitle()));
        assertNotNull(host.find(booked[1].getTitle()));

        host.tap(booked[1].getTitle());
        assertTrue(host.runUntil(() -> host.current() instanceof LivePlayerActivity, 5000));
        // The live player receives the tapped booking's channel as the serializable "channel"
        // extra, compared here by hash id.
        assertEquals(booked[1].getChannel().getHashid(),
                ((Channel) host.current().getIntent().getSerializableExtra("channel")).getHashid());
        // The screen must be back on top before its views are looked up below.
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() instanceof AppointmentProgramsActivity, 5000));

        // Pull to refresh: the spinner turns, then the list is redrawn.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.find("program_swiperefreshlayout_appointmentprograms");
        // A one-element array, so the observer can count redraws that the wait's lambda then
        // reads.
        int[] redrawn = { 0 };
        ((ListView) host.find("program_list_appointmentprograms")).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        // A 600-pixel downward drag on the title starts pull to refresh; the wait needs a redraw
        // and the spinner stopped.
        host.touch(host.find("program_title_appointmentprograms"), 0, 600);
        assertTrue(host.runUntil(() -> redrawn[0] > 0 && !refresh.isRefreshing(), 3000));

        // A swipe reveals the row's menu; its delete removes the booking and its calendar event.
        View content = host.find("content_layout_appointmentprograms");
        // A 400-pixel leftward drag on the row; the 500 ms run lets the slide settle before the
        // translation is checked.
        host.touch(content, -400, 0);
        host.run(500);
        assertTrue(content.getTranslationX() < 0);
        host.tap("button_delete_appointmentprograms");
        // One entry is left in the stored list, so the delete was saved, not only taken off the
        // screen.
        assertEquals(1, SharedPreferencesUtil.getList(host.app, "appointment").size());
        assertFalse(CalendarReminderUtil.selectCalendarEvent(host.app, booked[0]));
        assertNull(host.find(booked[0].getTitle()));

        // The row's own cancel button; then the empty state shows.
        host.tap("button_appointmentprograms");
        assertEquals(0, GlobalVariable.g_appointmentProgramList.size());
        assertFalse(CalendarReminderUtil.selectCalendarEvent(host.app, booked[1]));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.no_records_layout_appointmentprograms).getVisibility());
    }
}
