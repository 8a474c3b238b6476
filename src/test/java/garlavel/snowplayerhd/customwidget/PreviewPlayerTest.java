/*
 * Exercises the home page's preview player in a large landscape configuration with native
 * graphics. Each test first calls playFirstChannel, which fills the host, home and player fields
 * and waits for status 2. control and press bring up the player's controls before tapping them,
 * and shown reads a view's visibility by id. The tests cover the snapshot and panels with
 * hand-over to the live player, the three screen sizes, and pause, lock, gestures and seek while
 * yesterday's program plays.
 */
package garlavel.snowplayerhd.customwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.LivePlayerActivity;
import garlavel.snowplayerhd.adapter.PlayerProgramsProgramAdapter;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class PreviewPlayerTest {

    /**
     * Set by playFirstChannel and null until a test calls it.
     */
    private AppHost host;
    private HomePageActivity home;
    private PreviewPlayer player;

    /** The home page with the first channel playing in the preview. */
    private void playFirstChannel() throws Exception {
        host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        home = (HomePageActivity) host.current();
        player = home.getPreviewPlayer();
        host.tap("101.News 24");
        // Status 2 is what the tests wait for before using the controls; a pause press changes it
        // to 4 and a second press back to 2.
        assertTrue(host.runUntil(() -> player.getStatus() == 2, 40000));
    }

    /**
     * The control, tapping the picture first while the controls are hidden (they hide themselves
     * after 10 s of real time, which a loaded machine may spend in one step).
     */
    private View control(String name) {
        // Taps the picture at most three times, each followed by up to 3 s of waiting, and only
        // while the control is not found, so a control already present is used without a tap.
        for (int i = 0; i < 3 && host.find(name) == null; i++) {
            host.tap("player_layout_homepage");
            host.runUntil(() -> host.find(name) != null, 3000);
        }
        assertTrue(name, host.find(name) != null);
        return host.find(name);
    }

    private void press(String name) {
        control(name);
        host.tap(name);
    }

    private int shown(int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void snapshotPanelsAndHandOverToTheLivePlayer() throws Exception {
        playFirstChannel();

        press("snapshot_button_previewplayer");
        assertEquals(View.VISIBLE, shown(R.id.snapshot_layout_previewplayer));
        host.tap("save_snapshot_button_previewplayer");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "snowplayer_snapshot").listFiles();
        assertEquals(1, saved.length);
        try (InputStream in = new FileInputStream(saved[0])) {
            // The first four bytes must be the PNG signature; Arrays.copyOf pads a shorter file
            // with zeros, so a file under four bytes fails the comparison instead of throwing.
            assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(in.readAllBytes(), 4));
        }

        // The program panel lists the channel's days; a program tapped there closes it.
        press("program_button_previewplayer");
        assertEquals(View.VISIBLE, shown(R.id.programs_layout_previewplayer));
        // The date list of the program panel must hold thirty rows.
        assertEquals(30, ((ListView) home.findViewById(R.id.programs_date_list_previewplayer)).getCount());
        ListView programs = home.findViewById(R.id.programs_program_list_previewplayer);
        // getChildAt counts only the rows on screen, so the adapter position of the program on air
        // is shifted by the first visible position: on-air position 12 with row 8 first on screen
        // gives child 4.
        int onAir = ((PlayerProgramsProgramAdapter) programs.getAdapter()).getLivingProgramPosition() - programs.getFirstVisiblePosition();
        host.touch(programs.getChildAt(onAir), 0, 0);
        assertTrue(host.runUntil(() -> shown(R.id.programs_layout_previewplayer) == View.INVISIBLE, 3000));

        // Another channel from the channel panel goes on in the full-screen live player.
        press("channel_button_previewplayer");
        assertEquals(View.VISIBLE, shown(R.id.channels_layout_previewplayer));
        // Taps by the title of the first program held in the guide cache under that channel key.
        host.tap(GlobalVariable.g_currentProgramListCacheMap_guide.get("7b204d91").get(0).getTitle());
        assertTrue(host.runUntil(() -> host.current() instanceof LivePlayerActivity, 10000));
        assertEquals("7b204d91", ((Channel) host.current().getIntent().getSerializableExtra("channel")).getHashid());
        // viewType 1 is asserted for this hand-over; the playback test waits for viewType 2.
        assertEquals(1, ((PlayMode) host.current().getIntent().getSerializableExtra("data")).viewType);
    }

    @Test
    public void sizeChanges() throws Exception {
        playFirstChannel();
        // The height before any size change, which the original size must bring back.
        int height = player.getHeight();

        press("screen_size_max_button_previewplayer");
        assertEquals(View.GONE, shown(R.id.titlebar_homepage));
        assertEquals(View.GONE, shown(R.id.programs_layout_homepage));
        assertEquals(GlobalVariable.g_screenWidth, player.getLayoutParams().width);
        press("screen_size_full_button_previewplayer");
        assertEquals(View.GONE, shown(R.id.titlebar_homepage));
        assertEquals(View.VISIBLE, shown(R.id.screen_size_max_button_previewplayer));
        press("screen_size_original_button_previewplayer");
        assertEquals(View.VISIBLE, shown(R.id.titlebar_homepage));
        assertEquals(View.VISIBLE, shown(R.id.programs_layout_homepage));
        // The height may only settle after layout, so it is waited for rather than read once.
        assertTrue(host.runUntil(() -> player.getHeight() == height, 2000));
    }

    @Test
    public void pauseSeekLockAndGesturesInPlayback() throws Exception {
        playFirstChannel();
        // Yesterday in Tokyo in yyyy-MM-dd form, the same form the shown time starts with, for the
        // string comparison at the end.
        String yesterday = LocalDate.now(ZoneId.of("Asia/Tokyo")).minusDays(1).toString();
        host.tap("Yesterday");
        host.tap("News Review");
        assertTrue(host.runUntil(() -> player.getStatus() == 2 && player.getViewType() == 2, 40000));
        TextView time = (TextView) home.findViewById(R.id.play_time_previewplayer);

        press("pause_button_previewplayer");
        assertEquals(4, player.getStatus());
        String paused = time.getText().toString();
        host.run(1500);
        assertEquals(paused, time.getText().toString());
        press("pause_button_previewplayer");
        assertEquals(2, player.getStatus());

        // Locked, the bars go and a drag does nothing; unlocked, drags on the right and on the
        // left set the volume and the brightness.
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The volume before any drag, so the test can show that the locked drag leaves it and the
        // unlocked one raises it.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        press("lock_button_previewplayer");
        assertEquals(View.INVISIBLE, shown(R.id.control_bar_layout_previewplayer));
        assertEquals(View.INVISIBLE, shown(R.id.info_statusbar_layout_previewplayer));
        View right = home.findViewById(R.id.vodText_previewplayer);
        // A drag of 150 px upward on the right-side text.
        host.touch(right, 0, -150);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        press("lock_button_previewplayer");
        assertEquals(View.VISIBLE, shown(R.id.control_bar_layout_previewplayer));
        host.touch(right, 0, -150);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // The same upward drag on a left-side view must lift the window brightness above 0.5.
        host.touch(control("period_from_time_previewplayer"), 0, -150);
        assertTrue(home.getWindow().getAttributes().screenBrightness > 0.5f);

        // A drag on the seek bar restarts the engine at that point of the hour shown.
        host.touch(control("seekbar_previewplayer"), 200, 0);
        // The fixed yyyy-MM-dd HH:mm:ss form sorts as text in time order, so compareTo tells
        // whether the shown time is past 14:30:00 yesterday.
        assertTrue(host.runUntil(() -> player.getStatus() == 2
                && time.getText().toString().compareTo(yesterday + " 14:30:00") > 0, 40000));
    }
}
