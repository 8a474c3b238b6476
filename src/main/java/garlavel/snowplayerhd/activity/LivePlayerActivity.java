package garlavel.snowplayerhd.activity;

/**
 * Full-screen live player. It is VodPlayerActivity started with viewType 1 and startPid 0, so the
 * torrent plays the channel live; the channel and program panels, reminders, snapshot and back
 * all come from there. Switching channel restarts this activity on the new channel, and a past
 * program from the program panel opens VodPlayerActivity (viewType 2).
 */
public class LivePlayerActivity extends VodPlayerActivity {
}
