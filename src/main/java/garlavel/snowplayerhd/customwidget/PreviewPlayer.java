/*
 * A FrameLayout that previews one channel. The m_torrent object serves the stream at a loopback
 * HTTP URL, and an Android MediaPlayer draws it onto a TextureView, with overlays for loading,
 * buffering, the control bar, channel and program lists, snapshots, and volume or brightness
 * gestures. Callbacks from m_torrent, timer tasks and worker threads are all turned into Messages
 * on one Handler, so view and player work runs on the thread that built the view. m_status tracks
 * the preview session (0 start requested, 1 player created, 2 playing, 4 paused, 5 stop requested,
 * 9 seek bar dragged by the user), while m_state mirrors the MediaPlayer lifecycle so that each
 * player call is made only in a state that allows it. A host calls setListener and then start();
 * stops, restarts, seeks and channel switches all go through previewPlayer_stop, and the real
 * teardown happens only when the stop notification arrives, chosen by m_stop_reason.
 */
package garlavel.snowplayerhd.customwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.LivePlayerActivity;
import garlavel.snowplayerhd.activity.VodPlayerActivity;
import garlavel.snowplayerhd.adapter.PlayerChannelsChannelAdapter;
import garlavel.snowplayerhd.adapter.PlayerChannelsGroupAdapter;
import garlavel.snowplayerhd.adapter.PlayerProgramsDateAdapter;
import garlavel.snowplayerhd.adapter.PlayerProgramsProgramAdapter;
import garlavel.snowplayerhd.listener.PreviewPlayerListener;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.ChunkFile;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;
import garlavel.snowplayerhd.util.DateTimeUtil;
import garlavel.snowplayerhd.util.UpnpUtil;

/**
 * Implements the player, texture and seek-bar listener interfaces itself, so the same object is
 * registered with the MediaPlayer, the TextureView and the SeekBar, and all their callbacks share
 * the fields below.
 */
public class PreviewPlayer extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnTimedTextListener, MediaPlayer.OnVideoSizeChangedListener
    , TextureView.SurfaceTextureListener , SeekBar.OnSeekBarChangeListener {
	private final static String TAG = PreviewPlayer.class.getName();

	private Activity m_parentActivity;
	private torrent m_torrent = null;
	private Channel m_currChannel = null;
	/**
	 * Size changes call this listener without a null check, so setListener must be called before
	 * any screen-size button can be used.
	 */
	PreviewPlayerListener mListener = null;
	/**
	 * The play mode handed to start(). viewType 1 is the value gotoLivePlayerActivity passes on
	 * and drives a clock-based hour bar; viewType 2 is the value gotoVodPlayerActivity passes on
	 * and enables pausing and seeking.
	 */
	private PlayMode m_diplayInfo = null;
	/**
	 * Starts at 6, a value that isOperable, ndkEvent_Stop and the pause and resume paths never
	 * accept, so the view ignores touches and stop notifications until startPlaying sets it to 0.
	 */
	private int m_status = 6;
	/**
	 * Receives the old m_status before each change; in the shown code it is only read by the
	 * onError log line.
	 */
	private int m_lastStatus = 6;
	/**
	 * Mirrors the MediaPlayer lifecycle using the codes noted in the mediaPlayerOperation_
	 * methods: 1 idle, 2 initialized, 4 preparing, 8 prepared, 16 started, 32 paused, 64 stopped,
	 * 128 playback completed, 0 error and -1 end.
	 */
	private int m_state = 1;
	private int m_stop_reason = ConstantSetting.STOP_REASON_NONE;//1->finish 2->restart 5->seek 6->channel change
	/**
	 * Set by previewPlayer_seek to the start id that was playing before the seek.
	 */
	private long m_watched_sid = 0;
	private long m_watched_start_time = 0;

	/**
	 * Becomes true in onSurfaceTextureAvailable; setTexture and the prepare fallback check it
	 * before they call getSurfaceTexture.
	 */
	private boolean isSurfaceTextureAvailable = false;
	private MediaPlayer mediaPlayer = null;
	/**
	 * Decides which buffering indicator showBuffering drives: the loading-screen bar while false
	 * and the buffering overlay once the first start has succeeded. setView resets it to false on
	 * each start.
	 */
	private boolean loadingCompleted = false;

	/**
	 * The width of the seek bar's time window in milliseconds; progress 0..100 spans this one-hour
	 * period.
	 */
	private final static long DISPLAYED_PERIOD = 3600 * 1000;
	private final static long DELAY_TIME_HIDECONTROLBAR = 10000L;
	private final static long DELAY_TIME_HIDEBUFFERSTATUSBAR = 10000L;
	/**
	 * One Timer thread shared by both auto-hide tasks. terminate cancels it and sets it to null.
	 */
	private Timer m_autoHideTimer = new Timer();
	/**
	 * Kept true for DELAY_TIME_HIDEBUFFERSTATUSBAR after playback starts; while it is true,
	 * ndkEvent_BufferingBit leaves the playing bar's colour and visibility alone.
	 */
	private boolean m_autoHidingBufferStatusBar = false;
	private AutoHideBufferStatusBarTask m_autoHideBufferStatusBarTask = null;
	private AutoHideControlViewTask m_autoHideControlViewTask = null;

	private AudioManager audioManger;
	private int mMaxVolume;
	/**
	 * -1 means no gesture is in progress; the first slide reads the current volume or brightness
	 * into these fields, and endGesture sets them back to -1.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	private GestureDetector mGestureDetector;
	/**
	 * These visibility flags are what the single-tap handler checks to decide whether to close a
	 * list or toggle the controls.
	 */
	private boolean m_isControlLayoutVisible = false;
	private boolean m_isControlBarVisible = false;
	private boolean m_isChannelsVisible = false;
	private boolean m_isProgramsVisible = false;
	private boolean m_isSnapshotVisible = false;
	private boolean m_isLocked = false;
	private Bitmap m_snapshotBitmap = null;

	private View mContentView;
	private View loadingScreen;
	private TextureView playerTextureView;
	private TextView loadingPragramTxt;
	private TextView loadingStatusTxt;
	private TextView loadingChannelNameTxt;
	private BufferingStatusBar loadingBufferingStatusBar;
	private FrameLayout bufferingLayout;
	private ProgressBar bufferingProgressBar;
	private TextView bufferingDownloadTextView;
	private BufferingStatusBar bufferingStatusBar_playing;
	private RelativeLayout grestureOperationLayout;
	private ImageView grestureOperationIconImageView;
	private GrestureProgressBar operationGrestureProgressBar;
	private RelativeLayout controlLayout;

	private LinearLayout infoStatusBar;
	private TextView vodText;
	private TextView infoTextView;
	private FrameLayout lockButton;
	private ImageView lockIcon;
	private FrameLayout snapshotButton;
	private ImageView snapshotIcon;
	private RelativeLayout controlBar;
	private ImageView pauseButton;
	private SeekBar playingSeekBar;
	private TextView displayFromTimeTextView;
	private TextView displayToTimeTextView;
	private TextView playTimeTextView;
	private TextView channelButton;
	private TextView programButton;
	private ImageView screenSizeMinButton;
	private ImageView screenSizeOriginalButton;
	private ImageView screenSizeMaxButton;
	private ImageView screenSizeFullButton;
	private LinearLayout channelsLayout;
	private ListView groupListView;
	private ListView channelListView;
	private LinearLayout programsLayout;
	private ListView dateListView;
	private ListView programListView;

	private RelativeLayout snapshotLayout;
	private Button cancelSnapshotButton;
	private Button saveSnapshotButton;
	private ImageView snapshotImage;

	private Animation m_showChannelsAnimation;
	private Animation m_hideChannelsAnimation;
	private Animation m_showProgramsAnimation;
	private Animation m_hideProgramsAnimation;
	private Animation m_showInfoStatusBarAnimation;
	private Animation m_hideInfoStatusBarAnimation;
	private Animation m_showLockButtonAnimation;
	private Animation m_hideLockButtonAnimation;
	private Animation m_showSnapshotButtonAnimation;
	private Animation m_hideSnapshotButtonAnimation;
	private Animation m_showControlBarAnimation;
	private Animation m_hideControlBarAnimation;
	private Animation m_keepingAnimation;

	/**
	 * The latest position and time reported by ndkEvent_SetStatus; refreshControlBar parses m_time
	 * to move the hour window forward.
	 */
	private int m_pos = 0;
	private String m_time = "";
	private String m_seek_time = "";
	private long m_exec = 0;
	/**
	 * The seek target computed in onProgressChanged, in the same units as m_start_id;
	 * onStopTrackingTouch passes it to previewPlayer_seek.
	 */
	private long m_seek_exec = 0;
	/**
	 * Start of the displayed hour window, in seconds; the seek bar maps progress onto this window
	 * plus DISPLAYED_PERIOD.
	 */
	private long displayedFromTimeSeconds = 0;

	/**
	 * Drives NdkScanTask every 100 ms once startPlaying runs.
	 */
	private Timer m_ndkScanTimer = new Timer();
	private NdkScanTask m_ndkScanTask = null;

	/**
	 * Drives AutoSetStatusTask once a second.
	 */
	private Timer m_secondlyScanTimer = new Timer();
	private AutoSetStatusTask m_setStatusTask = null;

	/**
	 * Built in ndkEvent_Start from the port that m_torrent reports; this is the data source given
	 * to MediaPlayer.
	 */
	private String m_url = "";
	/**
	 * The last buffering string received; ndkEvent_BufferingBit counts its '1' characters to
	 * choose the bar colour.
	 */
	private String m_buffering_bit = "";
	/**
	 * Overwritten in startPlaying from the cfg_i_ab_size property, with 60 used when the property
	 * is not a number.
	 */
	private int m_cfg_i_ab_size = 60;

	private int m_download_bps = 0;
	private int m_upload_bps = 0;

	/**
	 * Filled from the EVENT_NDK_UPNP bundle and used for both the TCP and UDP port mappings.
	 */
	private int m_upnp_port = 0;
	private String m_upnp_ip = "";

	private int m_selected_program_item;

	/**
	 * Group and row chosen in the channel lists; a channel click reads the target channel from
	 * these, and gotoLivePlayerActivity copies them into the play mode.
	 */
	private int m_selected_channel_group_item = 0;
	private int m_selected_channel_item = 0;

	private Program m_selected_program;
	private String m_selected_program_date;

	/**
	 * Start position handed to m_torrent.startPlaying. Multiplying it by 300 gives the millisecond
	 * time used by refreshControlBar and getCurrentChannelProgramTitle, and onProgressChanged
	 * divides by 300 to get back to these units.
	 */
	private long m_start_id;
	/**
	 * False until the first startPlaying. After that, start() takes the restart path, and single
	 * taps are answered.
	 */
	private boolean restartFlag = false;
	private int m_screenSize = 0;//0->original_size;1->max_size;2->full_size;3->full_screen

	private Context mContext;
	/**
	 * Built with a callback and no Looper, so it is bound to the thread that constructed the view;
	 * every timer, thread and torrent callback posts here, so view and player calls run on that
	 * one thread. BusinessUtil.handleMessage sees each message first, and the switch runs only
	 * when it returns false.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			Bundle bundle = null;
			// getData never returns null; it creates an empty Bundle when none was set, so a
			// missing key reads as 0 or null.
			bundle = msg.getData();
			boolean result = BusinessUtil.handleMessage(handler, msg);
			if (!result) {
				switch (msg.what) {
					case ConstantSetting.EVENT_NDK_NOTIFY_START: {
						// The port arrives under "data", the key torrentEvent_onNotify uses for
						// its single parameter.
						int port = bundle.getInt("data");
						ndkEvent_Start(port);
						break;
					}
					case ConstantSetting.EVENT_NDK_NOTIFY_STOP: {
						ndkEvent_Stop();
						break;
					}
					case ConstantSetting.EVENT_NDK_NOTIFY_PLAY:{
						ndkEvent_Play();
						break;
					}
					case ConstantSetting.EVENT_NDK_NOTIFY_BUFFERING:{
						int per = bundle.getInt("data");
						ndkEvent_Buffering(per);
						break;
					}
					case ConstantSetting.EVENT_NDK_NOTIFY_SEEKED:{
						ndkEvent_Seeked();
						break;
					}
					case ConstantSetting.EVENT_NDK_NOTIFY_CREATE_CHUNK: {
						ndkEvent_CreateChunk();
						break;
					}
					case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS: {
						setPrograms();
						break;
					}
					case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL: {
						CommonUtil.showMessage(m_parentActivity, m_parentActivity.getString(R.string.programlist_is_empty), Toast.LENGTH_SHORT);
						break;
					}

					case ConstantSetting.EVENT_HIDE_CONTROL_VIEW: {
						// Posted by AutoHideControlViewTask when the 10-second hide delay ends.
						showControlLayout(false);
						showSystemStatusBar(false);
						break;
					}
					// This is the value AutoHideBufferStatusBarTask posts; it hides the playing
					// buffer bar once the first period after start is over.
					case 403: {
						bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
						break;
					}
					case ConstantSetting.EVENT_UPNP_SILENTLY_DISCOVER: {
						upnpDiscovery();
						break;
					}
					case ConstantSetting.EVENT_UPNP_SILENTLY_ADDPORTMAPPING: {
						upnpAddPortMapping();
						break;
					}
					// Consumed here with no action, so it never reaches the default path.
					case ConstantSetting.EVENT_RESTART:{
						break;
					}
					case ConstantSetting.EVENT_HIDE_OPERATION: {
						grestureOperationLayout.setVisibility(View.GONE);
						break;
					}
					// A channel switch records the channel as last watched and requests a stop
					// with reason SWITCH; ndkEvent_Stop performs the switch when the stop
					// notification comes back.
					case ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER: {
						GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());

						m_stop_reason = ConstantSetting.STOP_REASON_SWITCH;
						previewPlayer_stop();
						break;
					}
					case ConstantSetting.EVENT_SET_STATUS: {
						// AutoSetStatusTask posts this message in viewType 1 with exec 0; the
						// EVENT_NDK_SETSTATUS case below takes the same path for values sent
						// through torrentEvent_onSetStatus.
						String time = bundle.getString("time");
						int pos = bundle.getInt("pos");
						int exec = bundle.getInt("exec");

						ndkEvent_SetStatus(pos, time, exec);
						break;
					}
					case ConstantSetting.EVENT_MEDIAPLAYER_ONPREPARED: {
						mediaPlayerOperation_onPrepared();
						break;
					}
					case ConstantSetting.EVENT_MEDIAPLAYER_FAILEDTOSTART: {
						// Sent by mediaPlayerOperation_onPrepared when start() left the player not
						// playing; the player is reset and prepared again.
						previewPlayer_fastRestart();
						break;
					}
					case ConstantSetting.EVENT_NDK_SETSTATUS: {
						String time = bundle.getString("time");
						int pos = bundle.getInt("pos");
						int exec = bundle.getInt("exec");

						ndkEvent_SetStatus(pos, time, exec);
						break;
					}
					case ConstantSetting.EVENT_NDK_UPNP: {
						m_upnp_ip = bundle.getString("ip_str");
						m_upnp_port = bundle.getInt("port1");
						ndkEvent_Upnp();
						break;
					}
					case ConstantSetting.EVENT_NDK_BUFFERINGBIT: {
						String buffering_bit = bundle.getString("buffering");
						int pos = bundle.getInt("pos");
						ndkEvent_BufferingBit(buffering_bit, pos);
						break;
					}
					case ConstantSetting.EVENT_NDK_PEERBPS: {
						int downloadbps = bundle.getInt("downloadbps");
						// The upload rate travels as a String (see torrentEvent_onPeerBps) and is
						// parsed back here; because it was produced by String.valueOf(int), it
						// always parses.
						int uploadbps = Integer.valueOf(bundle.getString("uploadbps"));
						ndkEvent_PeerBps(downloadbps, uploadbps);
						break;
					}
				}
			}
			// Returning false lets Handler carry on to its own handleMessage, which this class
			// does not override.
			return false;
		}
	});

	/**
	 * Replaces the session inputs before each start or restart. The start position comes from
	 * displayState.startPid, so a restart with new data plays from that new position.
	 */
	private void initData(Activity activity, torrent torrent, Channel channel, PlayMode displayState) {
		this.m_parentActivity = activity;
		this.m_torrent = torrent;
		this.m_currChannel = channel;
		this.m_diplayInfo = displayState;
		m_start_id = m_diplayInfo.startPid;
	}

	/**
	 * The constructor used when the view is inflated from XML. m_torrent and m_currChannel stay
	 * null until start() is called.
	 */
	public PreviewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Window flags, the audio service and the animations all use the activity registered
		// globally as running, not the context passed in.
		m_parentActivity = GlobalVariable.g_currentRunningActivity;
		m_diplayInfo = new PlayMode();

		CommonUtil.setFlags(m_parentActivity);
		CommonUtil.setHalfTransparent(m_parentActivity);

		initView();

		//记住下原来的大小
		post(new Runnable() {
			@Override
			public void run() {
				// Deferred through post so the size is read after the constructor returns, when
				// getWidth and getHeight are no longer the zeros seen before layout; maxSize and
				// fullSize read the size again when they leave size 0.
				originalWidth = getWidth();
				originalHeight = getHeight();
			}
		});
	}

	private void ndkEvent_Buffering(int percent) {
		setBuffering(percent);
	}

	/**
	 * Updates both buffering bars. In status 2, and only after the start-up hide period, it also
	 * colours the playing bar by the share of '1' characters in the string.
	 */
	private void ndkEvent_BufferingBit(String buffering_bit, int pos) {
		m_buffering_bit = buffering_bit;
		m_pos = pos;

		bufferingStatusBar_playing.setBuffering(buffering_bit);
		loadingBufferingStatusBar.setBuffering(buffering_bit);

		if (m_status == 2) {
			if (!m_autoHidingBufferStatusBar) {
				// Thresholds: no '1' gives a one-slot bar with ARGB (ff,ff,00,00); up to half
				// gives (ff,ff,99,00); up to 80% gives (ff,33,66,cc); above that the bar is
				// hidden. Example with 20 characters: 7 ones is at most 10, so the second colour;
				// 18 ones is above 16, so hidden.
				int red_bit_count = 0;
				for (int i=0; i<buffering_bit.length(); i++) {
					if ("1".equals(buffering_bit.substring(i, i+1)))
						++red_bit_count;
				}

				if (red_bit_count <= 0) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setBuffering("1");
					bufferingStatusBar_playing.setARGB(0xff, 0xff, 0x00, 0x00);
				} else if ((red_bit_count > 0) && (red_bit_count <= buffering_bit.length() * 0.5)) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setARGB(0xff, 0xff, 0x99, 0x00);
				} else if (red_bit_count <= buffering_bit.length() * 0.8) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setARGB(0xff, 0x33, 0x66, 0xcc);
				} else {
					bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
					bufferingStatusBar_playing.setARGB(50, 60, 60, 60);
				}
			}
		} else {
			// Outside status 2 the bar is greyed with alpha 50, and its visibility is left as it
			// was.
			bufferingStatusBar_playing.setARGB(50, 60, 60, 60);
		}
	}

	/**
	 * Frees disk space when m_torrent asks for a new chunk. Files in other channel folders under
	 * the APK path are deleted, oldest modification time first, until CommonUtil.isFreeSpaceEnough
	 * is satisfied; the current channel's folder is never touched.
	 */
	private void ndkEvent_CreateChunk() {
		String dirpath = GlobalVariable.getApkPath();

		// When there is already enough space, nothing is listed or deleted.
		if (CommonUtil.isFreeSpaceEnough(dirpath))
			return;

		ArrayList<ChunkFile> filelist = new ArrayList<>();
		ArrayList<Integer> indexList = new ArrayList<>();
		File apkDir = new File(dirpath);
		String[] dirs = apkDir.list();
		for (String dir : dirs) {
			// The folder named after the current channel's hash id is skipped, so the chunks now
			// being played stay on disk.
			if (!dir.equals("..") && !dir.equals(".") && !dir.equals(m_currChannel.getHashid())) {
				// Paths are joined without adding a separator, so the path from getApkPath is
				// expected to end with one.
				String channelPath = dirpath + dir;
				File channelDir = new File(channelPath);
				if (channelDir.isFile()) {
					continue;
				}

				// Only folders whose names are exactly 40 characters long are searched; files
				// inside them are collected, and sub-folders are ignored.
				if (dir.length() == 40) {
					String subDirPaths[] = channelDir.list();
					for (String subDirPath : subDirPaths) {
						if (!subDirPath.equals("..") && !subDirPath.equals(".")) {
							File subChannelDir = new File(dirpath + dir + "/" + subDirPath);
							long timeValue = subChannelDir.lastModified();
							if (subChannelDir.isFile()) {
								ChunkFile chunkFile = new ChunkFile(subChannelDir, timeValue);
								filelist.add(chunkFile);

								// indexList starts as the identity 0..n-1 beside filelist; only
								// indexList is reordered, and filelist keeps its order.
								indexList.add(filelist.size() -1);
							}
						}
					}
				}
			}
		}

		// order the chunk files from oldest to newest
		for (int i=0; i<filelist.size(); i++){
			// An in-place exchange sort on indexList by lastModified. Example: keys [30,10,20]
			// give indices [0,1,2] → [1,0,2] → [1,2,0], which is oldest first.
			for (int j=i+1; j<filelist.size(); j++) {
				int file1_index = indexList.get(i);
				int file2_index = indexList.get(j);

				long t1 = filelist.get(file1_index).key;
				long t2 = filelist.get(file2_index).key;
				if(t2 < t1) {
					indexList.set(i, file2_index);
					indexList.set(j, file1_index);
				}
			}
		}

		// Deletes in that order and checks the free space after each file, so it stops as soon as
		// enough room exists; a failed delete is not detected.
		for (int i=0; i<filelist.size(); i++) {
			int file_index = indexList.get(i);
			File file = filelist.get(file_index).file;
			file.delete();

			if (CommonUtil.isFreeSpaceEnough(dirpath))
				break;
		}
	}

	private void ndkEvent_PeerBps(int download_bps, int upload_bps) {
		m_download_bps = download_bps;
		m_upload_bps = upload_bps;

		// The rate is shown in both the loading text and the buffering overlay with a " KB/s"
		// suffix, whatever the screen state.
		loadingStatusTxt.setText(String.valueOf(m_download_bps) + " KB/s");
		bufferingDownloadTextView.setText(String.valueOf(m_download_bps) + " KB/s");
	}

	/**
	 * The play notification. In status 1, where the player exists but has not yet been given a
	 * surface, it attaches the texture, which sets the data source and prepares. In other listed
	 * states it only clears the buffering indicator.
	 */
	private void ndkEvent_Play() {
		if (mediaPlayer != null) {
			if (m_status == 1) {
				setTexture();
				setBuffering(100);
			} else if (m_status == 2 || m_status == 4 || m_status == 7 || m_status == 8 || m_status == 9) {
				setBuffering(100);
			}
		}

		// In status 7, 8 or 9 the indicator is left as it is; otherwise it is hidden, even when no
		// player exists.
		if ((m_status != 7) && (m_status != 8) && (m_status != 9))
			showBuffering(false);
	}

	/**
	 * previewPlayer_resume acts only in status 4, 7, 8 or 9, so in any other state this
	 * notification has no effect.
	 */
	private void ndkEvent_Seeked() {
		if (mediaPlayer != null) {
			previewPlayer_resume();
		}
	}

	/**
	 * Keeps the last position, time and exec. In viewType 2 the bar and time are not updated while
	 * a drag or seek is pending, so they do not jump back under the user's finger.
	 */
	private void ndkEvent_SetStatus(int pos, String time, int exec) {
		m_pos = pos;
		m_exec = exec;
		m_time = time;

		if (m_diplayInfo.viewType == 1) {
			setStatus(pos, time);
		} else if (m_diplayInfo.viewType == 2) {
			if ((m_status != 7) && (m_status != 8) && (m_status != 9) && (m_stop_reason != ConstantSetting.STOP_REASON_SEEK))
				setStatus(pos, time);
		} else {
			setStatus(pos, time);
		}
	}

	private void ndkEvent_Start(int port) {
		// During a seek the bar keeps the position the user chose instead of being reset to 0.
		if (m_stop_reason != ConstantSetting.STOP_REASON_SEEK)
			setStatus(0, "");

		m_url = "http://127.0.0.1:" + port + "/garlavel";

		// Only one player exists at a time. A start notification while one exists only changes
		// m_url, and the current player is not given the new source.
		if (mediaPlayer == null) {

			mediaPlayer = new MediaPlayer();
			Log.d(TAG, "mediaPlayerOperation_new MediaPlayer() >>> m_state : " + m_state);
			m_state = 1;// idle

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);

			m_parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// On the seek path the player is prepared at once. On a normal start, preparation
			// waits for ndkEvent_Play in status 1 to call setTexture; here setDataSource and
			// prepareAsync move m_state to 4, so the later calls made through setTexture do
			// nothing.
			if (m_stop_reason == ConstantSetting.STOP_REASON_SEEK) {
				mediaPlayerOperation_setDataSource();
				mediaPlayerOperation_prepareAsync();
			}

			m_lastStatus = m_status;
			// Status 1 is what ndkEvent_Play and mediaPlayerOperation_onPrepared wait for before
			// they attach the texture or start playback.
			m_status = 1;

			Log.d(TAG, "mediaPlayerOperation_new MediaPlayer() <<< m_state : " + m_state);
		}
	}

	private void ndkEvent_Stop() {
		// Stop notifications are acted on only in status 5, which previewPlayer_stop and
		// previewPlayer_seek set; in any other status they are ignored.
		if (m_status == 5) {

			if (m_stop_reason == ConstantSetting.STOP_REASON_SEEK) {// seek
				// The order matters: release works only from idle, so stop and reset come first.
				// The session then starts again at the new m_start_id and goes to status 0;
				// m_stop_reason stays SEEK, so ndkEvent_Start prepares the new player straight
				// away.
				mediaPlayerOperation_stop();
				mediaPlayerOperation_reset();
				mediaPlayerOperation_release();
				mediaPlayer = null;

				String deviceId = GlobalVariable.getDeviceId();
				if (deviceId == null || "".equals(deviceId)) {
					deviceId = BusinessUtil.getDefaultDeviceId();
				}
				m_torrent.startPlaying(m_diplayInfo.viewType, m_start_id, m_currChannel.getHashid(), deviceId);

				m_lastStatus = m_status;
				m_status = 0;
			} else {
				if (m_stop_reason == ConstantSetting.STOP_REASON_FINISH) {// finish
					previewPlayer_destroy();
				} else if (m_stop_reason == ConstantSetting.STOP_REASON_RESTART) {// restart
					// A restart clears only the player and keeps the timers, which startPlaying
					// then reuses.
					previewPlayer_clear();
					startPlaying();
				} else if (m_stop_reason == ConstantSetting.STOP_REASON_NOOPERATION) {
					previewPlayer_destroy();
				} else if (m_stop_reason == ConstantSetting.STOP_REASON_NOACCESS) {
					previewPlayer_destroy();
				} else if (m_stop_reason == ConstantSetting.STOP_REASON_SWITCH) {
					previewPlayer_destroy();
					// The destroyed preview cannot start again, so its page is opened anew under
					// the live player, for back to return to, and the old page goes.
					m_parentActivity.startActivity(m_parentActivity.getIntent());
					gotoLivePlayerActivity();
					m_parentActivity.finish();
				}
			}
		}
	}

	/**
	 * The endpoint was already stored by the handler case, so only the port mapping is left to do.
	 */
	private void ndkEvent_Upnp() {
		upnpAddPortMapping();
	}

	/**
	 * Back is consumed with no effect while the screen is locked; when unlocked, keyDownEvent_Back
	 * returns false, so the key stays unconsumed. The volume keys are always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;

		// Key codes are remapped first, so on most devices zoom keys reach the switch as media
		// previous and next.
		keyCode = mappingKeyCodeForSpecialDevices(keyCode);

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (!m_isLocked)
					result = keyDownEvent_Back();
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				result = keyDownEvent_VolumeUp();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				result = keyDownEvent_VolumeDown();
				break;
			case KeyEvent.KEYCODE_VOLUME_MUTE:
				result = keyDownEvent_VolumeMute();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key down, digits, C and the D-pad keys return false without being dispatched, so
		// neither child views nor onKeyDown see them; key-up events and all other keys are
		// dispatched as usual.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {

			int keyCode = event.getKeyCode();
			keyCode = mappingKeyCodeForSpecialDevices(keyCode);

			switch (keyCode) {
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
				case KeyEvent.KEYCODE_C:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					return false;
				default: return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until playback is operable, every touch is consumed and ignored.
		if (!isOperable())
			return true;

		// The gesture detector sees each event first; since onDown returns true, the down event is
		// consumed here, and that keeps the rest of the gesture coming to this view.
		if (mGestureDetector.onTouchEvent(event))
			return true;

		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Lifting or cancelling ends a volume or brightness slide and hides its overlay
				// after a short delay.
				endGesture();
				break;
			case MotionEvent.ACTION_CANCEL:
				endGesture();
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private boolean keyDownEvent_Back() {
		// Back records the channel as last watched and requests a stop with reason FINISH; the
		// player is destroyed when the stop notification arrives.
		GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());

		//finish
		m_stop_reason = ConstantSetting.STOP_REASON_FINISH;
		previewPlayer_stop();
		return false;
	}

	private boolean keyDownEvent_VolumeUp() {
		// The music stream is unmuted first, so a muted stream still gets louder, and the system
		// volume panel is shown.
		audioManger.setStreamMute(AudioManager.STREAM_MUSIC, false);
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	private boolean keyDownEvent_VolumeDown() {
		audioManger.setStreamMute(AudioManager.STREAM_MUSIC, false);
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	private boolean keyDownEvent_VolumeMute() {

		int currRingState = audioManger.getRingerMode();
		// Toggles the ringer mode between silent and normal, not the music stream; ADJUST_SAME
		// changes no level and only brings up the volume panel.
		int newRingState = currRingState == AudioManager.RINGER_MODE_SILENT ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT;
		audioManger.setRingerMode(newRingState);
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

		return true;
	}

	/**
	 * Works only from idle. m_state becomes 2 whether or not setDataSource succeeded, because each
	 * failure is only logged.
	 */
	private void mediaPlayerOperation_setDataSource(){
		Log.d(TAG, "mediaPlayerOperation_setDataSource() >>> m_state : "+m_state);
		if(mediaPlayer == null )
			return;
		if(m_state == 1){// idle
			try {
				mediaPlayer.setDataSource(m_url);
				Log.d(TAG, "mediaPlayerOperation_setDataSource() ==> this.mediaPlayer.setDataSource("+m_url+");");

			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage(), e);

			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage(), e);

			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage(), e);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);

			}
			m_state = 2;// initialized
		}
		Log.d(TAG, "mediaPlayerOperation_setDataSource() <<< m_state : "+m_state);
	}

	/**
	 * Works only from initialized, and both the normal and the recovery path leave m_state at 4.
	 */
	private void mediaPlayerOperation_prepareAsync(){
		Log.d(TAG, "mediaPlayerOperation_prepareAsync() >>> m_state : "+m_state);
		if(mediaPlayer == null){
			return;
		}
		if(m_state == 2){// initialized
			try {
				mediaPlayer.prepareAsync();
				Log.d(TAG, "mediaPlayerOperation_prepareAsync() ==> this.mediaPlayer.prepareAsync();");

			} catch (IllegalStateException e) {

				// On IllegalStateException, the old player is released and a new one, with this
				// view's listeners and surface, replaces it and is prepared directly, without the
				// state checks.
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = new MediaPlayer();
				m_state = 1;
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
				if (isSurfaceTextureAvailable) {
					mediaPlayer.setSurface(new Surface(playerTextureView.getSurfaceTexture()));
				}
				try {
					mediaPlayer.setDataSource(m_url);

				} catch (IOException e1) {
					Log.e(TAG, e1.getMessage(), e1);
				}
				mediaPlayer.prepareAsync();
				Log.d(TAG, "mediaPlayerOperation_prepareAsync() ==> this.mediaPlayer.prepareAsync(); // in catch {}");
			}
			m_state = 4;// preparing
		}
		Log.d(TAG, "mediaPlayerOperation_prepareAsync() <<< m_state : "+m_state);
	}

	/**
	 * Runs 12 s after onPrepared, through EVENT_MEDIAPLAYER_ONPREPARED. It marks the player
	 * prepared, but starts playback only in status 1; in any other status the player stays
	 * prepared and idle.
	 */
	private void mediaPlayerOperation_onPrepared(){
		Log.d(TAG, "mediaPlayerOperation_onPrepared() >>> m_state : "+m_state);
		try {
			if(mediaPlayer != null ){
				m_state = 8;// prepared

				if (m_status == 1) {
					// looping
					mediaPlayer.setLooping(false);

					// start
					mediaPlayerOperation_start();
					Log.d(TAG, "mediaPlayerOperation_onPrepared() ==> mediaPlayer.isPlaying()="+mediaPlayer.isPlaying());
					// When start() did not get the player playing, previewPlayer_fastRestart is
					// asked for, and status stays 1 so the next prepare tries again.
					if (!mediaPlayer.isPlaying()) {
						Message msg = new Message();
						msg.what = ConstantSetting.EVENT_MEDIAPLAYER_FAILEDTOSTART;
						handler.sendMessage(msg);
						return;
					}

					// Clearing the stop reason here ends any seek in progress, so later status
					// updates are shown again.
					m_stop_reason = ConstantSetting.STOP_REASON_NONE;
					m_lastStatus = m_status;
					m_status = 2;

					// While this flag is set, ndkEvent_BufferingBit leaves the playing bar alone;
					// any earlier task is cancelled so that only one 10-second countdown is
					// pending.
					m_autoHidingBufferStatusBar = true;
					if (m_autoHideBufferStatusBarTask != null) {
						m_autoHideBufferStatusBarTask.cancel();
					}
					m_autoHideBufferStatusBarTask = new AutoHideBufferStatusBarTask();
					m_autoHideTimer.schedule(m_autoHideBufferStatusBarTask, DELAY_TIME_HIDEBUFFERSTATUSBAR);

					// Applies the global left, right or both audio choice to the player; any other
					// value leaves the player's volume as it is.
					switch (GlobalVariable.g_audioChannel) {
						case ConstantSetting.AUDIO_LR:
							mediaPlayer.setVolume(1.0f, 1.0f);
							break;
						case ConstantSetting.AUDIO_L:
							mediaPlayer.setVolume(1.0f, 0.0f);
							break;
						case ConstantSetting.AUDIO_R:
							mediaPlayer.setVolume(0.0f, 1.0f);
							break;
						default:
							break;
					}

					loadingCompleted = true;
					// From here on showBuffering drives the overlay and no longer the
					// loading-screen bar.
					loadingScreen.setVisibility(View.INVISIBLE);
					bufferingLayout.setVisibility(View.INVISIBLE);
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);

					// isFirst=true recomputes the hour window from m_start_id, for a start after a
					// seek.
					refreshControlBar(true);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		Log.d(TAG, "mediaPlayerOperation_onPrepared() <<< m_state : "+m_state);
	}

	private void mediaPlayerOperation_start(){
		Log.d(TAG, "mediaPlayerOperation_start() => m_state : "+m_state);
		if(mediaPlayer == null )
			return;
		// start() is attempted only when prepared or paused, and m_state becomes started only if
		// the player then reports that it is playing.
		if( m_state == 8 || m_state == 32 ){// prepared or paused
            mediaPlayer.start();
            Log.d(TAG, "mediaPlayerOperation_start() ==> this.mediaPlayer.start();  mediaPlayer.isPlaying()="+mediaPlayer.isPlaying());
            if (mediaPlayer.isPlaying()) {
				m_state = 16;// started
			}
		}
		Log.d(TAG, "mediaPlayerOperation_start() <<< m_state : "+m_state);
	}

	private void mediaPlayerOperation_pause(){
		if(mediaPlayer == null )
			return;
		// A paused player may be paused again; in every other state the call does nothing.
		if( m_state == 16 || m_state == 32 ){// started or paused
            mediaPlayer.pause();
            
            m_state = 32;// paused
		}
	}

	private void mediaPlayerOperation_stop(){
		Log.d(TAG, "mediaPlayerOperation_stop() >>> m_state : "+m_state);
		if(mediaPlayer == null )
			return;
		// stop() is issued only from states that allow it; from any other state m_state is left
		// unchanged.
		if(
				m_state == 8||
				m_state == 16||
				m_state == 32 ||
				m_state == 128
				){// prepared, started, paused or playback completed
			mediaPlayer.stop();
            Log.d(TAG, "mediaPlayerOperation_stop() ==> this.mediaPlayer.stop();");
            
            m_state = 64;// stopped

		}
		Log.d(TAG, "mediaPlayerOperation_stop() <<< m_state : "+m_state);
	}

	private void mediaPlayerOperation_reset(){
		Log.d(TAG, "mediaPlayerOperation_reset() >>> m_state : "+m_state);
		if(mediaPlayer == null )
			return;
			// reset() is called whatever the state, and always returns the player to idle, which
			// release requires.
			mediaPlayer.reset();
			Log.d(TAG, "mediaPlayerOperation_reset() ==> this.mediaPlayer.reset();");

			
			m_state = 1;// idle
		Log.d(TAG, "mediaPlayerOperation_reset() <<< m_state : "+m_state);
	}

	private void mediaPlayerOperation_release(){
		Log.d(TAG, "mediaPlayerOperation_release() >>> m_state : "+m_state);
		if(mediaPlayer == null )
			return;
		// Releases only from idle; callers reset first and then set mediaPlayer to null.
		if( m_state == 1 ){// idle
            mediaPlayer.release();
            Log.d(TAG, "mediaPlayerOperation_release() ==> this.mediaPlayer.release();");
            
			m_state = -1;// end

		}
		Log.d(TAG, "mediaPlayerOperation_release() <<< m_state : "+m_state);
	}

	private void mediaPlayerOperation_mute(){
		if(mediaPlayer == null )
			return;
		// Silences only this player by setting both sides to 0, and leaves the system stream
		// volume as it is.
		mediaPlayer.setVolume(0.0f, 0.0f);
	}

	private void mediaPlayerOperation_unmute(){
		if(mediaPlayer == null )
			return;
		mediaPlayer.setVolume(1.0f, 1.0f);
	}


	/**
	 * Full teardown: clears the bar and time, detaches the controller from m_torrent, stops the
	 * player if a session was active, resets and releases it, and then cancels every timer through
	 * terminate.
	 */
	private void previewPlayer_destroy() {
		setStatus(0, "");

		m_torrent.setController(null);

		try {
			if (mediaPlayer != null) {
				if (m_status == 1
						|| m_status == 2
						|| m_status == 3
						|| m_status == 4
						|| m_status == 5
						|| m_status == 7
						|| m_status == 8
						|| m_status == 9) {
					mediaPlayerOperation_stop();
				}

				mediaPlayerOperation_reset();
				mediaPlayerOperation_release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			mediaPlayer = null;
			Log.e(TAG, e.getMessage(), e);
		}

		this.terminate();
	}

	/**
	 * Like previewPlayer_destroy but keeps the controller and the timers, so startPlaying can run
	 * again right away.
	 */
	private void previewPlayer_clear() {
		setStatus(0, "");

		try {
			if (mediaPlayer != null) {
				mediaPlayerOperation_stop();
				mediaPlayerOperation_reset();
				mediaPlayerOperation_release();
				mediaPlayer = null;
			}
		} catch(Exception e) {
			mediaPlayer = null;
			Log.e(TAG, e.getMessage(), e);
		}
	}

    /**
     * Acts only while playing. It pauses the media player, moves to status 4, hides the indicators
     * through setBuffering(-1), and then pauses the m_torrent service.
     */
    private void previewPlayer_pause() {
        if (mediaPlayer != null) {
			if (m_status == 2) {
				try {
					mediaPlayerOperation_pause();

					m_lastStatus = m_status;
					m_status = 4;

					setBuffering(-1);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

				m_torrent.pauseService();
			}
        }
    }

    /**
     * The media player resumes first and the m_torrent service second, the reverse order of
     * previewPlayer_pause.
     */
    private void previewPlayer_play() {
		previewPlayer_resume();
		m_torrent.playService();
    }

	private void previewPlayer_resume() {
		if (mediaPlayer != null) {
			// From paused, playback restarts and the buffering indicator is hidden; from 7, 8 or 9
			// playback restarts and the indicator is left as it is.
			if (m_status == 4) {
				try {
					mediaPlayerOperation_start();

					m_lastStatus = m_status;
					m_status = 2;

					showBuffering(false);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else if (m_status == 7 || m_status == 8 || m_status == 9) {
				mediaPlayerOperation_start();

				m_lastStatus = m_status;
				m_status = 2;
			}
		}
	}

	private void previewPlayer_start() {
			// Uses the stored device id, or BusinessUtil's default when none is stored, then asks
			// m_torrent to start at m_start_id and sets status 0, waiting for the start
			// notification.
			String deviceId = GlobalVariable.getDeviceId();
			if (deviceId == null || "".equals(deviceId)) {
				deviceId = BusinessUtil.getDefaultDeviceId();
			}
			m_torrent.startPlaying(m_diplayInfo.viewType, m_start_id, m_currChannel.getHashid(), deviceId);

			m_lastStatus = m_status;
			m_status = 0;
	}

	private void previewPlayer_seek(long time) {
		if (mediaPlayer != null) {
			// Status 9 is set only by a user drag in onProgressChanged, so a release without a
			// drag does not seek.
			if (m_status == 9) {
				m_watched_sid = m_start_id;
				m_start_id = time;
				// m_start_id takes the new position now; ndkEvent_Stop restarts at it once
				// m_torrent confirms the stop.
				m_stop_reason = ConstantSetting.STOP_REASON_SEEK;

				m_torrent.stopPlaying();

				m_lastStatus = m_status;
				m_status = 5;

				m_seek_time = "";

				// Shows the pause icon, since playback will resume after the seek.
				pauseButton.setImageResource(R.mipmap.player_pause_btn);
			}
		}
	}

	private void previewPlayer_stop() {
		// Status 5 means a stop is already pending, so repeated calls do nothing until the
		// notification arrives.
		if (m_status != 5) {
			// A paused player is started again before the stop, so that mediaPlayerOperation_stop
			// later finds it in a state that accepts stop.
			if ((mediaPlayer != null) && (m_status == 4)) {
				mediaPlayerOperation_start();

				m_lastStatus = m_status;
				m_status = 2;
			}

			if (m_torrent != null) {
				m_torrent.stopPlaying();
			}

			m_lastStatus = m_status;
			m_status = 5;
		}
	}

	/**
	 * Reset makes the player idle, so setDataSource and prepareAsync both run; the new onPrepared
	 * again waits 12 s before starting.
	 */
	private void previewPlayer_fastRestart() {
		Log.d(TAG, "previewPlayer_fastRestart >>> m_state="+m_state);
		mediaPlayerOperation_reset();
		mediaPlayerOperation_setDataSource();
		mediaPlayerOperation_prepareAsync();
		Log.d(TAG, "previewPlayer_fastRestart <<< m_state="+m_state);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// In viewType 1 the bar is display-only, and its listener is also removed in
		// setControlComponents.
		if (m_diplayInfo.viewType == 1)
			return;

		if (m_diplayInfo.viewType == 2) {
			if (m_isControlBarVisible) {
				renewAutoHideControlViewTask();
			}
			if (fromUser) {
				m_lastStatus = m_status;
				// A user drag moves to status 9, which stops setStatus from overwriting the bar
				// and time until the seek is done.
				m_status = 9;

				// Example: displayedFromTimeSeconds 3600 and progress 50 give 3,600,000 +
				// 1,800,000 = 5,400,000 ms, so m_seek_exec is 5,400,000 / 300 = 18,000, in the
				// same units as m_start_id.
				long time = (displayedFromTimeSeconds * 1000) + (progress * DISPLAYED_PERIOD / 100);
				m_seek_exec = time / 300;

				// The label is formatted in the Asia/Tokyo zone, the same zone setTime uses.
				String time1 = DateTimeUtil.convertMillisToString(time, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
				playTimeTextView.setText(time1);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (m_diplayInfo.viewType == 1)
			return;

		if (m_diplayInfo.viewType == 2) {
			if (m_isControlBarVisible) {
				renewAutoHideControlViewTask();
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (m_diplayInfo.viewType == 1)
			return;

		if (m_diplayInfo.viewType == 2) {
			if (m_isControlBarVisible) {
				renewAutoHideControlViewTask();
			}

			// The seek fires when the finger lifts, using the last value computed during the drag.
			previewPlayer_seek(m_seek_exec);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "MediaPlayer-->onBufferingUpdate ... percent="+String.valueOf(percent));

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Setting 128 first makes mediaPlayerOperation_stop accept the call. The reset, new data
		// source and prepare then loop the stream, and status 1 lets the prepared path start
		// playback again.
		m_state = 128;// playback completed
		mediaPlayerOperation_stop();
		mediaPlayerOperation_reset();
		mediaPlayerOperation_setDataSource();
		mediaPlayerOperation_prepareAsync();

		m_status = 1;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Each prepare schedules a fresh single-thread executor that waits 12 seconds before
		// posting 420, and ends once it has. Playback therefore starts no earlier than 12 s after
		// onPrepared. The handler was built on the thread that constructed this view, so the 420
		// work runs there and not on the executor.
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = ConstantSetting.EVENT_MEDIAPLAYER_ONPREPARED;
				handler.sendMessage(msg);
			}
		}, 12, TimeUnit.SECONDS);
		executor.shutdown();
	}

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "MediaPlayer-->onSeekComplete ...");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
		Log.d(TAG, "MediaPlayer-->onVideoSizeChanged ... what="+String.valueOf(width)+", extra="+String.valueOf(height));
	}

	@Override
	public void onTimedText(MediaPlayer mp, TimedText text) {
		Log.d(TAG, "MediaPlayer-->onTimedText ... timetext="+text.toString());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra){

		Log.d(TAG, "onError(what:"+what+", extra:"+extra+
				"), m_state: "+m_state+
				", m_lastStatus :"+m_lastStatus+
				", m_status :"+m_status);

		// Only m_state is marked as error and m_status is left as it was; returning true reports
		// the error as handled, so MediaPlayer does not go on to call onCompletion.
		m_state = 0;// error

		if( what != MediaPlayer.MEDIA_ERROR_MALFORMED){
			if( what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ){
				Log.e(TAG , String.valueOf(what));
			}
			else{
				Log.e( TAG ,String.valueOf(what));
			}
		}

		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// This listener is registered only in setTexture, which runs after the player exists, so
		// the surface is attached to that player.
		isSurfaceTextureAvailable = true;

		Surface mSurface = new Surface(surface);
		mediaPlayer.setSurface(mSurface);

		// When this surface arrives after setTexture, the source and preparation begin here; if
		// the player is already past idle, both calls do nothing.
		mediaPlayerOperation_setDataSource();
		mediaPlayerOperation_prepareAsync();

		adapterToVideoSize();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		Log.d(TAG, "TextureView-->onSurfaceTextureSizeChanged ... width="+String.valueOf(width)+", height="+String.valueOf(height));
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		// Returning false tells TextureView not to release the SurfaceTexture at this point.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	protected void terminate() {
		// Each task and timer is cancelled and then set to null; a cancelled Timer cannot schedule
		// again.
		if (m_ndkScanTask != null) {
			m_ndkScanTask.cancel();
			m_ndkScanTask = null;
		}
		if (m_ndkScanTimer != null) {
			m_ndkScanTimer.cancel();
			m_ndkScanTimer = null;
		}

		if (m_setStatusTask != null) {
			m_setStatusTask.cancel();
			m_setStatusTask = null;
		}
		if (m_secondlyScanTimer != null) {
			m_secondlyScanTimer.cancel();
			m_secondlyScanTimer = null;
		}

		if (m_autoHideControlViewTask != null) {
			m_autoHideControlViewTask.cancel();
			m_autoHideControlViewTask = null;
		}
		if (m_autoHideBufferStatusBarTask != null) {
			m_autoHideBufferStatusBarTask.cancel();
			m_autoHideBufferStatusBarTask = null;
		}
		if (m_autoHideTimer != null) {
			m_autoHideTimer.cancel();
			m_autoHideTimer = null;
		}

		if (playerTextureView != null) {
			playerTextureView.invalidate();
		}
	}

	private void setStatus(int pos, String time) {
		// While the user drags (status 9), the bar and time keep the dragged value; the hour
		// window is still checked whenever a time string is present.
		if (m_status != 9) {
			setSeekBar(pos);
			setTime(time);
		}

		if (time != null && !"".equals(time)) {
			refreshControlBar(false);
		}
	}

	private void setSeekBar(int pos) {
		// The maximum is reset to 100 each time, and pos is clamped, so -5 shows as 0 and 130 as
		// 100.
		playingSeekBar.setMax(100);
		if (pos < 0) {
			pos = 0;
		} else if (pos > 100) {
			pos = 100;
		}
		playingSeekBar.setProgress(pos);
	}

	private void setTime(String time) {
		// viewType 2 parses the string in the pattern yyyy-MM-dd HH:mm:ss and formats it again in
		// the Asia/Tokyo zone; an empty or null time clears the label.
		if (m_diplayInfo.viewType == 1)
			playTimeTextView.setText(time);
		else if (m_diplayInfo.viewType == 2) {
			String time1 = "";
			if (time != null && !"".equals(time)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
				sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

				Date timeDate = DateTimeUtil.convertStringToDate(time, "yyyy-MM-dd HH:mm:ss");
				time1 = sdf.format(timeDate);
			}

			playTimeTextView.setText(time1);
		} else {
			playTimeTextView.setText(time);
		}
	}

	/**
	 * A negative percent, a percent of 100 or more, and the paused status all hide the indicator.
	 * Example: 40 while playing shows it, 100 hides it, and 40 while paused hides it.
	 */
	private void setBuffering(int percent) {
		boolean shouldShowBuffering = true;
		if (percent < 0) {
			percent = 0;
			shouldShowBuffering = false;
		}
		if (percent >= 100) {
			shouldShowBuffering = false;
		}
		if (m_status == 4) {
			shouldShowBuffering = false;
		}
		showBuffering(shouldShowBuffering);
	}

	/**
	 * Locking hides the info bar, snapshot button and control bar but leaves the lock button
	 * visible; unlocking shows them again. The flag is stored last, after the views change.
	 */
	private void lockScreen(boolean isLocked) {
		if (isLocked) {
			showInfoStatusBar(false);

			lockIcon.setImageResource(R.mipmap.player_screen_off_normal);

			showSnapshotButton(false);

			showControlBar(false);
			showSystemStatusBar(false);
		} else {
			showInfoStatusBar(true);

			lockIcon.setImageResource(R.mipmap.player_screen_on_normal);

			showSnapshotButton(true);

			showControlBar(true);
			showSystemStatusBar(true);
		}

		m_isLocked = isLocked;
	}

	private void showControlView(boolean isVisible) {
		if(isVisible) {
			// Showing the controls restarts the 10-second auto-hide; hiding them cancels any
			// pending auto-hide.
			showControlLayout(true);
			if (m_isLocked) {
				showSystemStatusBar(false);
			} else {
				showSystemStatusBar(true);
			}

			renewAutoHideControlViewTask();
		} else {
			showControlLayout(false);
			showSystemStatusBar(false);

			cancelAutoHideControlViewTask();
		}
	}

	private void showControlLayout(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				// While locked, the child bars are not animated and only the container runs the
				// keeping animation, so the views the lock hid stay hidden.
				if (!m_isLocked) {
					infoStatusBar.startAnimation(m_showInfoStatusBarAnimation);
					controlBar.startAnimation(m_showControlBarAnimation);
					lockButton.startAnimation(m_showLockButtonAnimation);
					snapshotButton.startAnimation(m_showSnapshotButtonAnimation);
				}
				controlLayout.startAnimation(m_keepingAnimation);
			}
			controlLayout.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				if (!m_isLocked) {
					infoStatusBar.startAnimation(m_hideInfoStatusBarAnimation);
					controlBar.startAnimation(m_hideControlBarAnimation);
					lockButton.startAnimation(m_hideLockButtonAnimation);
					snapshotButton.startAnimation(m_hideSnapshotButtonAnimation);
				}
				controlLayout.startAnimation(m_keepingAnimation);
			}
			controlLayout.setVisibility(View.INVISIBLE);
		}

		m_isControlLayoutVisible = isVisible;
	}

	private void showControlLayout(boolean isVisible) {
		showControlLayout(isVisible, true);
	}

	private void showInfoStatusBar(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				infoStatusBar.startAnimation(m_showInfoStatusBarAnimation);
			}
			infoStatusBar.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				infoStatusBar.startAnimation(m_hideInfoStatusBarAnimation);
			}
			infoStatusBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The one-argument forms here and below always animate; the two-argument forms are used when a
	 * change must be instant, as in initView and setView.
	 */
	private void showInfoStatusBar(boolean isVisible) {
		showInfoStatusBar(isVisible, true);
	}

	private void showControlBar(boolean isVisible, boolean withAnimation) {
		if (isVisible) {
			if (withAnimation) {
				controlBar.startAnimation(m_showControlBarAnimation);
			}
			controlBar.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				controlBar.startAnimation(m_hideControlBarAnimation);
			}
			controlBar.setVisibility(View.INVISIBLE);
		}
		m_isControlBarVisible = isVisible;
	}

	private void showControlBar(boolean isVisible) {
		showControlBar(isVisible, true);
	}

	private void showLockButton(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				lockButton.startAnimation(m_showLockButtonAnimation);
			}
			lockButton.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				lockButton.startAnimation(m_hideLockButtonAnimation);
			}
			lockButton.setVisibility(View.INVISIBLE);
		}
	}

	private void showLockButton(boolean isVisible) {
		showLockButton(isVisible, true);
	}

	private void showSnapshotButton(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				snapshotButton.startAnimation(m_showSnapshotButtonAnimation);
			}
			snapshotButton.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				snapshotButton.startAnimation(m_hideSnapshotButtonAnimation);
			}
			snapshotButton.setVisibility(View.INVISIBLE);
		}
	}

	private void showSnapshotButton(boolean isVisible) {
		showSnapshotButton(isVisible, true);
	}

	private void showChannels(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				channelsLayout.startAnimation(m_showChannelsAnimation);
			}
			channelsLayout.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				channelsLayout.startAnimation(m_hideChannelsAnimation);
			}
			channelsLayout.setVisibility(View.INVISIBLE);
		}

		m_isChannelsVisible = isVisible;
	}

	private void showChannels(boolean isVisible) {
		showChannels(isVisible, true);
	}

	private void showPrograms(boolean isVisible, boolean withAnimation) {
		if(isVisible) {
			if (withAnimation) {
				programsLayout.startAnimation(m_showProgramsAnimation);
			}
			programsLayout.setVisibility(View.VISIBLE);
		} else {
			if (withAnimation) {
				programsLayout.startAnimation(m_hideProgramsAnimation);
			}
			programsLayout.setVisibility(View.INVISIBLE);
		}

		m_isProgramsVisible = isVisible;
	}

	private void showPrograms(boolean isVisible) {
		showPrograms(isVisible, true);
	}

	private void showSnapshotLayout(boolean isVisible) {
		if(isVisible) {
			snapshotLayout.setVisibility(View.VISIBLE);
		} else {
			// The snapshot layout uses GONE instead of INVISIBLE, so when hidden it takes no part
			// in layout.
			snapshotLayout.setVisibility(View.GONE);
		}

		m_isSnapshotVisible = isVisible;
	}

	private void showSystemStatusBar(boolean isVisible) {
		// The flags set are the same for either argument: the window stays fullscreen and may draw
		// beyond its limits.
		WindowManager.LayoutParams params = m_parentActivity.getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		m_parentActivity.getWindow().setAttributes(params);
		m_parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Looks up every child view once. List widths are sized from the global screen width, and
	 * everything starts hidden until setView shows the loading screen.
	 */
	private void initView() {
		audioManger = (AudioManager) m_parentActivity.getSystemService(Context.AUDIO_SERVICE);
		m_parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mContentView = View.inflate(mContext, R.layout.view_previewplayer, null);
		
		loadingScreen = mContentView.findViewById(R.id.medialplayer_screen_loading);
		loadingPragramTxt = (TextView)mContentView.findViewById(R.id.txt_program_loading);
		loadingStatusTxt = (TextView)mContentView.findViewById(R.id.txt_loadingstatus_loading);
		loadingBufferingStatusBar = (BufferingStatusBar)mContentView.findViewById(R.id.bufferingStatusBar_loading);
		loadingChannelNameTxt = (TextView)mContentView.findViewById(R.id.txt_channelname_loading);
		bufferingLayout = (FrameLayout)mContentView.findViewById(R.id.buffering_layout_previewplayer);
		bufferingProgressBar = (ProgressBar)mContentView.findViewById(R.id.buffering_progressbar_previewplayer);
		bufferingDownloadTextView = (TextView)mContentView.findViewById(R.id.buffering_download_textview_previewplayer);
		bufferingStatusBar_playing = (BufferingStatusBar) mContentView.findViewById(R.id.playingBufferingStatusBar_previewplayer);
		playerTextureView = (TextureView) mContentView.findViewById(R.id.playerTextureView_previewplayer);
		grestureOperationLayout = (RelativeLayout) mContentView.findViewById(R.id.gresture_operation_layout_previewplayer);
		grestureOperationIconImageView = (ImageView) mContentView.findViewById(R.id.gresture_operation_icon_previewplayer);
		operationGrestureProgressBar = (GrestureProgressBar) mContentView.findViewById(R.id.operation_gresture_progressbar_previewplayer);
		controlLayout = (RelativeLayout) mContentView.findViewById(R.id.control_layout_previewplayer);
		infoStatusBar = (LinearLayout) mContentView.findViewById(R.id.info_statusbar_layout_previewplayer);
		vodText = (TextView) mContentView.findViewById(R.id.vodText_previewplayer);
		infoTextView = (TextView) mContentView.findViewById(R.id.info_previewplayer);
		lockButton = (FrameLayout) mContentView.findViewById(R.id.lock_button_previewplayer);
		lockIcon = (ImageView) mContentView.findViewById(R.id.lock_icon_previewplayer);
		snapshotButton = (FrameLayout) mContentView.findViewById(R.id.snapshot_button_previewplayer);
		snapshotIcon = (ImageView) mContentView.findViewById(R.id.snapshot_icon_previewplayer);
		controlBar = (RelativeLayout) mContentView.findViewById(R.id.control_bar_layout_previewplayer);
		pauseButton = (ImageView) mContentView.findViewById(R.id.pause_button_previewplayer);
		playingSeekBar = (SeekBar) mContentView.findViewById(R.id.seekbar_previewplayer);
		displayFromTimeTextView = (TextView) mContentView.findViewById(R.id.period_from_time_previewplayer);
		displayToTimeTextView = (TextView) mContentView.findViewById(R.id.period_to_time_previewplayer);
		playTimeTextView = (TextView) mContentView.findViewById(R.id.play_time_previewplayer);
		channelButton = (TextView) mContentView.findViewById(R.id.channel_button_previewplayer);
		programButton = (TextView) mContentView.findViewById(R.id.program_button_previewplayer);
		screenSizeMinButton = (ImageView) mContentView.findViewById(R.id.screen_size_min_button_previewplayer);
		screenSizeOriginalButton = (ImageView) mContentView.findViewById(R.id.screen_size_original_button_previewplayer);
		screenSizeMaxButton = (ImageView) mContentView.findViewById(R.id.screen_size_max_button_previewplayer);
		screenSizeFullButton = (ImageView) mContentView.findViewById(R.id.screen_size_full_button_previewplayer);
		channelsLayout = (LinearLayout) mContentView.findViewById(R.id.channels_layout_previewplayer);
		groupListView = (ListView) mContentView.findViewById(R.id.channels_group_list_previewplayer);
		channelListView = (ListView) mContentView.findViewById(R.id.channels_channel_list_previewplayer);
		programsLayout = (LinearLayout) mContentView.findViewById(R.id.programs_layout_previewplayer);
		dateListView = (ListView) mContentView.findViewById(R.id.programs_date_list_previewplayer);
		programListView = (ListView) mContentView.findViewById(R.id.programs_program_list_previewplayer);
		snapshotLayout = (RelativeLayout)mContentView.findViewById(R.id.snapshot_layout_previewplayer);
		cancelSnapshotButton = (Button)mContentView.findViewById(R.id.cancel_snapshot_button_previewplayer);
		saveSnapshotButton = (Button)mContentView.findViewById(R.id.save_snapshot_button_previewplayer);
		snapshotImage = (ImageView)mContentView.findViewById(R.id.snapshot_image_previewplayer);

		this.addView(mContentView);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) infoStatusBar.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		infoStatusBar.setLayoutParams(layoutParams);
		infoStatusBar.requestLayout();

		LinearLayout.LayoutParams channelListViewLayoutParams = (LinearLayout.LayoutParams) channelListView.getLayoutParams();
		// Each side panel takes half the screen minus its left list and a 1 px separator; for
		// example, screen width 1920 and a group list 300 wide give 1920/2 - 300 - 1 = 659.
		channelListViewLayoutParams.width = GlobalVariable.g_screenWidth / 2 - groupListView.getLayoutParams().width - 1;//1 separate line width
		channelListView.setLayoutParams(channelListViewLayoutParams);
		channelListView.requestLayout();

		LinearLayout.LayoutParams programListViewLayoutParams = (LinearLayout.LayoutParams) programListView.getLayoutParams();
		programListViewLayoutParams.width = GlobalVariable.g_screenWidth / 2 - dateListView.getLayoutParams().width - 1;//1 separate line width
		programListView.setLayoutParams(programListViewLayoutParams);
		programListView.requestLayout();

		RelativeLayout.LayoutParams snapshotImageViewLayoutParams = (RelativeLayout.LayoutParams) snapshotImage.getLayoutParams();
		// The snapshot preview covers the whole screen, whatever size the player currently has.
		snapshotImageViewLayoutParams.width = GlobalVariable.g_screenWidth;
		snapshotImageViewLayoutParams.height = GlobalVariable.g_screenHeight;
		snapshotImage.setLayoutParams(snapshotImageViewLayoutParams);
		snapshotImage.requestLayout();

		// The stream's maximum volume is used by onVolumeSlide to scale a slide fraction into
		// volume steps.
		mMaxVolume = audioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(mContext, new PreviewPlayerGestureListener());

		playerTextureView.setVisibility(View.INVISIBLE);
		vodText.setVisibility(View.GONE);
		bufferingLayout.setVisibility(View.INVISIBLE);
		bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
		loadingScreen.setVisibility(View.INVISIBLE);
		loadingPragramTxt.setVisibility(View.INVISIBLE);
		loadingStatusTxt.setVisibility(View.INVISIBLE);
		loadingBufferingStatusBar.setVisibility(View.INVISIBLE);
		loadingChannelNameTxt.setVisibility(View.INVISIBLE);

		// Animations are loaded once and reused each time a panel is shown or hidden.
		m_showChannelsAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_channels);
		m_hideChannelsAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_channels);
		m_showProgramsAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_programs);
		m_hideProgramsAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_programs);
		m_showInfoStatusBarAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_infostatusbar);
		m_hideInfoStatusBarAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_infostatusbar);
		m_showLockButtonAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_lockbutton);
		m_hideLockButtonAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_lockbutton);
		m_showSnapshotButtonAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_snapshotbutton);
		m_hideSnapshotButtonAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_snapshotbutton);
		m_showControlBarAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_show_controlbar);
		m_hideControlBarAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.player_hide_controlbar);
		m_keepingAnimation = AnimationUtils.loadAnimation(m_parentActivity, R.anim.keeping);

		showControlLayout(false, false);
		showSystemStatusBar(false);
		showSnapshotLayout(false);
	}

	/**
	 * Prepares the screen for a new session: records the channel as last watched, shows the
	 * loading screen with the program title and channel name, shows the VOD label only for
	 * viewType 2, and hides all overlays and lists without animation.
	 */
	private void setView() {
		GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());

		loadingCompleted = false;

		playerTextureView.setVisibility(View.INVISIBLE);
		if (m_diplayInfo.viewType == 1) {
			vodText.setVisibility(View.GONE);
		} else if(m_diplayInfo.viewType == 2) {
			vodText.setVisibility(View.VISIBLE);
		}
		bufferingLayout.setVisibility(View.INVISIBLE);
		bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
		loadingScreen.setVisibility(View.VISIBLE);
		loadingPragramTxt.setVisibility(View.VISIBLE);

		// The computed title is stored on the channel, so the loading text and later readers of
		// the channel agree.
		m_currChannel.setCurrentProgramTitle(getCurrentChannelProgramTitle());
		loadingPragramTxt.setText(m_currChannel.getCurrentProgramTitle());
		loadingStatusTxt.setVisibility(View.VISIBLE);
		loadingBufferingStatusBar.setVisibility(View.VISIBLE);
		loadingChannelNameTxt.setVisibility(View.VISIBLE);
		loadingChannelNameTxt.setText(m_currChannel.getChannelName());
		bufferingLayout.setVisibility(View.INVISIBLE);
		showControlLayout(false, false);
		showSystemStatusBar(false);

		refreshControlBar(true);

		showChannels(false, false);
		showPrograms(false, false);

		showSnapshotLayout(false);
	}

	private void endGesture() {
		// Resetting these sentinels makes the next slide read the current system volume and
		// brightness again.
		mVolume= -1;
		mBrightness = -1f;

		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_HIDE_OPERATION;
		// Any pending hide is removed first, so only the latest gesture's hide is scheduled, 500
		// ms later.
		handler.removeMessages(msg.what);
		handler.sendMessageDelayed(msg, 500);
	}

	/**
	 * The slide fraction is scaled by the maximum volume and added to the volume read at the start
	 * of the gesture. Example: maximum 15, start 5 and fraction 0.2 give 3 + 5 = 8, and the
	 * progress bar shows 8*100/15 = 53.
	 */
	private void onVolumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = audioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			grestureOperationIconImageView.setImageResource(R.mipmap.player_gesture_volumn);
			grestureOperationLayout.setVisibility(View.VISIBLE);
		}

		int index = (int)(percent*mMaxVolume) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		audioManger.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		operationGrestureProgressBar.setProgress(index*100/mMaxVolume);
	}

	private void onBrightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = m_parentActivity.getWindow().getAttributes().screenBrightness;
			// A window brightness of 0 or below, which includes the -1 that means no override,
			// starts the slide from 0.5.
			if (mBrightness <= 0) {
				mBrightness = 0.5f;
			} else if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}

			grestureOperationIconImageView.setImageResource(R.mipmap.player_gesture_bright);
			grestureOperationLayout.setVisibility(View.VISIBLE);
		}

		WindowManager.LayoutParams layoutParams = m_parentActivity.getWindow().getAttributes();
		// Example: start 0.5 and a slide fraction of 0.3 give 0.8; the result is clamped to
		// 0.01..1.0, and the bar shows 80.
		layoutParams.screenBrightness = mBrightness + percent;
		if (layoutParams.screenBrightness > 1.0f) {
			layoutParams.screenBrightness = 1.0f;
		} else if (layoutParams.screenBrightness < 0.01f) {
			layoutParams.screenBrightness = 0.01f;
		}

		m_parentActivity.getWindow().setAttributes(layoutParams);
		operationGrestureProgressBar.setProgress((int)(layoutParams.screenBrightness*100));
	}

	/**
	 * Before the first successful start only the loading-screen bar is used, and afterwards only
	 * the buffering overlay; the indicator not in use is always kept hidden.
	 */
	private void showBuffering(boolean isVisible) {
		if (!loadingCompleted) {
			bufferingLayout.setVisibility(View.INVISIBLE);
			if (isVisible) {
				loadingBufferingStatusBar.setVisibility(View.VISIBLE);
			} else {
				loadingBufferingStatusBar.setVisibility(View.INVISIBLE);
			}
		} else {
			loadingBufferingStatusBar.setVisibility(View.INVISIBLE);
			if (isVisible) {
				bufferingLayout.setVisibility(View.VISIBLE);
			} else {
				bufferingLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Scans the program list from the last entry toward the first. Each program that has started,
	 * compared with the current time in viewType 1 or with m_start_id*300 in viewType 2, replaces
	 * the result with its non-empty title, and the scan stops at the first program that has not
	 * started; the default is the last program's title.
	 */
	private String getCurrentChannelProgramTitle() {
		if (m_diplayInfo.viewType == 1) {
			List<Program> programs = GlobalVariable.g_currentProgramListCacheMap_guide.get(m_currChannel.getHashid());
			if (programs != null && programs.size() > 0) {
				int lastIndex = programs.size()-1;
				String resultProgamTitle = programs.get(lastIndex).getTitle();
				long currentSystemTime = System.currentTimeMillis();
				for(int i=lastIndex; i>=0; i--)
				{
					Program program = programs.get(i);
					long programTime = BusinessUtil.calcRealMillisecondOfProgramTime(program.getProgramPlayingTime());

					if(currentSystemTime >= programTime){
						if (program.getTitle() != null && !program.getTitle().isEmpty()) {
							resultProgamTitle = program.getTitle();
						}
					} else {
						break;
					}
				}
				return resultProgamTitle;
			} else {
				// With no cached programs for the channel, the title is empty.
				return "";
			}
		} else if (m_diplayInfo.viewType == 2) {
			long startTime = m_start_id * 300;

			Map<String, List<Program>> datePrograms = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid());
			// In viewType 2 the list comes from the date-keyed cache, picked by the programDate in
			// the play mode.
			List<Program> programs = datePrograms.get(m_diplayInfo.programDate);
			if (programs != null && programs.size() > 0) {
				int lastIndex = programs.size()-1;
				String resultProgamTitle = programs.get(lastIndex).getTitle();
				for(int i=lastIndex; i>=0; i--)
				{
					Program program = programs.get(i);
					long programTime = BusinessUtil.calcRealMillisecondOfProgramTime(program.getProgramPlayingTime());
					if(startTime >= programTime){
						if (program.getTitle() != null && !program.getTitle().isEmpty()) {
							resultProgamTitle = program.getTitle();
						}
					} else {
						break;
					}
				}
				return resultProgamTitle;
			}
		}
		return "";
	}

	private void setControlComponents() {
		// The info bar shows the channel name in brackets followed by the current program title,
		// truncated at the end to one line.
		infoTextView.setText("【" + m_currChannel.getChannelName() + "】" + this.getCurrentChannelProgramTitle());
		infoTextView.setSingleLine();
		infoTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		lockButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the lock also restarts the auto-hide countdown, so the controls stay up
				// for a full 10 s after the tap.
				if (!m_isLocked) {
					lockScreen(true);
					renewAutoHideControlViewTask();
				} else {
					lockScreen(false);
					renewAutoHideControlViewTask();
				}
			}
		});

		snapshotButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getBitmap copies the current frame into a new bitmap; when it returns null, the
				// overlay still opens with the previous image.
				m_snapshotBitmap = playerTextureView.getBitmap();
				if(m_snapshotBitmap != null){
					snapshotImage.setImageBitmap(m_snapshotBitmap);
				}
				showSnapshotLayout(true);
				showControlView(false);
			}
		});

		// In viewType 1 the pause button shows the disabled icon with no click action, and the
		// seek bar takes no input.
		if (m_diplayInfo.viewType == 1) {
			pauseButton.setImageResource(R.mipmap.player_pause_disable_btn);
			pauseButton.setOnClickListener(null);

			playingSeekBar.setOnSeekBarChangeListener(null);
			playingSeekBar.setClickable(false);
			playingSeekBar.setEnabled(false);
			playingSeekBar.setSelected(false);
			playingSeekBar.setFocusable(false);
		} else if (m_diplayInfo.viewType == 2) {
			pauseButton.setImageResource(R.mipmap.player_pause_btn);
			pauseButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pausePlaying();
					renewAutoHideControlViewTask();
				}
			});

			// Only viewType 2 registers this view as the seek-bar listener, which is what makes
			// dragging seek.
			playingSeekBar.setOnSeekBarChangeListener(this);
			playingSeekBar.setClickable(true);
			playingSeekBar.setEnabled(true);
			playingSeekBar.setSelected(true);
			playingSeekBar.setFocusable(true);
		}

		programButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening a list hides the controls and cancels their auto-hide; a single tap
				// closes the list and brings the controls back.
				showPrograms(true);
				showControlView(false);
			}
		});

		channelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChannels(true);
				showControlView(false);
			}
		});

		screenSizeMinButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons map to sizes min=3, original=0, max=1 and full=2.
				changePlayerSize(3);
			}
		});

		screenSizeOriginalButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePlayerSize(0);
			}
		});

		screenSizeMaxButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePlayerSize(1);
			}
		});

		screenSizeFullButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePlayerSize(2);
			}
		});
	}

	/**
	 * Moves between sizes 0, 1 and 2. A request for the current size, or for size 3, matches no
	 * branch and changes nothing.
	 */
	private void changePlayerSize(int toSize) {
		if (m_screenSize == 0) {
			if (toSize == 1) {
				maxSize();
			} else if (toSize == 2) {
				fullSize();
			}
		} else if (m_screenSize == 1) {
			if (toSize == 0) {
				originalSize();
			} else if (toSize == 2) {
				fullSize();
			}
		} else if (m_screenSize == 2) {
			if (toSize == 0) {
				originalSize();
			} else if (toSize == 1) {
				maxSize();
			}
		}
	}

	/**
	 * Public so the host can read the pre-enlargement size. It is set by the post in init and
	 * again whenever maxSize or fullSize leaves size 0.
	 */
	public int originalWidth;

	public int originalHeight;

	private void originalSize() {
		if (m_screenSize == 0) {
			return;
		}

		// The listener's "before" call fires even when the method then returns early.
		mListener.origalSizeBefore();

		if (m_screenSize == 3) {
			return;
		}

		if (m_screenSize == 1 || m_screenSize == 2) {
			// This cast requires the view's parent to be a LinearLayout; the same holds in maxSize
			// and fullSize.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)PreviewPlayer.this.getLayoutParams();
			params.width = originalWidth;
			params.height = originalHeight;
			PreviewPlayer.this.setLayoutParams(params);
		}

		adapterToVideoSize();

		screenSizeMinButton.setVisibility(View.GONE);
		screenSizeOriginalButton.setVisibility(View.GONE);
		screenSizeMaxButton.setVisibility(View.VISIBLE);
		screenSizeFullButton.setVisibility(View.GONE);
		// From size 0 only the max button stays visible, so full size is reached through max size.
		m_screenSize = 0;

		mListener.origalSizeAfter();
	}

	private void maxSize() {
		if (m_screenSize == 1) {
			return;
		}

		mListener.maxSizeBefore();

		if (m_screenSize == 3) {
			return;
		}

		if (m_screenSize == 0) {
			if (m_screenSize == 0) {
				originalWidth = this.getWidth();
				originalHeight = this.getHeight();
			}

			// On tablets the height also includes the navigation bar height, so the player fills
			// the area under the bar.
			if (GlobalVariable.g_isPad) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) PreviewPlayer.this.getLayoutParams();
				params.width = GlobalVariable.g_screenWidth;
				params.height = GlobalVariable.g_screenHeight + CommonUtil.getNavigationBarHeight(m_parentActivity);
				PreviewPlayer.this.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)PreviewPlayer.this.getLayoutParams();
				params.width = GlobalVariable.g_screenWidth;
				params.height = GlobalVariable.g_screenHeight;
				PreviewPlayer.this.setLayoutParams(params);
			}
		}

		adapterToVideoSize();
		screenSizeMinButton.setVisibility(View.GONE);
		screenSizeOriginalButton.setVisibility(View.VISIBLE);
		screenSizeMaxButton.setVisibility(View.GONE);
		screenSizeFullButton.setVisibility(View.VISIBLE);
		// From max size the original and full buttons are offered.
		m_screenSize = 1;

		mListener.maxSizeAfter();
	}

	private void fullSize() {
		if (m_screenSize == 2) {
			return;
		}

		mListener.fullSizeBefore();

		if (m_screenSize == 0) {
			if (m_screenSize == 0) {
				originalWidth = PreviewPlayer.this.getWidth();
				originalHeight = PreviewPlayer.this.getHeight();
			}

			if (GlobalVariable.g_isPad) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) PreviewPlayer.this.getLayoutParams();
				params.width = GlobalVariable.g_screenWidth;
				params.height = GlobalVariable.g_screenHeight + CommonUtil.getNavigationBarHeight(m_parentActivity);
				PreviewPlayer.this.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)PreviewPlayer.this.getLayoutParams();
				params.width = GlobalVariable.g_screenWidth;
				params.height = GlobalVariable.g_screenHeight;
				PreviewPlayer.this.setLayoutParams(params);
			}
		} else if (m_screenSize == 1) {
			// keep the current height, only stretch the width to the screen
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerTextureView.getLayoutParams();
			// Only the texture changes here, and its width becomes the screen width reported by
			// CommonUtil.getScreenSize.
			params.width = CommonUtil.getScreenSize(m_parentActivity).x;
			playerTextureView.setLayoutParams(params);
		}

		screenSizeMinButton.setVisibility(View.GONE);
		screenSizeOriginalButton.setVisibility(View.VISIBLE);
		screenSizeMaxButton.setVisibility(View.VISIBLE);
		screenSizeFullButton.setVisibility(View.GONE);
		// From full size the original and max buttons are offered.
		m_screenSize = 2;

		mListener.fullSizeAfter();
	}

	/**
	 * Updates the two labels at the ends of the seek bar. viewType 1 shows the current hour and
	 * the next one; viewType 2 shows an hour window that either starts from m_start_id or moves
	 * forward as playback passes its end.
	 */
	private void refreshControlBar(boolean isFirst) {

		if (m_diplayInfo != null) {

			if (m_diplayInfo.viewType == 1){

				Calendar cal = Calendar.getInstance();
				// 当前日期
				String time1 = DateTimeUtil.getStringDate(cal.getTime(), "HH", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN )+":00";
				// Calendar is lenient, so adding an hour rolls over: at 14:20 the labels read
				// 14:00 and 15:00, and at 23:20 they read 23:00 and 00:00.
				cal.set(Calendar.HOUR, cal.get(Calendar.HOUR)+1);
				String time2 = DateTimeUtil.getStringDate(cal.getTime(), "HH", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN )+":00";

				displayFromTimeTextView.setText(time1);
				displayToTimeTextView.setText(time2);
			} else if (m_diplayInfo.viewType == 2) {
				if (isFirst) {
					long gap = DISPLAYED_PERIOD / 1000;
					long startTime = m_start_id * 300;
					// Floors the start to the hour. Example: m_start_id 20,000 gives 6,000,000 ms;
					// minus 6,000,000 % 3,600,000 = 2,400,000, that is 3,600,000 ms, so the window
					// starts at 3600 s.
					this.displayedFromTimeSeconds = (startTime - (startTime % DISPLAYED_PERIOD)) / 1000;

					displayFromTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds));
					displayToTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds + gap));
				} else {
					long currPlayTime = DateTimeUtil.convertStringToTime(m_time, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault());
					// When the reported play time reaches the window's end, the window moves
					// forward by exactly one hour; with a start of 3600 s, a time of 7,200,000 ms
					// moves it to 7200 s. m_time is parsed in the default zone here.
					if (displayedFromTimeSeconds * 1000 + DISPLAYED_PERIOD <= currPlayTime) {
						long gap = DISPLAYED_PERIOD / 1000;
						this.displayedFromTimeSeconds += gap;
						displayFromTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds));
						displayToTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds + gap));
					}
				}
			}
		}
	}

	/**
	 * Fills the date list with the cached dates in descending string order, selects the adapter's
	 * default date, and loads that date's programs.
	 */
	private void setPrograms() {
		Map<String, List<Program>> datePrograms = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid());

		String[] dates = new String[ datePrograms.size() ];
		dates = datePrograms.keySet().toArray(dates);
		Arrays.sort(dates, Collections.reverseOrder());

		final PlayerProgramsDateAdapter dateAdapter = new PlayerProgramsDateAdapter(dates);
		dateListView.setAdapter(dateAdapter);

		int position = dateAdapter.getDefaultSelection();

		dateListView.setSelected(true);
		dateListView.setSelection( position );
		dateAdapter.setIconPosition(position);
		dateAdapter.setCurrentItem(position);
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PlayerProgramsDateAdapter adapter = (PlayerProgramsDateAdapter) parent.getAdapter();

				adapter.setCurrentItem(position);
				adapter.notifyDataSetChanged();

				String date = adapter.getItem(position);
				initProgramList(date);
			}
		});
		dateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The default selection is used as an index into the same sorted array that backs the
		// adapter.
		final String date = dates[position];
		initProgramList(date);
	}

	private void initProgramList(String date) {
		Map<String, List<Program>> datePrograms = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid());
		List<Program> programs = datePrograms.get(date);

		PlayerProgramsProgramAdapter programAdapter = new PlayerProgramsProgramAdapter(date, programs);

		programListView.setAdapter(programAdapter);

		// A negative position means the adapter found no program playing now, and the list keeps
		// its scroll position.
		int livingProgramPosition = programAdapter.getLivingProgramPosition();
		if (livingProgramPosition >= 0) {
			programListView.setSelection(livingProgramPosition);
		}

		programListView.setSelected(false);
		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click hides the list; nothing else follows, whether or not the comparison
				// below matches.
				showPrograms(false);

				if (m_diplayInfo.channelGroupID == m_selected_channel_group_item
						&& m_diplayInfo.channelItemID == position
						&& m_selected_channel_item == position) {
					return;
				}
			}
		});
		programListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Builds the group list from the global group names, selects group 0, and fills the channel
	 * list from that group.
	 */
	private void setChannels() {
		String[] gnames = new String[GlobalVariable.g_userChannelGroupNameList.size()];
		gnames = GlobalVariable.g_userChannelGroupNameList.toArray(gnames);

		final PlayerChannelsGroupAdapter groupAdapter = new PlayerChannelsGroupAdapter(gnames);
		groupListView.setAdapter(groupAdapter);

		int group_position = 0;
		groupListView.setSelected(true);
		groupListView.setSelection(group_position);
		groupAdapter.setIconPosition(group_position);
		groupAdapter.setCurrentItem(group_position);

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the group already selected does nothing, so the channel list is not
				// rebuilt.
				if (m_selected_channel_group_item == position) {
					return;
				}

				m_selected_channel_group_item = position;

				PlayerChannelsGroupAdapter adapter = (PlayerChannelsGroupAdapter) parent.getAdapter();
				adapter.setCurrentItem(position);
				adapter.notifyDataSetChanged();

				initChannelList(position);
			}
		});
		groupListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selection by keys or D-pad also updates the group index, which a later channel
				// click uses.
				m_selected_channel_group_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		initChannelList(group_position);
	}

	private void initChannelList(int group_position) {

		// The group position indexes the global per-group channel lists, which are kept in the
		// same order as the group names.
		List<Channel> channelslist = GlobalVariable.g_userChannelListByGroup.get(group_position);
		PlayerChannelsChannelAdapter channelAdapter = new PlayerChannelsChannelAdapter(channelslist);
		channelListView.setAdapter(channelAdapter);

		channelListView.setSelected(false);
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChannels(false);
				m_selected_channel_item = position;
				// The channel is taken from the global list using the current group and row. Then
				// 418 records it as last watched and stops with reason 6, which destroys this
				// player and hands the channel over to the live player.
				m_currChannel = GlobalVariable.g_userChannelListByGroup.get(m_selected_channel_group_item).get(m_selected_channel_item);
				Message msg = new Message();
				msg.what = ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER;
				handler.sendMessage(msg);
			}
		});
		channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the row index current for selection by keys or D-pad, as the group list
				// does.
				m_selected_channel_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setSnapShotComponents(){
		cancelSnapshotButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSnapshot();
			}
		});
		saveSnapshotButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSnapshot();
			}
		});
	}

	private void cancelSnapshot(){
		showSnapshotLayout(false);
		showControlView(true);

		if(m_snapshotBitmap != null){
			// Recycling frees the bitmap's pixel memory straight away, and the field is cleared so
			// the bitmap is not used again.
			m_snapshotBitmap.recycle();
			m_snapshotBitmap = null;
		}
	}

	/**
	 * Returns what BusinessUtil.saveSnapShot reports. With no bitmap, the overlay is closed
	 * without bringing the controls back, and false is returned.
	 */
	private boolean saveSnapshot(){
		if(m_snapshotBitmap != null){
			boolean result = BusinessUtil.saveSnapShot(m_snapshotBitmap);
			showSnapshotLayout(false);
			showControlView(true);

			if(m_snapshotBitmap != null){
				m_snapshotBitmap.recycle();
				m_snapshotBitmap = null;
			}
			return result;
		}else{
			showSnapshotLayout(false);
			return false;
		}
	}

	private void showMediaErrorDialog(String str) {
		// The dialog cannot be cancelled, so its OK button is the only way out; OK requests a stop
		// with reason FINISH.
		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVariable.g_currentRunningActivity);
		builder.setTitle(m_parentActivity.getString(R.string.warning));
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setPositiveButton(m_parentActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_stop_reason = ConstantSetting.STOP_REASON_FINISH;
				previewPlayer_stop();
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * On one specific build product the codes pass unchanged; on all others, zoom in becomes media
	 * previous and zoom out becomes media next.
	 */
	private int mappingKeyCodeForSpecialDevices(int keyCode) {
		if (Build.PRODUCT.equals("f16ref")) {
			return keyCode;
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_ZOOM_IN: return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
				case KeyEvent.KEYCODE_ZOOM_OUT: return KeyEvent.KEYCODE_MEDIA_NEXT;
				default: return keyCode;
			}
		}
	}

	/**
	 * Runs on the scan timer's thread every 100 ms; anything it produces must return through the
	 * torrentEvent_ methods, which post to the handler.
	 */
	private void getNdkInfo() {
		if (m_torrent != null) {
			m_torrent.intervalProcess();
		}
	}

	private void upnpDiscovery() {
		// Discovery runs on its own thread to keep network work off the handler thread, and only a
		// successful result posts the port-mapping event back.
		new Thread() {
			@Override
			public void run() {
				boolean result = UpnpUtil.discover();
				if (result) {
					Message msg = new Message();
					msg.what = ConstantSetting.EVENT_UPNP_SILENTLY_ADDPORTMAPPING;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void upnpAddPortMapping() {
		// Maps the same external and internal port for both TCP and UDP. Without a known gateway
		// it asks for discovery, which comes back here on success.
		if (GlobalVariable.g_upnpInternetGatewayDevice != null) {
			UpnpUtil.addPortMapping(m_upnp_port, m_upnp_port, m_upnp_ip, "TCP");
			UpnpUtil.addPortMapping(m_upnp_port, m_upnp_port, m_upnp_ip, "UDP");
		} else {
			Message msg = new Message();
			msg.what = ConstantSetting.EVENT_UPNP_SILENTLY_DISCOVER;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The event code becomes msg.what unchanged, so it must equal one of the handler's cases; its
	 * one parameter travels under "data".
	 */
	public void torrentEvent_onNotify(int event, int para) {
		Message msg = new Message();
		msg.what = event;

		Bundle bundle = new Bundle();
		bundle.putInt("data", para);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * May be called from any thread; the values reach ndkEvent_SetStatus on the handler thread
	 * through EVENT_NDK_SETSTATUS.
	 */
	public void torrentEvent_onSetStatus(String time, int pos, int exec) {
		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_NDK_SETSTATUS;

		Bundle bundle = new Bundle();
		bundle.putString("time", time);
		bundle.putInt("pos", pos);
		bundle.putInt("exec", exec);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void torrentEvent_onBufferingBit(String buffering_bit, int pos) {
		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_NDK_BUFFERINGBIT;

		Bundle vars = new Bundle();
		vars.putString("buffering", buffering_bit);
		vars.putInt("pos", pos);
		msg.setData(vars);
		handler.sendMessage(msg);
	}

	/**
	 * port2 is carried in the bundle, but the handler reads only ip_str and port1.
	 */
	public void torrentEvent_onUPNP(String ip_str, int port1, int port2) {
		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_NDK_UPNP;

		Bundle info = new Bundle();
		info.putString("ip_str", ip_str);
		info.putInt("port1", port1);
		info.putInt("port2", port2);
		msg.setData(info);
		handler.sendMessage(msg);
	}

	public void torrentEvent_onPeerBps(int download_bps, int upload_bps) {
		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_NDK_PEERBPS;

		Bundle vars = new Bundle();
		vars.putInt("downloadbps", download_bps);
		// The upload rate is sent as a String, and the handler parses it back with
		// Integer.valueOf.
		vars.putString("uploadbps", String.valueOf(upload_bps));
		msg.setData(vars);
		handler.sendMessage(msg);
	}

	private void setTexture(){
		// The surface listener is registered only here. If the surface already exists it is
		// attached now; otherwise onSurfaceTextureAvailable attaches it and prepares the player.
		this.playerTextureView.setSurfaceTextureListener(this);
		this.playerTextureView.setVisibility(View.VISIBLE);
		if(this.playerTextureView != null && this.isSurfaceTextureAvailable){
			Surface surface = new Surface(this.playerTextureView.getSurfaceTexture());
			mediaPlayer.setSurface(surface);

			mediaPlayerOperation_setDataSource();
			mediaPlayerOperation_prepareAsync();
		}
	}

	/**
	 * Starts a session: hands the activity to m_torrent as controller, starts the 100 ms scan and
	 * the 1 s status ticks, builds the screen and its controls, and asks m_torrent to start before
	 * fetching the program guide.
	 */
	private void startPlaying() {
		m_torrent.setController(m_parentActivity);

		// Any earlier task is cancelled and a new one is made, because a TimerTask can be
		// scheduled only once.
		if (m_ndkScanTask != null) {
			m_ndkScanTask.cancel();
		}
		m_ndkScanTask = new NdkScanTask();
		m_ndkScanTimer.schedule(m_ndkScanTask, 0, 100);

        restartFlag = true;
		setView();
		setChannels();
		setControlComponents();
		setSnapShotComponents();

		if (m_setStatusTask != null) {
			m_setStatusTask.cancel();
		}
		m_setStatusTask = new AutoSetStatusTask();
		m_secondlyScanTimer.schedule(m_setStatusTask, 0, 1000);

		try {
			// Both a missing property and a non-numeric one throw NumberFormatException here, so
			// either case falls back to 60.
			m_cfg_i_ab_size = Integer.valueOf(GlobalVariable.getGarlaVelProperty("cfg_i_ab_size"));
		} catch (NumberFormatException e) {
			m_cfg_i_ab_size = 60;
		}

		// The watch start time is recorded just before the start request.
		m_watched_start_time = System.currentTimeMillis();
        previewPlayer_start();

		fetchPrograms();
    }

	private void pausePlaying() {
		// Toggles between paused and playing; the button shows play while paused and pause while
		// playing. In any other status the click does nothing.
		if (m_status == 4) {
			pauseButton.setImageResource(R.mipmap.player_pause_btn);
			previewPlayer_play();
		} else if (m_status == 2) {
			pauseButton.setImageResource(R.mipmap.player_play_btn);
			previewPlayer_pause();
		}
	}

	/**
	 * The activity is set as controller again, so the stop notification reaches this view, and
	 * ndkEvent_Stop then clears and starts with the new data.
	 */
	private void restartPlaying() {
		m_torrent.setController(m_parentActivity);

		m_stop_reason = ConstantSetting.STOP_REASON_RESTART;
		previewPlayer_stop();
	}

	private void finishPlaying() {
		// The null check allows exit() to be called before start() ever set m_torrent.
		if (m_torrent != null) {
			m_torrent.setController(m_parentActivity);
		}

		m_stop_reason = ConstantSetting.STOP_REASON_FINISH;
		previewPlayer_stop();
	}

	public void fetchPrograms(){
		fetchPrograms(false);
	}

	/**
	 * Uses the cached guide when it already holds both boundary dates; otherwise a worker thread
	 * waits for the channel's download flag and posts EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS once it
	 * is set.
	 */
	public void fetchPrograms(final boolean forceRefresh){

		String[] dates = null;
		if( GlobalVariable.g_programMapCacheMap.get( m_currChannel.getHashid() ) != null ){

			dates = new String[ GlobalVariable.g_programMapCacheMap.get( m_currChannel.getHashid() ).size() ];
			dates = GlobalVariable.g_programMapCacheMap.get( m_currChannel.getHashid() ).keySet().toArray(dates);
			Arrays.sort(dates);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date serverDate = BusinessUtil.getServerDate();
			// the cache is complete when it reaches from 27 days before to 2 days after the server date
			Date before27Days = new Date(serverDate.getTime() - 2332800000l);
			Date after2Days = new Date(serverDate.getTime() + 172800000l);

			String before27DaysDate = sdf.format( before27Days );
			String after2DaysDate = sdf.format( after2Days );

			boolean result1 = false;
			boolean resutl2 = false;

			for (String date : dates) {

				// Only the two exact boundary date strings are looked for; dates between them are
				// not checked.
				if (before27DaysDate.equals(date)) {
					result1 = true;
					continue;
				}

				if (after2DaysDate.equals(date)) {
					resutl2 = true;
					continue;
				}
			}

			if (result1 && resutl2) {
				setPrograms();
				return;
			}
		}
		new Thread(){
			public void run(){

				// With forceRefresh the flag is checked once; otherwise it is polled up to 10
				// times at 500 ms, about 5 s in all. When the flag is still false, nothing is
				// posted.
				if(forceRefresh){
					if(GlobalVariable.g_userChanelProgramDownloadFlagMap.get(m_currChannel.getHashid())){
						Message msg = new Message();
						msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS;
						handler.sendMessage(msg);
					}
				}else{
					int count = 0;
					while( ! GlobalVariable.g_userChanelProgramDownloadFlagMap.get( m_currChannel.getHashid() ) && count < 10){
						++count;
						try{
							Thread.sleep(500);
						}catch(InterruptedException e){
							Log.e(TAG, e.getMessage());
						}
					}
					if(GlobalVariable.g_userChanelProgramDownloadFlagMap.get(m_currChannel.getHashid())){
						Message msg = new Message();
						msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS;
						handler.sendMessage(msg);
					}
				}
            }
		}.start();
	}

	/**
	 * Opens the live player for the current channel. The controller is taken off m_torrent first,
	 * and the play mode switches to viewType 1 with startPid 0, keeping the group and row chosen
	 * in the lists.
	 */
	public void gotoLivePlayerActivity() {
		Intent intent = new Intent(m_parentActivity, LivePlayerActivity.class);
		intent.putExtra("torrent", this.m_torrent);

		if (m_torrent != null) {
			m_torrent.setController(null);
		}

		intent.putExtra("torrent", m_torrent);
		intent.putExtra("channel", m_currChannel);

		m_diplayInfo.channelGroupID = m_selected_channel_group_item;
		m_diplayInfo.channelItemID = m_selected_channel_item;
		m_diplayInfo.viewType = 1;
		m_diplayInfo.startPid = 0;
		intent.putExtra("data", m_diplayInfo);
		m_parentActivity.startActivity(intent);
	}

	/**
	 * Requires a valid user state, then opens the VOD player at the selected program's from-id
	 * with viewType 2 and finishes this activity.
	 */
	private void gotoVodPlayerActivity() {
		if (!BusinessUtil.checkUserState(handler))
			return;

		Intent intent = new Intent(m_parentActivity, VodPlayerActivity.class);
		intent.putExtra("torrent", this.m_torrent);

		if(m_torrent != null) {
			m_torrent.setController(null);
		}

		intent.putExtra("torrent", m_torrent);
		intent.putExtra("channel", m_currChannel);

		m_diplayInfo.programDate = m_selected_program_date;
		m_diplayInfo.programItemID = m_selected_program_item;
		m_diplayInfo.viewType = 2;
		m_diplayInfo.startPid = m_selected_program.getFromId();
		intent.putExtra("data", m_diplayInfo);
		m_parentActivity.startActivity(intent);
		m_parentActivity.finish();
	}

	/**
	 * After the user-state check, switches to the program's channel through the same path a
	 * channel click takes.
	 */
	public void switchToAppointment(int dateItem, int programItem, Program program) {
		if (!BusinessUtil.checkUserState(handler))
			return;

		m_currChannel = program.getChannel();
		Message msg = new Message();
		msg.what = ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER;
		handler.sendMessage(msg);
	}

	public void refreshProgramList(){

		// The program adapter must already be in place, so this relies on setPrograms having run.
		PlayerProgramsProgramAdapter adapter = (PlayerProgramsProgramAdapter) programListView.getAdapter();
		adapter.notifyDataSetChanged();
	}


	public Channel getCurrentChannel() {
		return m_currChannel;
	}

	/**
	 * Each renewal schedules a new task 10 s ahead, because a cancelled TimerTask cannot be
	 * scheduled again.
	 */
	private void renewAutoHideControlViewTask() {
		if (m_autoHideControlViewTask != null) {
			m_autoHideControlViewTask.cancel();
		}
		m_autoHideControlViewTask = new AutoHideControlViewTask();
		m_autoHideTimer.schedule(m_autoHideControlViewTask, DELAY_TIME_HIDECONTROLBAR);
	}

	private void cancelAutoHideControlViewTask() {
		if (m_autoHideControlViewTask != null) {
			m_autoHideControlViewTask.cancel();
		}
	}

	public boolean isOperable() {
		// Touch input is accepted only in these statuses; 0, 1, 5 and the initial 6 are excluded.
		return m_status == 2 || m_status == 3 || m_status == 4 || m_status == 7 || m_status == 8 || m_status == 9;
	}

	/**
	 * The timer tasks run on Timer threads and touch no views; each posts to the handler or calls
	 * a non-view method.
	 */
	private class AutoHideControlViewTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = ConstantSetting.EVENT_HIDE_CONTROL_VIEW;
			handler.sendMessage(msg);
		}

	}

	private class NdkScanTask extends TimerTask {
		@Override
		public void run() {
			getNdkInfo();
		}
	}

	private class AutoHideBufferStatusBarTask extends TimerTask {

		@Override
		public void run() {
			// The flag is cleared on the timer thread before the hide message is posted, so
			// buffering-bit colouring starts again from the next update.
			m_autoHidingBufferStatusBar = false;
			Message msg = new Message();
			msg.what = 403;
			handler.sendMessage(msg);
		}

	}

	private class AutoSetStatusTask extends TimerTask {
		@Override
		public void run() {
			if(m_diplayInfo == null)
				return;

			// Only viewType 1 gets clock-driven status. The bar position is the minute as a share
			// of the hour: minute 45 gives 45*100/60 = 75.
			if (m_diplayInfo.viewType == 1) {
				Message msg = new Message();
				msg.what = ConstantSetting.EVENT_SET_STATUS;

				Calendar cal = Calendar.getInstance();
				String timeString = DateTimeUtil.getStringDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
				int mm = Integer.parseInt(DateTimeUtil.getStringDate(cal.getTime(), "mm", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN));
				int m = mm * 100 / 60;

				Bundle info = new Bundle();
				info.putString("time", timeString);
				info.putInt("pos", m);
				info.putInt("exec", 0);
				msg.setData(info);
				handler.sendMessage(msg);
			}
		}
	}

	private class PreviewPlayerGestureListener extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true for the down event makes onTouchEvent consume it, so this view keeps
			// getting the scroll events that follow.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {

		}

		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {

			// While the screen is locked, slides change neither volume nor brightness.
			if (m_isLocked) {
				return false;
			}

			if (event1 == null || event2 == null) {
				return true;
			}

			float mOldX = event1.getX(), mOldY = event1.getY();
			int y = (int) event2.getRawY();

			int windowWidth = 0;
			int windowHeight = 0;
			// At original size the saved dimensions are used; at max or full size the screen size
			// is used. Any other size leaves 0.
			if (m_screenSize == 0) {
				windowWidth = originalWidth;
				windowHeight = originalHeight;
			} else if(m_screenSize == 1 || m_screenSize == 2) {
				Point point = CommonUtil.getScreenSize(m_parentActivity);
				windowWidth = point.x;
				windowHeight = point.y;
			}

			// right third adjusts the volume, left third the brightness
			if (mOldX > windowWidth * 2.0 / 3) {
				// Example: window height 1000 and a finger moving from y=800 to y=500 give
				// (800-500)/1000 = 0.3, so upward slides raise the value; touches in the middle
				// third do nothing.
				onVolumeSlide((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 3.0) {
				onBrightnessSlide((mOldY - y) / windowHeight);
			}

			return super.onScroll(event1, event2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent event) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {

			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// Taps are ignored while the snapshot is shown and before the first start. An open
			// list is closed and the controls shown; otherwise the controls are toggled.
			if (!m_isSnapshotVisible) {
				if (restartFlag) {
					if(m_isChannelsVisible){
						showChannels(false);
						showControlView(true);
					}else if(m_isProgramsVisible){
						showPrograms(false);
						showControlView(true);
					}else{
						if(!m_isControlLayoutVisible){
							showControlView(true);
						}else{
							showControlView(false);
						}
					}
				}
			}
			return false;
		}

	}

	//public function
	public void start(Activity activity, torrent torrent, Channel channel, PlayMode displayState) {
		// The first call goes straight to startPlaying; once restartFlag is set, later calls stop
		// with reason RESTART and let ndkEvent_Stop clear the player and start with the new data.
		initData(activity, torrent, channel, displayState);

		if (restartFlag) {
			restartPlaying();
		} else {
			startPlaying();
		}
	}

	public void pause() {
		// Unlike pausePlaying, this only pauses; from any status but 2 it does nothing.
		if (m_status == 2) {
			pauseButton.setImageResource(R.mipmap.player_play_btn);
			previewPlayer_pause();
		}
	}

	public void play() {
		// Resumes only from the paused status 4 and shows the pause icon again.
		if (m_status == 4) {
			pauseButton.setImageResource(R.mipmap.player_pause_btn);
			previewPlayer_play();
		}
	}

	public void exit() {
		// Requests a stop with reason FINISH; the player is destroyed when the stop notification
		// arrives.
		finishPlaying();
	}

	//public member
	public void setListener(PreviewPlayerListener listener) {
		this.mListener = listener;
	}

	public int getViewType() {
		// Returns 0 when there is no play mode, a value neither viewType branch uses.
		if (m_diplayInfo == null)
			return 0;

		return m_diplayInfo.viewType;
	}

	public int getStatus() {
		return m_status;
	}

	public int getOrigalWidth() {
		return originalWidth;
	}

	public int getOrigalHeight() {
		return originalHeight;
	}

	/**
	 * Sizes the texture to 960:540 from the player's height, capped at its width. Example: height
	 * 720 gives 720*960/540 = 1280, which a 1080-wide player cuts to 1080. A width of 0 or below
	 * in the layout params, as with MATCH_PARENT, makes it use the measured size.
	 */
	private void adapterToVideoSize() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerTextureView.getLayoutParams();

		int screenWidth = this.getLayoutParams().width;
		int screenHeight = this.getLayoutParams().height;
		if (screenWidth <= 0) {
			screenWidth = this.getWidth();
			screenHeight = this.getHeight();
		}

		int videoWidth = 960;
		int videoHeight = 540;

		params.width = (int) ((float)screenHeight * videoWidth / videoHeight);

		if (params.width > screenWidth) {
			params.width = screenWidth;
		}

		playerTextureView.setLayoutParams(params);
	}

	public void gotoBackground() {
		// The status is saved before leaving. viewType 1 mutes a playing stream, and viewType 2
		// pauses.
		GlobalVariable.setIntConfig("player_status", getStatus());
		if (getViewType() == 1) {
			if (m_status == 2) {
				mediaPlayerOperation_mute();
			}
		} else if (getViewType() == 2) {
			pause();
		}
	}

	public void returnForeground(){
		// The saved status decides whether to unmute or resume; only the viewType 2 branch removes
		// the saved value afterwards.
		if (getViewType() == 1) {
			if (GlobalVariable.getIntConfig("player_status") == 2) {
				mediaPlayerOperation_unmute();
			}
		} else if (getViewType() == 2) {
			if (GlobalVariable.getIntConfig("player_status") == 2) {
				play();
			}
			GlobalVariable.removeConfig("player_status");
		}
	}

}
