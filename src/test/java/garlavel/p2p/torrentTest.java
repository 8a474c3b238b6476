/*
 * Robolectric test that drives the torrent engine through one controller after another and checks
 * which callbacks reach each. The Vod, Live and Home subclasses override the engine callbacks to
 * append short texts to the shared static events list, which is cleared before each phase so an
 * assertion sees only that phase. poll stands in for the players' timer by calling
 * intervalProcess, and the list is read only after polling. The engine is created with createNdk
 * before any use and released with deleteNdk at the end.
 */
package garlavel.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.LivePlayerActivity;
import garlavel.snowplayerhd.activity.VodPlayerActivity;
import garlavel.snowplayerhd.customwidget.PreviewPlayer;
import garlavel.snowplayerhd.setting.GlobalVariable;

@RunWith(RobolectricTestRunner.class)
public class torrentTest {

    /** The engine's events as each kind of controller receives them. */
    static final List<String> events = new ArrayList<>();

    public static class Vod extends VodPlayerActivity {
        /**
         * Code 1 records whether info was positive, e.g. onNotify(1, 5) gives "vod notify 1 port",
         * onNotify(1, 0) gives "vod notify 1 0", and onNotify(3, 0) gives "vod notify 3".
         */
        @Override public void torrentEvent_onNotify(int code, int info) { events.add("vod notify " + code + (code == 1 ? (info > 0 ? " port" : " 0") : "")); }
        @Override public void torrentEvent_onSetStatus(String time, int pos, int exec) { events.add("vod status " + time); }
        @Override public void torrentEvent_onBufferingBit(String bits, int pos) { events.add("vod buffering " + bits); }
        @Override public void torrentEvent_onPeerBps(int down, int up) { events.add("vod peers"); }
        /**
         * Records true only when both ports are positive and equal.
         */
        @Override public void torrentEvent_onUPNP(String ip, int port1, int port2) { events.add("vod upnp " + (port1 > 0 && port1 == port2)); }
    }

    public static class Live extends LivePlayerActivity {
        /**
         * Only the code is kept, so the Live expectations do not depend on info or on the time.
         */
        @Override public void torrentEvent_onNotify(int code, int info) { events.add("live notify " + code); }
        @Override public void torrentEvent_onSetStatus(String time, int pos, int exec) { events.add("live status"); }
    }

    public static class Home extends HomePageActivity {
        /**
         * Its events are recorded as "preview", so the loop's expectations show that events for a
         * Home controller go to the player that getPreviewPlayer returns.
         */
        final PreviewPlayer preview = new PreviewPlayer(RuntimeEnvironment.getApplication(), null) {
            @Override public void torrentEvent_onNotify(int code, int info) { events.add("preview notify " + code); }
            @Override public void torrentEvent_onSetStatus(String time, int pos, int exec) { events.add("preview status"); }
        };
        @Override public PreviewPlayer getPreviewPlayer() { return preview; }
    }

    @Test
    public void engineEventsReachTheControllerThatIsSet() throws Exception {
        torrent engine = new torrent();
        engine.createNdk("/tmp", false);
        // A zero handle would mean the engine was not created, and every later call would be
        // meaningless.
        assertTrue(engine.getHTorrent() != 0);

        // Playback from a start pid: start with a port, play, the time from that pid, buffering,
        // peers, and once the port to map; pause holds the clock; stop answers with stop.
        engine.setController(new Vod());
        engine.startPlaying(2, 5991312000L, "3f9a1c2e", "020000000000");
        poll(engine, 1500);
        // Only the first two events are checked in order; the rest are checked for presence only.
        assertEquals("vod notify 1 port", events.get(0));
        assertEquals("vod notify 3", events.get(1));
        assertTrue(events.contains("vod status 2026-12-16 13:00:00"));
        assertTrue(events.contains("vod buffering 1111111111"));
        assertTrue(events.contains("vod peers"));
        assertTrue(events.contains("vod upnp true"));
        engine.pauseService();
        events.clear();
        poll(engine, 1500);
        // A whole 1500 ms of polling while paused must yield no event at all.
        assertTrue(events.isEmpty());
        engine.playService();
        poll(engine, 300);
        // After resuming, the first status time still begins with the start time's text up to the
        // tens of seconds.
        assertTrue(events.get(0).startsWith("vod status 2026-12-16 13:00:0"));
        engine.stopPlaying();
        events.clear();
        poll(engine, 300);
        // Stopping yields exactly one event, notify 2, and no further status.
        assertEquals("[vod notify 2]", events.toString());

        // Live and preview controllers get theirs; with none, or another kind of activity, they are dropped.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVariable.g_currentRunningActivity = other; // the preview's host window
        // null and a plain Activity sit in the same loop to show that events are dropped instead
        // of failing.
        for (Activity controller : new Activity[] { new Live(), new Home(), null, other }) {
            engine.setController(controller);
            events.clear();
            engine.startPlaying(1, 0, "3f9a1c2e", "020000000000");
            poll(engine, 300);
            engine.stopPlaying();
            poll(engine, 300);
            // kind is also "preview" for null and the plain Activity, but is unused then because
            // "[]" is expected.
            String kind = controller instanceof Live ? "live" : "preview";
            assertEquals(controller instanceof Live || controller instanceof Home
                    ? "[" + kind + " notify 1, " + kind + " notify 3, " + kind + " status, " + kind + " notify 2]" : "[]",
                    events.toString());
        }
        engine.deleteNdk();
    }

    /** The players' 100 ms poll of the engine, for that long. */
    private static void poll(torrent engine, long ms) throws InterruptedException {
        // Calls intervalProcess and then sleeps 100 ms until the time runs out, so 300 ms gives
        // about three calls and 1500 ms about fifteen.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
            engine.intervalProcess();
        }
    }
}
