/*
 * Opens ChannelDetailActivity directly with the home page's torrent and a channel. It waits for
 * the program rows and checks the channel logo bitmap and the 30-entry date list. It then picks a
 * past day to play a program back, and a coming day to book a program and cancel it by tapping the
 * same row again. The booking is checked through the shared GlobalVariable appointment list, the
 * latest toast and the calendar.
 */
package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CalendarReminderUtil;

@RunWith(RobolectricTestRunner.class)
public class ChannelDetailActivityTest {

    @Test
    public void showsAChannelsDaysPlaysBackAndBooks() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        // Nothing in the app opens this screen: the extras of its sibling AChannelProgramsActivity.
        Channel channel = GlobalVariable.g_userChannelListByGroup.get(0).get(1);
        HomePageActivity home = (HomePageActivity) host.current();
        home.startActivity(new Intent(home, ChannelDetailActivity.class).putExtra("torrent", home.mTorrent).putExtra("channel", channel));
        // The 30 s wait covers loading the channel's programs before any program row exists.
        assertTrue(host.runUntil(() -> host.find("program_title_achannelprograms_program") != null, 30000));
        assertTrue(host.current() instanceof ChannelDetailActivity);
        assertNotNull(host.find("102.World Report"));
        ImageView logo = (ImageView) host.find("current_channel_logo_channeldetail");
        assertNotNull(((BitmapDrawable) logo.getDrawable()).getBitmap());
        ListView dates = (ListView) host.current().findViewById(R.id.date_list_channeldetail);
        assertEquals(30, dates.getCount());

        // A channel the server does not list loads nothing, and says so without failing.
        assertTrue(BusinessUtil.loadChannelPrograms("0000dead", 0));

        host.tap("Yesterday");
        assertTrue(host.runUntil(() -> host.find("Europe Report") != null, 10000));
        host.tap("Europe Report");
        assertTrue(host.runUntil(() -> host.current() instanceof VodPlayerActivity, 5000));
        // viewType 2 is the value the other tests see when a finished program plays back; live
        // play gives 1.
        assertEquals(2, ((PlayMode) host.current().getIntent().getSerializableExtra("data")).viewType);
        host.current().finish();
        assertTrue(host.runUntil(() -> host.current() instanceof ChannelDetailActivity, 5000));

        // Scrolls the date list back to the top, so the "Tomorrow" row can be found after the
        // earlier scroll to "Yesterday".
        dates.setSelection(0);
        host.run(200);
        host.tap("Tomorrow");
        assertTrue(host.runUntil(() -> host.find("Americas Report") != null, 10000));
        host.tap("Americas Report");
        // The booking is waited for instead of being checked at once.
        assertTrue(host.runUntil(() -> GlobalVariable.g_appointmentProgramList.size() == 1, 5000));
        assertEquals(host.app.getString(R.string.appoint_success), ShadowToast.getTextOfLatestToast());
        assertTrue(CalendarReminderUtil.selectCalendarEvent(host.app, GlobalVariable.g_appointmentProgramList.get(0)));

        // A second tap on the booked row cancels it; the toast and the list are checked without
        // waiting.
        host.tap("Americas Report");
        assertEquals(host.app.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, GlobalVariable.g_appointmentProgramList.size());
    }
}
