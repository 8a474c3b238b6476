package garlavel.snowplayerhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land") // the tablet layout, where the home page shows its channel tiles
public class LivePlayerActivityTest {

    @Test
    public void previewHandsAChannelToTheLivePlayerWhichSwitchesBooksAndPlaysBack() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        HomePageActivity home = (HomePageActivity) host.current();

        // The preview plays the tapped channel; picking another in its channel panel opens it live.
        host.tap("101.News 24");
        assertTrue(host.runUntil(() -> home.getPreviewPlayer().isOperable(), 30000));
        host.tap("playerTextureView_previewplayer");
        assertTrue(host.runUntil(() -> host.find("channel_button_previewplayer") != null, 3000));
        host.tap("channel_button_previewplayer");
        // A channel with nothing in the guide still shows its name in the live player's panel.
        GlobalVariable.g_currentProgramListCacheMap_guide.remove("3f9a1c2e");
        pickRow(host, R.id.channels_channel_list_previewplayer, "102.World Report");
        VodPlayerActivity live = playing(host, LivePlayerActivity.class, null);
        assertEquals("102.World Report", live.getCurrentChannel().getChannelName());
        assertEquals(1, ((PlayMode) live.getIntent().getSerializableExtra("data")).viewType);

        // Its own channel panel switches channel: the engine stops, then a live player opens on it.
        controls(host, "channel_button_vodplayer");
        pickRow(host, R.id.channels_channel_list_vodplayer, "101.News 24");
        VodPlayerActivity switched = playing(host, LivePlayerActivity.class, live);
        assertEquals("101.News 24", switched.getCurrentChannel().getChannelName());

        // A coming program is booked, and cancelled once the list shows it booked.
        controls(host, "program_button_vodplayer");
        pickRow(host, R.id.programs_date_list_vodplayer, "Tomorrow");
        host.tap("Book");
        assertTrue(host.runUntil(() -> host.app.getString(R.string.appoint_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, GlobalVariable.g_appointmentProgramList.size());
        host.run(200);
        host.tap("Cancel");
        assertEquals(host.app.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, GlobalVariable.g_appointmentProgramList.size());

        // A past program plays back in the playback player, from its start.
        pickRow(host, R.id.programs_date_list_vodplayer, "Yesterday");
        host.tap("Playback");
        VodPlayerActivity vod = playing(host, VodPlayerActivity.class, null);
        PlayMode mode = (PlayMode) vod.getIntent().getSerializableExtra("data");
        assertEquals(2, mode.viewType);
        assertTrue(mode.startPid > 0);

        // The home page was opened anew under the live player: back returns to it, and its
        // preview plays again; back from it shows the welcome screen's Enter/Leave.
        host.back();
        assertTrue(host.runUntil(() -> host.current() instanceof HomePageActivity && host.current() != home, 10000));
        HomePageActivity again = (HomePageActivity) host.current();
        host.tap("101.News 24");
        assertTrue(host.runUntil(() -> again.getPreviewPlayer().isOperable(), 30000));
        host.back();
        assertTrue(host.runUntil(() -> host.current() instanceof WelcomeActivity, 10000));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.button_enter_welcome).getVisibility());
    }

    /** The player of that type on top once it plays: loading screen gone, its clock moving. */
    static VodPlayerActivity playing(AppHost host, Class<?> type, VodPlayerActivity previous) {
        assertTrue(host.runUntil(() -> host.current().getClass() == type && host.current() != previous
                && host.current().findViewById(R.id.medialplayer_screen_loading).getVisibility() != View.VISIBLE, 20000));
        VodPlayerActivity player = (VodPlayerActivity) host.current();
        TextView time = player.findViewById(R.id.play_time_vodplayer);
        assertTrue(host.runUntil(() -> time.getText().length() > 0, 3000));
        String at = time.getText().toString();
        assertTrue(host.runUntil(() -> !time.getText().toString().equals(at), 3000));
        return player;
    }

    /** Taps a player's control button, first touching the picture if the controls are hidden. */
    static void controls(AppHost host, String button) {
        if (host.find(button) == null) {
            host.touch(host.current().findViewById(R.id.playerTextureView_vodplayer), 0, 0);
            host.run(400);
        }
        assertTrue(host.tap(button));
        host.run(300);
    }

    /** Scrolls a panel's list to its top and taps the row showing that text (first line). */
    static void pickRow(AppHost host, int listId, String text) {
        ListView list = host.current().findViewById(listId);
        list.setSelection(0);
        assertTrue(host.runUntil(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() == 0, 3000));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row instanceof TextView ? (TextView) row : (TextView) ((android.view.ViewGroup) row).getChildAt(0);
            if (label.getText().toString().split("\n")[0].equals(text)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
