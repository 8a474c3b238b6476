/*
 * Drives catch-up playback from the home page: it opens the first channel's programs, picks
 * yesterday's program and checks the shown play time against the program start taken from the
 * PlayMode extra. The same player is then paused and resumed, dragged on its seek bar, asked for a
 * snapshot, moved to another program and switched to live. parse and secondsFrom turn the shown
 * time text into epoch milliseconds, so each check is a difference in seconds.
 */
package garlavel.snowplayerhd.activity;

import static garlavel.snowplayerhd.activity.LivePlayerActivityTest.controls;
import static garlavel.snowplayerhd.activity.LivePlayerActivityTest.pickRow;
import static garlavel.snowplayerhd.activity.LivePlayerActivityTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garlavel.snowplayerhd.AppHost;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    @Test
    public void playsAPastProgramFromItsStartPausesSeeksAndMovesOn() throws Exception {
        AppHost host = AppHost.atHomePage(System.out, "user1", "Passw0rd1");
        ((HomePageActivity) host.current()).channelEvent_programEvent(GlobalVariable.g_userChannelListByGroup.get(0).get(0), 0);
        assertTrue(host.runUntil(() -> host.find("program_title_achannelprograms_program") != null, 30000));
        AChannelProgramsActivity programs = (AChannelProgramsActivity) host.current();
        host.tap("Yesterday");
        host.tap("News Review");

        // From the program's start, the clock advancing.
        VodPlayerActivity vod = playing(host, VodPlayerActivity.class, null);
        TextView time = vod.findViewById(R.id.play_time_vodplayer);
        // startPid times 300 is used as epoch milliseconds, the unit parse returns, so the shown
        // time and the start can be subtracted directly.
        long start = ((PlayMode) vod.getIntent().getSerializableExtra("data")).startPid * 300;
        assertTrue(secondsFrom(start, time) < 10);

        // Pause holds the engine's clock, play moves it on.
        controls(host, "pause_button_vodplayer");
        String paused = time.getText().toString();
        // Two seconds of running with no change in the text shows the clock is held.
        host.run(2000);
        assertEquals(paused, time.getText().toString());
        controls(host, "pause_button_vodplayer");
        assertTrue(host.runUntil(() -> !paused.equals(time.getText().toString()), 3000));

        // Dragging the seek bar stops the engine and starts it again at the dragged time.
        SeekBar bar = vod.findViewById(R.id.seekbar_vodplayer);
        // The bar can only be dragged while it is shown, so the picture is touched first when it
        // is not.
        if (!bar.isShown()) {
            host.touch(vod.findViewById(R.id.playerTextureView_vodplayer), 0, 0);
        }
        host.touch(bar, -bar.getWidth() / 4, 0);
        long dragged = parse(time.getText().toString());
        // The time read at once after the drag must be more than 600,000 ms past the program
        // start.
        assertTrue(dragged - start > 10 * 60 * 1000);
        // All three must hold together: the loading view gone, a time shown, and that time past
        // the dragged one.
        assertTrue(host.runUntil(() -> vod.findViewById(R.id.medialplayer_screen_loading).isShown() == false
                && time.getText().length() > 0 && parse(time.getText().toString()) > dragged, 10000));
        assertTrue(secondsFrom(dragged, time) < 10);

        // A snapshot is saved as a PNG.
        controls(host, "snapshot_button_vodplayer");
        host.tap("save_snapshot_button_vodplayer");
        String[] saved = new File(Environment.getExternalStorageDirectory(), "snowplayer_snapshot").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].endsWith(".png"));

        // Another program of the panel plays back next, from its start.
        controls(host, "program_button_vodplayer");
        pickRow(host, R.id.programs_date_list_vodplayer, "Yesterday");
        host.tap("Playback");
        VodPlayerActivity next = playing(host, VodPlayerActivity.class, vod);
        long nextStart = ((PlayMode) next.getIntent().getSerializableExtra("data")).startPid * 300;
        // A different start shows a different program was picked, not the same one again.
        assertTrue(nextStart != start);
        assertTrue(secondsFrom(nextStart, (TextView) next.findViewById(R.id.play_time_vodplayer)) < 10);

        // Live switches to the live player; back from it returns to the channel's programs.
        controls(host, "program_button_vodplayer");
        pickRow(host, R.id.programs_date_list_vodplayer, "Today");
        host.tap("Live");
        playing(host, LivePlayerActivity.class, null);
        host.back();
        // Compared by identity with the instance kept above, so back must return to that same
        // programs screen.
        assertTrue(host.runUntil(() -> host.current() == programs, 10000));
    }

    private static long parse(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
        // Shown times are read as Tokyo wall-clock time; secondsFrom subtracts the result from
        // epoch milliseconds, so a zone an hour off would shift every check by 3600 s.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            return format.parse(time).getTime();
        } catch (java.text.ParseException e) {
            // A text that does not fit the pattern fails the test with that text as the message.
            throw new AssertionError(time);
        }
    }

    /** Seconds the shown playing time is past the given time (epoch ms); never negative. */
    private static long secondsFrom(long millis, TextView time) {
        // Integer division truncates toward zero: 9,999 ms gives 9 s, and a shown time up to 999
        // ms before the given instant gives 0 and so passes the check below.
        long seconds = (parse(time.getText().toString()) - millis) / 1000;
        assertTrue(time.getText() + " before " + millis, seconds >= 0);
        return seconds;
    }
}
