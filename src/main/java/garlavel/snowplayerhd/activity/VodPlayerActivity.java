/*
 * Plays a channel's recorded stream in a full-screen TextureView, with overlay controls, gesture
 * volume and brightness, snapshots, and program and channel lists. A native torrent object drives
 * playback: its callbacks are wrapped as Messages and handled by handler on the main thread, which
 * routes them to the ndkEvent_ methods. Those move m_status through the playback flow, while
 * m_state mirrors the MediaPlayer lifecycle so each mediaPlayerOperation_ call runs only in a
 * matching state. Stopping is asynchronous: m_stopReason is set before vodPlayer_stop, and the
 * later stop event reads it to seek, restart, switch to live or finish.
 */
package garlavel.snowplayerhd.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.adapter.PlayerChannelsChannelAdapter;
import garlavel.snowplayerhd.adapter.PlayerChannelsGroupAdapter;
import garlavel.snowplayerhd.adapter.PlayerProgramsDateAdapter;
import garlavel.snowplayerhd.adapter.PlayerProgramsProgramAdapter;
import garlavel.snowplayerhd.customwidget.BufferingStatusBar;
import garlavel.snowplayerhd.customwidget.GrestureProgressBar;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.ChunkFile;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CalendarReminderUtil;
import garlavel.snowplayerhd.util.CommonUtil;
import garlavel.snowplayerhd.util.DateTimeUtil;
import garlavel.snowplayerhd.util.UpnpUtil;

/**
 * One instance receives every player, surface and drag event: ndkEvent_Start registers it on the
 * MediaPlayer, setTexture registers it on the TextureView, and setControlComponents registers it
 * on the seek bar.
 */
public class VodPlayerActivity extends Activity implements 
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnErrorListener, 
		MediaPlayer.OnInfoListener, 
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnTimedTextListener, 
		MediaPlayer.OnVideoSizeChangedListener,
		TextureView.SurfaceTextureListener, 
		SeekBar.OnSeekBarChangeListener {
	
	private static final String TAG = VodPlayerActivity.class.getName();
	
	/**
	 * Width of the seek bar's time window, 3,600,000 ms; progress 100 maps to
	 * displayedFromTimeSeconds plus this period, and refreshControlBar moves the window forward in
	 * steps of this size.
	 */
	private static final long DISPLAYED_PERIOD = 1 * 60 * 60 * 1000L;
	/**
	 * Delay before AutoHideControlViewTask hides the controls; each call to
	 * renewAutoHideControlViewTask restarts the 10,000 ms count.
	 */
	private static final long DELAY_TIME_HIDECONTROLBAR = 10 * 1000L;
	/**
	 * Grace period after onPrepared during which ndkEvent_BufferingBit leaves the playing buffer
	 * bar's color and visibility alone; AutoHideBufferStatusBarTask ends it.
	 */
	private static final long DELAY_TIME_HIDEBUFFERSTATUSBAR = 10 * 1000L;
	
	/**
	 * Taken from the intent extra "torrent"; startPlaying registers this activity as its
	 * controller, and the controller is cleared before handing the torrent to another activity.
	 */
	private torrent m_Torrent = null;
	private Channel m_currChannel = null;
	/**
	 * Intent extra "data"; supplies startPid, viewType and programDate, and is edited and
	 * forwarded when restarting on another program or switching to the live player.
	 */
	private PlayMode m_diplayInfo = null;
	
	/**
	 * Playback flow value. Values the code sets: 0 start requested, 1 player created, 2 playing, 4
	 * paused, 5 stop requested, 9 user dragging the seek bar; 3, 7 and 8 are also tested. Each
	 * change first copies the old value into m_lastStatus.
	 */
	private int m_status = 6;
	private int m_lastStatus = 6;
	/**
	 * MediaPlayer lifecycle code: -1 released, 0 after onError, 1 idle, 2 data source set, 4
	 * preparing, 8 prepared, 16 started, 32 paused, 64 stopped, 128 set by onCompletion. The
	 * mediaPlayerOperation_ methods test it before calling the player.
	 */
	private int m_state = 1;
	/**
	 * Read by ndkEvent_Stop once the torrent reports a stop, to pick what follows; onPrepared
	 * resets it to NONE when playback begins.
	 */
	private int m_stopReason = ConstantSetting.STOP_REASON_NONE;

	/**
	 * Receives the previous m_start_id when a seek replaces it.
	 */
	private long m_watched_sid = 0;
	/**
	 * Start position id sent to the torrent; multiplying by 300 gives epoch milliseconds, and a
	 * seek divides a millisecond time by 300 to get a new id.
	 */
	private long m_start_id = 0;
	/**
	 * Wall-clock milliseconds at which startPlaying ran.
	 */
	private long m_watched_start_time = 0;

	private MediaPlayer mediaPlayer = null;

	private View loadingScreen;
	private BufferingStatusBar loadingBufferingStatusBar;
	private TextView loadingChannelNameTxt, loadingPragramTxt, loadingStatusTxt;
	/**
	 * Stays false until the first onPrepared; while false, showBuffering keeps the buffering
	 * overlay hidden and the loading screen's bar shown.
	 */
	private boolean loadingCompleted = false;
	private TextView infoTextView;
	
	/**
	 * Shared by both auto-hide tasks; terminate cancels it and sets it to null, so nothing can be
	 * scheduled on it afterwards.
	 */
	private Timer m_autoHideTimer = new Timer();
	private AutoHideControlViewTask m_autoHideControlViewTask = null;
	private AutoHideBufferStatusBarTask m_autoHideBufferStatusBarTask = null;
	/**
	 * Set in onPrepared and cleared by AutoHideBufferStatusBarTask on the timer thread; while
	 * true, ndkEvent_BufferingBit updates the bar's pattern but not its color or visibility.
	 */
	private boolean m_autoHidingBufferStatusBar = false;
	private BufferingStatusBar bufferingStatusBar_playing;

	private TextureView playerTextureView;
	private FrameLayout bufferingLayout;
	private RelativeLayout grestureOperationLayout;
	private ImageView grestureOperationIconImageView;
	private GrestureProgressBar operationGrestureProgressBar;
	private ProgressBar bufferingProgressBar;
	private TextView bufferingDownloadTextView;

	private int mMaxVolume;
	/**
	 * -1 means no volume gesture is in progress; onVolumeSlide captures the stream volume on the
	 * first slide of a gesture and endGesture resets it. mBrightness follows the same rule.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	
	private RelativeLayout controlLayout, controlBar;
	private LinearLayout infoStatusBar;
	private ImageView backButton;
	private FrameLayout lockButton;
	private FrameLayout snapshotButton;
	
	private ImageView lockIcon;
	private ImageView snapshotIcon;
	
	private ImageView pauseButton;
	private SeekBar playingSeekBar;
	private TextView displayFromTimeTextView, displayToTimeTextView;
	private TextView playTimeTextView;
	private TextView programButton, channelButton;
	
	/**
	 * Visibility flags read by the tap handler to decide whether a tap closes a list or toggles
	 * the controls.
	 */
	private boolean m_isControlLayoutVisible = false;
	private boolean m_isControlBarVisible = false;
	private boolean m_isChannelsVisible = false;
	private boolean m_isProgramsVisible = false;
	private boolean m_isSnapshotVisible = false;
	private boolean m_isLocked = false;
	
	private LinearLayout channelsLayout;
	private ListView groupListView, channelListView;
	private LinearLayout programsLayout;
	private ListView dateListView, programListView;
	
	/**
	 * Screen size captured in setView; setFullScreen uses it for the fit and stretch modes.
	 */
	private int screen_width, screen_height;
	
	Animation m_showChannelsAnimation;
	Animation m_hideChannelsAnimation;
	Animation m_showProgramsAnimation;
	Animation m_hideProgramsAnimation;
	
	Animation m_showInfoStatusBarAnimation;
	Animation m_hideInfoStatusBarAnimation;
	Animation m_showLockButtonAnimation;
	Animation m_hideLockButtonAnimation;
	Animation m_showSnapshotButtonAnimation;
	Animation m_hideSnapshotButtonAnimation;
	Animation m_showControlBarAnimation;
	Animation m_hideControlBarAnimation;
	Animation m_keepingAnimation;
	
	private Bitmap m_snapshotBitmap = null;
	private RelativeLayout snapshotLayout;
	private Button cancelSnapshotButton, saveSnapshotButton;
	private ImageView snapshotImage;
		
	/**
	 * Last position and time string reported by the torrent; refreshControlBar parses m_time to
	 * move the window.
	 */
	private int m_pos = 0;
	private String m_time = "";
	private String m_seek_time = "";
	
	/**
	 * m_exec comes from the torrent's status report; m_seek_exec is the start id computed from the
	 * seek bar during a drag.
	 */
	private long m_exec = 0;
	private long m_seek_exec = 0;
	
	private AudioManager audioManger;
	
	private GestureDetector mGestureDetector;
	
	/**
	 * Start of the one-hour window shown on the seek bar, in epoch seconds.
	 */
	private long displayedFromTimeSeconds = 0;
	
	/**
	 * Polls the torrent every 100 ms through NdkScanTask; stopped in terminate.
	 */
	private Timer m_ndkScanTimer = new Timer();
	private NdkScanTask m_ndkScanTask = null;

	/**
	 * Loopback URL built in ndkEvent_Start from the port the torrent reports; used as the player's
	 * data source.
	 */
	private String m_url = "";
	private String m_buffering_bit = "";
	/**
	 * Parsed from a property in startPlaying; stays 60 when the property is not a number.
	 */
	private int m_cfg_i_ab_size = 60;
	private int m_download_bps = 0;
	private int m_upload_bps = 0;
	/**
	 * Filled from EVENT_NDK_UPNP and used by upnpAddPortMapping for both TCP and UDP mappings.
	 */
	private int m_upnp_port = 0;
	private String m_upnp_ip = "";
	
	/**
	 * Selection saved by the program events, consumed by restartVodPlayerActivity and
	 * doCalendarReminder.
	 */
	private Program m_selected_program;
	private String m_selected_program_date;
	private int m_selected_program_item;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted here from
	 * the torrent callbacks, timer tasks and worker threads are handled on the UI thread. When
	 * BusinessUtil.handleMessage returns true the switch is skipped.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Bundle data = message.getData();
			if (!BusinessUtil.handleMessage(handler, message)) {
				switch (message.what) {
				case ConstantSetting.EVENT_NDK_NOTIFY_START: { // NDK-->Activity，播放器就绪（URL就绪）
					// For the start event "data" carries the local port the stream is served on.
					int port = data.getInt("data");
					ndkEvent_Start(port);
				} break;
				case ConstantSetting.EVENT_NDK_NOTIFY_STOP: { // NDK-->Activity，播放停止
					ndkEvent_Stop();
				} break;
				case ConstantSetting.EVENT_NDK_NOTIFY_PLAY: { // NDK-->Activity，播放开始
					ndkEvent_Play();
				} break;
				case ConstantSetting.EVENT_NDK_NOTIFY_SEEKED: { // NDK-->Activity，拖动完成
					ndkEvent_Seeked();
				} break;
				case ConstantSetting.EVENT_NDK_NOTIFY_BUFFERING: { // NDK-->Activity，缓冲中
					// Buffering percent; values from 0 up to 99 show the overlay, anything else
					// hides it.
					int percent = data.getInt("data");
					ndkEvent_Buffering(percent);
				} break;
				case ConstantSetting.EVENT_NDK_NOTIFY_CREATE_CHUNK: { // NDK-->Activity，生成分片文件
					ndkEvent_CreateChunk();
				} break;	
				case ConstantSetting.EVENT_NDK_SETSTATUS: { // NDK-->Activity，NDK即将给Activity发送SetStatus消息
					String time = data.getString("time");
					int pos = data.getInt("pos");
					int exec = data.getInt("exec");
					ndkEvent_SetStatus(pos, time, exec);
				} break;
				case ConstantSetting.EVENT_NDK_UPNP: { // NDK-->Activity，NDK即将给Activity发送UPNP已经开启消息
					m_upnp_ip = data.getString("ip_str");
					m_upnp_port = data.getInt("port1");
					ndkEvent_Upnp();
				} break;
				case ConstantSetting.EVENT_NDK_BUFFERINGBIT: { // NDK-->Activity，NDK即将给Activity发送BufferingBit出现消息
					String buffering = data.getString("buffering");
					int pos = data.getInt("pos");
					ndkEvent_BufferingBit(buffering, pos);
				} break;	
				case ConstantSetting.EVENT_NDK_PEERBPS: { // NDK-->Activity，NDK即将给Activity发送PeerBps消息
					int downloadbps = data.getInt("downloadbps");
					// torrentEvent_onPeerBps stores the upload rate as a string, so it is parsed
					// back here.
					int uploadbps = Integer.valueOf(data.getString("uploadbps"));
					ndkEvent_PeerBps(downloadbps, uploadbps);
				} break;
				case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS: { // 节目单加载成功
					setPrograms();
				} break;
				case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL: { // 节目单加载失败
					CommonUtil.showMessage(VodPlayerActivity.this, getString(R.string.programlist_is_empty), 0);
				} break;
				case ConstantSetting.EVENT_HIDE_CONTROL_VIEW: { // 自动隐藏控制界面
					showControlLayout(false);
					showSystemStatusBar(false);
				} break;
				// Posted by AutoHideBufferStatusBarTask when the 10 s grace period ends.
				case 403: { // 自动隐藏缓冲状态条
					bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
				} break;
				case ConstantSetting.EVENT_UPNP_SILENTLY_DISCOVER: {
					upnpDiscovery();
				} break;
				case ConstantSetting.EVENT_UPNP_SILENTLY_ADDPORTMAPPING: {
					upnpAddPortMapping();
				} break;
				case ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER: { // 切换到直播
					// Saves the channel, marks the stop as a switch and requests a stop;
					// ndkEvent_Stop opens the live player once the torrent confirms.
					GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());
					m_stopReason = ConstantSetting.STOP_REASON_SWITCH;
					vodPlayer_stop();
				} break;
				case ConstantSetting.EVENT_HIDE_OPERATION: { // 隐藏手势操作图标
					grestureOperationLayout.setVisibility(View.GONE);
				} break;
				// Opens this activity again with the selected program.
				case ConstantSetting.EVENT_RESTART: {
					restartVodPlayerActivity();
				} break;
				}
			}
			// Returning false lets Handler also run its own handleMessage, which is not
			// overridden.
			return false;
		}
	});

	/**
	 * setBuffering turns the percent into show or hide for the overlay.
	 */
	private void ndkEvent_Buffering(int percent) { // NDK-->Activity，缓冲中
		setBuffering(percent);
	}

	/**
	 * Parameters shadow the fields; they are copied into them before use. Both buffer bars take
	 * the pattern string, and while playing, the share of "1" characters picks a color.
	 */
	private void ndkEvent_BufferingBit(String m_buffering_bit, int m_pos) { // NDK-->Activity，NDK即将给Activity发送BufferingBit出现消息
		this.m_buffering_bit = m_buffering_bit;
		this.m_pos = m_pos;
		
		bufferingStatusBar_playing.setBuffering(this.m_buffering_bit);
		loadingBufferingStatusBar.setBuffering(this.m_buffering_bit);
		
		// Coloring applies only while playing and after the grace period. Example with 10
		// characters: 3 ones is at most 5 (orange), 7 ones is at most 8 (blue), 9 ones hides the
		// bar.
		if (m_status == 2) {
			if (!m_autoHidingBufferStatusBar) {
				int sum = 0;
				for (int i = 0; i < m_buffering_bit.length(); i++) {
					if ("1".equals(m_buffering_bit.substring(i, i + 1))) {
						sum++;
					}
				}
				// No "1" at all: the bar is replaced by a single "1" drawn in red so it still
				// shows something.
				if (sum <= 0) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setBuffering("1");
					bufferingStatusBar_playing.setARGB(255, 255, 0, 0);
				} else if (sum > 0 && sum <= m_buffering_bit.length() * 0.5) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setARGB(255, 255, 153, 0);
				} else if (sum <= m_buffering_bit.length() * 0.8) {
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					bufferingStatusBar_playing.setARGB(255, 51, 102, 204);
				} else {
					bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
					bufferingStatusBar_playing.setARGB(50, 60, 60, 60);
				}
				
			}
		} else {
			// Outside playback the bar stays in its dim color regardless of the pattern.
			bufferingStatusBar_playing.setARGB(50, 60, 60, 60);
		}
	}

	/**
	 * Runs only when free space under the app path is insufficient. Collects every file inside
	 * subdirectories whose names are 40 characters long, except the current channel's hashid
	 * directory, then deletes them oldest first until space is enough again. rootPath is joined to
	 * names without a separator, so it must end with one.
	 */
	private void ndkEvent_CreateChunk() { // NDK-->Activity，生成分片文件
		String rootPath = GlobalVariable.getApkPath();
		if (!CommonUtil.isFreeSpaceEnough(rootPath)) {
			List<ChunkFile> list = new ArrayList<ChunkFile>();
			List<Integer> listIndex = new ArrayList<Integer>(); 
			File fp = new File(rootPath);
			String[] timeDirectoryList = fp.list();
			for (int i = 0; i < timeDirectoryList.length; i++) {
				if (!timeDirectoryList[i].equals("..") && !timeDirectoryList[i].equals(".") && !timeDirectoryList[i].equals(m_currChannel.getHashid())) {
					File fpp = new File(rootPath + timeDirectoryList[i]);
					if (!fpp.isFile()) {
						if (timeDirectoryList[i].length() == 40) {
							String[] chunkList = fpp.list();
							for (int j = 0; j < chunkList.length; j++) {
								if (!chunkList[j].equals("..") && !chunkList[j].equals(".")) {
									File fppp = new File(rootPath + timeDirectoryList[i] + "/" + chunkList[j]);
									// The file's last-modified time becomes its sort key.
									long chunkKey = fppp.lastModified();
									if (fppp.isFile()) {
										list.add(new ChunkFile(fppp, chunkKey));
										listIndex.add(list.size() - 1);
									}
								}
							}
						}
					}
				}
			}
			
			// 按修改时间从旧到新排序
			for (int i = 0; i < list.size(); i++) {
				for (int j = i + 1; j < list.size(); j++) {
					int indexI = listIndex.get(i);
					int indexJ = listIndex.get(j);
					if (list.get(indexJ).key < list.get(indexI).key) {
						listIndex.set(i, indexJ);
						listIndex.set(j, indexI);
					}
				}
			}
			
			// Free space is checked after each deletion, so no more files than needed are removed.
			for (int i = 0; i < list.size(); i++) {
				list.get(listIndex.get(i)).file.delete();
				if (CommonUtil.isFreeSpaceEnough(rootPath)) {
					break;
				}
			}
		}
	}

	/**
	 * Shows the download rate on both the loading screen and the buffering overlay; the upload
	 * rate is only stored.
	 */
	private void ndkEvent_PeerBps(int downloadbps, int uploadbps) {
		m_download_bps = downloadbps;
		m_upload_bps = uploadbps;
		
		loadingStatusTxt.setText(String.valueOf(m_download_bps) + " KB/s");
		bufferingDownloadTextView.setText(String.valueOf(m_download_bps) + " KB/s");
	}

	/**
	 * On the first play event (status 1) setTexture makes the TextureView visible, whose surface
	 * callback sets the data source and prepares. Setting 100 hides the overlay; in statuses 7, 8
	 * and 9 the overlay is left as it is.
	 */
	private void ndkEvent_Play() { // NDK-->Activity，播放开始
		if (mediaPlayer != null) {
			if (m_status == 1) {
				setTexture();
				setBuffering(100);
			} else if (m_status == 2 || m_status == 4 || m_status == 7 || m_status == 8 || m_status == 9) {
				setBuffering(100);
			}
		}
		if (m_status == 7 || m_status == 8 || m_status == 9) {
		} else {
			showBuffering(false);
		}
	}

	/**
	 * vodPlayer_resume only acts when paused or in statuses 7, 8 or 9.
	 */
	private void ndkEvent_Seeked() { // NDK-->Activity，拖动完成
		if (mediaPlayer != null) {
			vodPlayer_resume();
		}
	}

	/**
	 * The values are always stored, but the seek bar and time are not redrawn while dragging or
	 * while a seek restart is pending, so the thumb does not jump back.
	 */
	private void ndkEvent_SetStatus(int pos, String time, int exec) {
		m_pos = pos;
		m_exec = exec;
		m_time = time;
		
		if (m_status == 7 
						|| m_status == 8 
						|| m_status == 9
						|| m_stopReason == ConstantSetting.STOP_REASON_SEEK) {
		} else {
			setStatus(pos, time);
		}
	}

	/**
	 * Clears the seek bar and time unless this start follows a seek. A new MediaPlayer is made
	 * only when none exists; the seek path nulls it in ndkEvent_Stop, so each seek gets a fresh
	 * one. On the first start the surface is wired later, through ndkEvent_Play and setTexture.
	 */
	private void ndkEvent_Start(int port) {
		if (m_stopReason != ConstantSetting.STOP_REASON_SEEK) {
			setStatus(0, ""); // 开始播放时的初始状态
		}
		
		m_url = "http://127.0.0.1:" + port + "/garlavel";
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			m_state = 1;
			mediaPlayer.setOnBufferingUpdateListener(VodPlayerActivity.this);
			mediaPlayer.setOnPreparedListener(VodPlayerActivity.this);
			mediaPlayer.setOnErrorListener(VodPlayerActivity.this);
			mediaPlayer.setOnCompletionListener(VodPlayerActivity.this);
			mediaPlayer.setOnInfoListener(VodPlayerActivity.this);
			mediaPlayer.setOnSeekCompleteListener(VodPlayerActivity.this);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// On the seek path the TextureView already exists and its surface-available callback
			// does not fire again. The surface, data source and prepare are set here instead of in
			// onSurfaceTextureAvailable.
			if (m_stopReason == ConstantSetting.STOP_REASON_SEEK) {
				mediaPlayer.setSurface(new Surface(playerTextureView.getSurfaceTexture()));
				mediaPlayerOperation_setDataSource(); // 再次设定URL
				mediaPlayerOperation_prepareAsync(); // 重新开始
			}
			
			m_lastStatus = m_status;
			m_status = 1;
		}
	}

	/**
	 * Acts only after vodPlayer_stop or vodPlayer_seek set status 5. A seek releases the player
	 * and restarts the torrent at the new m_start_id, going back to status 0 to await a new start
	 * event. NOACCESS destroys the player but neither finishes nor navigates.
	 */
	private void ndkEvent_Stop() { // NDK-->Activity，播放停止
		if (m_status == 5) {
			if (m_stopReason == ConstantSetting.STOP_REASON_SEEK) { // 时间条拖动后停止完成，下面重新开始播放
				mediaPlayerOperation_stop();
				mediaPlayerOperation_reset();
				mediaPlayerOperation_release();
				mediaPlayer = null;
				
				String deviceId = GlobalVariable.getDeviceId();
				// An empty or missing device id falls back to the default one, as in
				// vodPlayer_start.
				if (deviceId == null || "".equals(deviceId)) {
					deviceId = BusinessUtil.getDefaultDeviceId();
				}
				
				m_Torrent.startPlaying(m_diplayInfo.viewType, m_start_id, m_currChannel.getHashid(), deviceId);
				m_lastStatus = m_status;
				m_status = 0;
			} else if (m_stopReason == ConstantSetting.STOP_REASON_FINISH) {
				// 手动停止
				vodPlayer_destroy();
				finish();
			} else if (m_stopReason == ConstantSetting.STOP_REASON_RESTART) {
				vodPlayer_destroy();
				restartVodPlayerActivity(); // 点播节目单另一个节目
			} else if (m_stopReason == ConstantSetting.STOP_REASON_NOOPERATION) {
				vodPlayer_destroy();
				finish();
			} else if (m_stopReason == ConstantSetting.STOP_REASON_NOACCESS) {
				vodPlayer_destroy();
			} else if (m_stopReason == ConstantSetting.STOP_REASON_SWITCH) {
				vodPlayer_destroy();
				gotoLivePlayerActivity(); // 切换到直播
			}
		}
	}

	private void ndkEvent_Upnp() {
		upnpAddPortMapping();
	}

	/**
	 * The three extras must be present, since later code uses each without null checks. m_start_id
	 * is taken from the play info before startPlaying sends it to the torrent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVariable.g_currentRunningActivity = this;
		CommonUtil.setFlags(VodPlayerActivity.this);
		setContentView(R.layout.activity_vodplayer);
		CommonUtil.setHalfTransparent(VodPlayerActivity.this);
		CommonUtil.setFitSystemWindow(VodPlayerActivity.this, false);
		m_Torrent = (torrent)getIntent().getSerializableExtra("torrent");
		m_currChannel = (Channel)getIntent().getSerializableExtra("channel");
		m_diplayInfo = (PlayMode)getIntent().getSerializableExtra("data");
		m_start_id = m_diplayInfo.startPid;
		startPlaying();
	}

	@Override
	public void onDestroy() {
		// terminate sets each field to null after cancelling it, so when vodPlayer_destroy already
		// called it there is nothing left to cancel here.
		terminate();
		super.onDestroy();
	}

	/**
	 * Keys are first remapped for some devices. Back is swallowed while the screen is locked;
	 * volume keys are handled here and consumed; back returns false from keyDownEvent_Back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int keyCodeMappingForSpecialDevices = mappingKeyCodeForSpecialDevices(keyCode);
		switch (keyCodeMappingForSpecialDevices) {
		case KeyEvent.KEYCODE_BACK: {
			if (m_isLocked) {
				return true;
			} else {
				return keyDownEvent_Back(); // 返回键
			}
		}
		case KeyEvent.KEYCODE_VOLUME_UP: { // 音量加键
			return keyDownEvent_VolumeUp();
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: { // 音量减键
			return keyDownEvent_VolumeDown();
		}
		case KeyEvent.KEYCODE_VOLUME_MUTE: { // 静音键
			return keyDownEvent_VolumeMute();
		}
		}
		return super.onKeyDown(keyCodeMappingForSpecialDevices, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.g_currentRunningActivity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Left empty so the default finish does not run; leaving goes through the stop request in
	 * keyDownEvent_Back, and ndkEvent_Stop finishes the activity.
	 */
	@Override
	public void onBackPressed() {
	}

	/*
     * 在首次创建Activity的过程中，必然会执行onStart->onResume->onWindowFocusChanged回调，
    				而从别处返回到Activity的话，必然会执行onRestart->onStart->onResume->onWindowFocusChanged回调
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

    /**
     * Only key-down events are filtered. Digits, D-pad keys, center and C return false without
     * dispatch, so neither views nor onKeyDown receive them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
    	int keyCodeMappingForSpecialDevices = mappingKeyCodeForSpecialDevices(event.getKeyCode());
        switch (keyCodeMappingForSpecialDevices) {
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
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_C: {
        	return false;
        }
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Events the gesture detector consumes stop here; otherwise lifting or cancelling a touch ends
	 * any volume or brightness gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}

		// 处理手势结束
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			endGesture();
			break;
		case MotionEvent.ACTION_CANCEL:
			endGesture();
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The torrent callbacks only pack their arguments into a Message; all handling happens on the
	 * main thread through handler.
	 */
	public void torrentEvent_onBufferingBit(String buffering, int pos) { // Activity-->Handle，NDK即将给Activity发送BufferingBit出现消息
		Message message = new Message();
		message.what = ConstantSetting.EVENT_NDK_BUFFERINGBIT;
		Bundle data = new Bundle();
		data.putString("buffering", buffering);
		data.putInt("pos", pos);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * msg is used directly as the event code; "data" is the port for a start event and the percent
	 * for a buffering event.
	 */
	public void torrentEvent_onNotify(int msg, int data) { // Activity-->Handle，SDK通知
		Message message = new Message();
		message.what = msg;
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("data", data);
		message.setData(dataBundle);
		handler.sendMessage(message);
	}

	public void torrentEvent_onPeerBps(int downloadBps, int uploadBps) { // Activity-->Handle，NDK即将给Activity发送PeerBps消息
		Message message = new Message();
		message.what = ConstantSetting.EVENT_NDK_PEERBPS;
		Bundle data = new Bundle();
		data.putInt("downloadbps", downloadBps);
		data.putString("uploadbps", String.valueOf(uploadBps));
		message.setData(data);
		handler.sendMessage(message);
	}

	public void torrentEvent_onSetStatus(String time, int pos, int exec) { // Activity-->Handle，NDK即将给Activity发送SetStatus消息
		Message message = new Message();
		message.what = ConstantSetting.EVENT_NDK_SETSTATUS;
		Bundle data = new Bundle();
		data.putString("time", time);
		data.putInt("pos", pos);
		data.putInt("exec", exec);
		message.setData(data);
		handler.sendMessage(message);
	}

	public void torrentEvent_onUPNP(String ip, int port1, int port2) { // Activity-->Handle，NDK即将给Activity发送UPNP已经开启消息
		Message message = new Message();
		message.what = ConstantSetting.EVENT_NDK_UPNP;
		Bundle data = new Bundle();
		data.putString("ip_str", ip);
		data.putInt("port1", port1);
		data.putInt("port2", port2);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Wraps the texture in a Surface for the player. setDataSource and prepareAsync take effect
	 * only if m_state is idle at this point.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Surface s = new Surface(surface);
		mediaPlayer.setSurface(s);
		mediaPlayerOperation_setDataSource();
		mediaPlayerOperation_prepareAsync();
	}

	/**
	 * Returning false leaves the SurfaceTexture for the app to release instead of TextureView.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, final int percent) {
	}

	/**
	 * Marking 128 lets stop run; stop (64), reset (1), setDataSource (2) and prepareAsync (4) then
	 * reopen the same URL, and status 1 makes onPrepared start playback again.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		m_state = 128;
		mediaPlayerOperation_stop();
		mediaPlayerOperation_reset();
		mediaPlayerOperation_setDataSource();
		mediaPlayerOperation_prepareAsync();
		m_status = 1;
	}

	@Override
	public boolean onInfo(final MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "MediaPlayer-->onInfo ... what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
		return false;
	}

	/**
	 * Acts only on the prepare that follows player creation (status 1). API 14 and later stretch
	 * the view with the extra-height mode, older ones fit by aspect ratio. Then playback starts,
	 * the grace period for the buffer bar begins, the chosen audio channel is applied and the
	 * loading screen is hidden. Exceptions are only logged.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			if (mediaPlayer != null) {
				m_state = 8;
				if (m_status == 1) {
					mediaPlayer.setLooping(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						setFullScreen(0, ConstantSetting.FULLSCREEN_ANDROID4);
					} else {
						setFullScreen(0, ConstantSetting.FULLSCREEN_FIT);
					}
					mediaPlayerOperation_start();
					m_stopReason = ConstantSetting.STOP_REASON_NONE;
					m_lastStatus = m_status;
					m_status = 2;
					m_autoHidingBufferStatusBar = true;
					if (m_autoHideBufferStatusBarTask != null) {
						m_autoHideBufferStatusBarTask.cancel();
					}
					m_autoHideBufferStatusBarTask = new AutoHideBufferStatusBarTask();
					m_autoHideTimer.schedule(m_autoHideBufferStatusBarTask, DELAY_TIME_HIDEBUFFERSTATUSBAR);
					// Any other audio channel value leaves the player's volume unchanged.
					switch (GlobalVariable.g_audioChannel) {
					case ConstantSetting.AUDIO_LR: // 双声道
						mediaPlayer.setVolume(1.0f, 1.0f);
						break;
					case ConstantSetting.AUDIO_L: // 左声道
						mediaPlayer.setVolume(1.0f, 0.0f);
						break;
					case ConstantSetting.AUDIO_R: // 右声道
						mediaPlayer.setVolume(0.0f, 1.0f);
						break;
					}
					loadingCompleted = true;
					loadingScreen.setVisibility(View.INVISIBLE);
					bufferingLayout.setVisibility(View.INVISIBLE);
					bufferingStatusBar_playing.setVisibility(View.VISIBLE);
					refreshControlBar(true);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "MediaPlayer-->onSeekComplete ..." );
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "MediaPlayer-->onVideoSizeChanged ... what=" + String.valueOf(width) + ", extra=" + String.valueOf(height));
	}

	@Override
	public void onTimedText(MediaPlayer mp, TimedText text) {
		Log.d(TAG, "MediaPlayer-->onTimedText ... timetext=" + text.toString());
	}

	/**
	 * With m_state 0 every mediaPlayerOperation_ call except release does nothing. Returning true
	 * marks the error handled, so the player does not call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		m_state = 0;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			break;
		default:
			Log.e(TAG, String.valueOf(what));
			break;
		}
		return true;
	}

	/**
	 * Remembers the channel and requests a FINISH stop; the activity closes only when the torrent
	 * reports the stop.
	 */
	private boolean keyDownEvent_Back() {
		GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());
		m_stopReason = ConstantSetting.STOP_REASON_FINISH;
		vodPlayer_stop();
		return false;
	}
	
	/**
	 * Unmutes first so lowering has an effect, and shows the system volume panel.
	 */
	private boolean keyDownEvent_VolumeDown() {
		audioManger.setStreamMute(AudioManager.STREAM_MUSIC, false);  // 由硬件按钮控制音量大小
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
		return true;
	}
	
	/**
	 * Toggles the ringer between silent and normal; any mode other than silent becomes silent.
	 * ADJUST_SAME only shows the volume panel.
	 */
	private boolean keyDownEvent_VolumeMute() {
		int audioMode = audioManger.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT;
		audioManger.setRingerMode(audioMode); 
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME,AudioManager.FLAG_SHOW_UI);
		return true;
	}
	
	private boolean keyDownEvent_VolumeUp() {
		audioManger.setStreamMute(AudioManager.STREAM_MUSIC, false);
		audioManger.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
		return true;
	}

	/**
	 * Reset runs only from stopped (64) and returns the state to idle (1).
	 */
	private void mediaPlayerOperation_reset() {
		if (mediaPlayer == null) {
			return;
		}
		if (m_state == 64) { // Stopped
			mediaPlayer.reset();
			m_state = 1;
		}
	}

	private void mediaPlayerOperation_release() {
		if (mediaPlayer == null) {
			return;
		}
		// Release runs from any state other than released.
		if (m_state != -1) { // any state but released
			mediaPlayer.release();
			m_state = -1;
		}
	}
	
	private void mediaPlayerOperation_setDataSource() {
		if (mediaPlayer == null) {
			return;
		}
		// Only from idle; the state moves to 2 after the call.
		if (m_state == 1) { // Idle
			try {
				mediaPlayer.setDataSource(m_url);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (SecurityException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			m_state = 2;
		}
	}

	private void mediaPlayerOperation_prepareAsync() {
		if (mediaPlayer == null) {
			return;
		}
		// Only from state 2; onPrepared is called when the player is ready.
		if (m_state == 2) { // Initialized
			mediaPlayer.prepareAsync();
			m_state = 4;
		}
	}

	private void mediaPlayerOperation_start() {
		if (mediaPlayer == null) {
			return;
		}
		// Starting is allowed from prepared (8) or paused (32) and moves to started (16).
		if (m_state == 8 || m_state == 32) { // Prepared / Paused
			mediaPlayer.start();
			m_state = 16;
		}
	}

	private void mediaPlayerOperation_pause() {
		if (mediaPlayer == null) {
			return;
		}
		// Pausing is allowed from started or already paused.
		if (m_state == 16 || m_state == 32) { // Started / Paused
			mediaPlayer.pause();
			m_state = 32;
		}
	}

	private void mediaPlayerOperation_stop() {
		if (mediaPlayer == null) {
			return;
		}
		// Stopping is allowed from prepared, started, paused or the onCompletion state, and moves
		// to 64 so reset can follow.
		if (m_state == 8 
				|| m_state == 16 
				|| m_state == 32 
				|| m_state == 128) {
			mediaPlayer.stop();
			m_state = 64;
		}
	}

	/**
	 * Clears the seek display and detaches this activity from the torrent, stops the player in the
	 * listed statuses, then resets and releases it. If anything throws, the player reference is
	 * still cleared. Finally stops all timers.
	 */
	private void vodPlayer_destroy() {
		setStatus(0, "");
		m_Torrent.setController(null);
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
		terminate();
	}

	/**
	 * Only while playing: pauses the player, moves to status 4, hides the overlay (-1 is not a
	 * buffering percent) and pauses the torrent service.
	 */
	private void vodPlayer_pause() {
		if (mediaPlayer != null && m_status == 2) {
			try {
				mediaPlayerOperation_pause();
				m_lastStatus = m_status;
				m_status = 4;
				setBuffering(-1);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			m_Torrent.pauseService();
		}
	}

	/**
	 * Resumes the player before telling the torrent to play.
	 */
	private void vodPlayer_play() {
		vodPlayer_resume();
		m_Torrent.playService();
	}

	/**
	 * From paused the overlay is hidden after restarting; from 7, 8 or 9 playback restarts without
	 * touching the overlay.
	 */
	private void vodPlayer_resume() {
		if (mediaPlayer == null) {
		} else if (m_status == 4) {
			try {
				mediaPlayerOperation_start();
				m_lastStatus = m_status;
				m_status = 2;
				showBuffering(false);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		} else if (m_status == 7
					|| m_status == 8
					|| m_status == 9) {
			mediaPlayerOperation_start();
			m_lastStatus = m_status;
			m_status = 2;
		}
	}

	/**
	 * Asks the torrent to start at m_start_id; status 0 holds until the start event arrives.
	 */
	private void vodPlayer_start() {
		String deviceId = GlobalVariable.getDeviceId();
		if (deviceId == null || "".equals(deviceId)) {
			deviceId = BusinessUtil.getDefaultDeviceId();
		}
		m_Torrent.startPlaying(m_diplayInfo.viewType, m_start_id, m_currChannel.getHashid(), deviceId);
		m_lastStatus = m_status;
		m_status = 0;
	}

	/**
	 * Acts only when a drag set status 9. Stores the new start id, marks the stop as a seek and
	 * stops the torrent; ndkEvent_Stop then releases the player and restarts at the new id.
	 */
	private void vodPlayer_seek(long pid) {
		if (mediaPlayer == null) {
			return;
		}
		if (m_status == 9) {
			m_watched_sid = m_start_id;
			m_start_id = pid;
			m_stopReason = ConstantSetting.STOP_REASON_SEEK;
			m_Torrent.stopPlaying();
			m_lastStatus = m_status;
			m_status = 5;
			m_seek_time = "";
			pauseButton.setImageResource(R.mipmap.player_pause_btn);
		}
	}

	/**
	 * Does nothing while a stop is already pending (status 5). A paused player is restarted first,
	 * then the torrent is stopped; ndkEvent_Stop completes the sequence.
	 */
	public void vodPlayer_stop() {
		if (m_status != 5) {

			if (mediaPlayer != null) {
				if (m_status == 4) {
					mediaPlayerOperation_start();
					m_lastStatus = m_status;
					m_status = 2;
				}
			}
			m_Torrent.stopPlaying();
			m_lastStatus = m_status;
			m_status = 5;
		}
	}

	/**
	 * User changes switch to status 9 and convert the thumb to a time. Example: window start
	 * 3,600,000 s and progress 50 give 3,601,800,000 ms, so m_seek_exec is 12,006,000; the time is
	 * shown in the Asia/Tokyo zone.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (m_isControlBarVisible) {
			renewAutoHideControlViewTask();
		}
		if (fromUser) { // 用户导致EVENT_PROGRESSCHANGE模式.
			m_lastStatus = m_status;
			m_status = 9;
			long seekMillis = displayedFromTimeSeconds * 1000L + DISPLAYED_PERIOD * progress / 100;
			m_seek_exec = seekMillis / 300;
			String seekTime = DateTimeUtil.convertMillisToString(seekMillis, "yyyy-MM-dd HH:mm:ss", 
					TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
			playTimeTextView.setText(seekTime);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (m_isControlBarVisible) {
			renewAutoHideControlViewTask();
		}
	}

	/**
	 * vodPlayer_seek acts only if onProgressChanged saw a user change, which set status 9.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (m_isControlBarVisible) {
			renewAutoHideControlViewTask();
		}
		vodPlayer_seek(m_seek_exec);
	}

	/**
	 * Cancels the polling and both auto-hide tasks and their timers, nulling each so repeated
	 * calls are harmless.
	 */
	protected void terminate() {
		if (m_ndkScanTask != null) {
			m_ndkScanTask.cancel();
			m_ndkScanTask = null;
		}
		if (m_ndkScanTimer != null) {
			m_ndkScanTimer.cancel();
			m_ndkScanTimer = null;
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

	/**
	 * Needs m_selected_program, set by programEvent_vodEvent. The torrent's controller is cleared
	 * before it is passed on, and the new instance starts at the program's from id with view type
	 * 2.
	 */
	private void restartVodPlayerActivity() {
		Intent intent = new Intent(VodPlayerActivity.this, VodPlayerActivity.class);
		if (m_Torrent != null) {
			m_Torrent.setController(null);
		}
		intent.putExtra("torrent", m_Torrent);
		intent.putExtra("channel", m_currChannel);
		m_diplayInfo.programDate = m_selected_program_date;
		m_diplayInfo.programItemID = m_selected_program_item;
		m_diplayInfo.startPid = m_selected_program.getFromId();
		m_diplayInfo.viewType = 2;
		intent.putExtra("data", m_diplayInfo);
		startActivity(intent);
		finish();
	}

	/**
	 * During a drag the bar and time are not overwritten; a non-empty time also lets
	 * refreshControlBar move the window.
	 */
	private void setStatus(int pos, String time) {
		if (m_status != 9) { // 用户在拖动时，不处理状态更新
			setSeekBar(pos);
			setTime(time);
		}
		if (time == null || "".equals(time)) {
		} else {
			refreshControlBar(false);
		}
	}

	/**
	 * Clamps the position to 0..100; for example 130 becomes 100 and -5 becomes 0.
	 */
	private void setSeekBar(int pos) {
		playingSeekBar.setMax(100);
		int thumbPosition = pos;
		if (thumbPosition < 0) {
			thumbPosition = 0;
		} else if (thumbPosition > 100) {
			thumbPosition = 100;
		}
		playingSeekBar.setProgress(thumbPosition);
	}

	/**
	 * Parses the reported time and reformats it in the Asia/Tokyo zone; an empty or null time
	 * clears the label.
	 */
	private void setTime(String time) {
		String playingTimeStr = "";
		if (time == null || "".equals(time)) {
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			Date date = DateTimeUtil.convertStringToDate(time, "yyyy-MM-dd HH:mm:ss");
			playingTimeStr = simpleDateFormat.format(date);
		}
		playTimeTextView.setText(playingTimeStr);
	}

	/**
	 * Only 0 to 99 counts as buffering, so -1 and 100 hide the overlay; while paused it is always
	 * hidden. Example: 40 while playing shows it.
	 */
	private void setBuffering(int percent) {
		boolean isBuffering = percent >= 0 && percent < 100;
		if (m_status == 4) {
			isBuffering = false;
		}
		showBuffering(isBuffering);
	}

	/**
	 * A missing video size falls back to 16×9. Fit example: a 1280×720 video on a 2000×1200 screen
	 * has ratio 1.78 ≥ 1.67, so it becomes 2000×1125.
	 */
	private void setFullScreen(int rotationDegree, int scalingMode) {
		int width = 0;
		int height = 0;
		
		if (mediaPlayer != null) {
			width = mediaPlayer.getVideoWidth();
			height = mediaPlayer.getVideoHeight();
		}
		
		if (width == 0) {
			width = 16;
		}
		
		if (height == 0) {
			height = 9;
		}
		
		if (playerTextureView != null) {
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerTextureView.getLayoutParams();
			switch (scalingMode) {
			case ConstantSetting.FULLSCREEN_1X: // 原始尺寸
				layoutParams.width = width;
				layoutParams.height = height;
				break;
			case ConstantSetting.FULLSCREEN_2X: // 原始尺寸两倍
				layoutParams.width = width * 2;
				layoutParams.height = height * 2;
				break;
			case ConstantSetting.FULLSCREEN_FIT: // 保持比例适应屏幕
				int windowWidth = screen_width, windowHeight = screen_height;
				if ((float) width / height < (float) windowWidth / windowHeight) {
					layoutParams.width = (width * windowHeight) / height;
					layoutParams.height = windowHeight;
				} else {
					layoutParams.width = windowWidth;
					layoutParams.height = (height * windowWidth) / width;
				}
				break;
			case ConstantSetting.FULLSCREEN_SCREEN: // 拉伸到屏幕大小
				layoutParams.width = screen_width;
				layoutParams.height = screen_height;
				break;
			case ConstantSetting.FULLSCREEN_ANDROID4: // 拉伸到屏幕大小，高度再加25dp
				layoutParams.width = screen_width;
				// Adds 25 dp, rounded up to whole pixels; at density 3 that is 75 px.
				layoutParams.height = screen_height + (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
				break;
			}
			playerTextureView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Locking hides the info bar, snapshot button, control bar and system status bar but not the
	 * lock button, so the user can unlock.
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
		this.m_isLocked = isLocked;
	}
	
	/**
	 * Showing also restarts the 10 s auto-hide countdown; hiding cancels it. A locked screen keeps
	 * the system status bar hidden.
	 */
	private void showControlView(boolean isVisiable) {
		if (isVisiable) {
			showControlLayout(true);
			if (m_isLocked) {
				showSystemStatusBar(false);
			} else {
				showSystemStatusBar(true);
			}
			renewAutoHideControlViewTask(); // 启动自动隐藏任务
		} else {
			showControlLayout(false);
			showSystemStatusBar(false);
			cancelAutoHideControlViewTask();
		}
	}
	
	/**
	 * When locked, only the layout plays the keeping animation, since its child bars are already
	 * hidden. m_isControlLayoutVisible is updated for the tap handler.
	 */
	private void showControlLayout(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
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
			if (animation) {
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
		m_isControlLayoutVisible = isVisiable;
	}
	
	/**
	 * The one-argument forms of these show and hide helpers always animate.
	 */
	private void showControlLayout(boolean isVisiable) {
		showControlLayout(isVisiable, true);
	}
	
	private void showInfoStatusBar(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				infoStatusBar.startAnimation(m_showInfoStatusBarAnimation);
			}
			infoStatusBar.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				infoStatusBar.startAnimation(m_hideInfoStatusBarAnimation);
			}
			infoStatusBar.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showInfoStatusBar(boolean isVisiable) {
		showInfoStatusBar(isVisiable, true);
	}
	
	private void showControlBar(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				controlBar.startAnimation(m_showControlBarAnimation);
			}
			controlBar.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				controlBar.startAnimation(m_hideControlBarAnimation);
			}
			controlBar.setVisibility(View.INVISIBLE);
		}
		m_isControlBarVisible = isVisiable;
	}
	
	private void showControlBar(boolean isVisiable) {
		showControlBar(isVisiable, true);
	}
	
	private void showLockButton(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				lockButton.startAnimation(m_showLockButtonAnimation);
			}
			lockButton.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				lockButton.startAnimation(m_hideLockButtonAnimation);
			}
			lockButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showLockButton(boolean isVisiable) {
		showLockButton(isVisiable, true);
	}
	
	private void showSnapshotButton(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				snapshotButton.startAnimation(m_showSnapshotButtonAnimation);
			}
			snapshotButton.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				snapshotButton.startAnimation(m_hideSnapshotButtonAnimation);
			}
			snapshotButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showSnapshotButton(boolean isVisiable) {
		showSnapshotButton(isVisiable, true);
	}
	
	private void showChannels(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				channelsLayout.startAnimation(m_showChannelsAnimation);
			}
			channelsLayout.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				channelsLayout.startAnimation(m_hideChannelsAnimation);
			}
			channelsLayout.setVisibility(View.INVISIBLE);
		}
		m_isChannelsVisible = isVisiable;
	}
	
	private void showChannels(boolean isVisiable) {
		showChannels(isVisiable, true);
	}
	
	private void showPrograms(boolean isVisiable, boolean animation) {
		if (isVisiable) {
			if (animation) {
				programsLayout.startAnimation(m_showProgramsAnimation);
			}
			programsLayout.setVisibility(View.VISIBLE);
		} else {
			if (animation) {
				programsLayout.startAnimation(m_hideProgramsAnimation);
			}
			programsLayout.setVisibility(View.INVISIBLE);
		}
		m_isProgramsVisible = isVisiable;
	}
	
	private void showPrograms(boolean isVisiable) {
		showPrograms(isVisiable, true);
	}
	
	/**
	 * GONE removes the snapshot overlay from layout, unlike the INVISIBLE used for the other
	 * panels.
	 */
	private void showSnapshotLayout(boolean isVisiable) {
		if (isVisiable) {
			snapshotLayout.setVisibility(View.VISIBLE);
		} else {
			snapshotLayout.setVisibility(View.GONE);
		}
		m_isSnapshotVisible = isVisiable;
	}
	
	/**
	 * FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set or cleared together to hide or show the
	 * system status bar.
	 */
	private void showSystemStatusBar(boolean isVisiable) {
		if (!isVisiable) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	/**
	 * Binds views, sizes lists and loads animations. It runs inside onCreate, and messages posted
	 * meanwhile by the polling timer are handled only after onCreate returns, so the views are
	 * bound by then.
	 */
	private void setView() {
		GlobalVariable.setStringConfig("LAST_WATCHED_CHANNEL", m_currChannel.getHashid());
		audioManger = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Point windowSize = CommonUtil.getScreenSize(VodPlayerActivity.this);
		screen_width = windowSize.x;
		screen_height = windowSize.y;
		
		loadingScreen = (View) findViewById(R.id.medialplayer_screen_loading);
		loadingPragramTxt = (TextView) findViewById(R.id.txt_program_loading);
		loadingStatusTxt = (TextView) findViewById(R.id.txt_loadingstatus_loading);
		loadingBufferingStatusBar = (BufferingStatusBar) findViewById(R.id.bufferingStatusBar_loading);
		loadingChannelNameTxt = (TextView) findViewById(R.id.txt_channelname_loading);

		bufferingLayout = (FrameLayout) findViewById(R.id.buffering_layout_vodplayer);
		bufferingProgressBar = (ProgressBar) findViewById(R.id.buffering_progressbar_vodplayer);
		bufferingDownloadTextView = (TextView) findViewById(R.id.buffering_download_textview_vodplayer);
		bufferingStatusBar_playing = (BufferingStatusBar) findViewById(R.id.playingBufferingStatusBar_vodplayer);
		
		playerTextureView = (TextureView) findViewById(R.id.playerTextureView_vodplayer);
		grestureOperationLayout = (RelativeLayout) findViewById(R.id.gresture_operation_layout_vodplayer);
		grestureOperationIconImageView = (ImageView) findViewById(R.id.gresture_operation_icon_vodplayer);
		operationGrestureProgressBar = (GrestureProgressBar) findViewById(R.id.operation_gresture_progressbar_vodplayer);
		
		controlLayout = (RelativeLayout) findViewById(R.id.control_layout_vodplayer);
		infoStatusBar = (LinearLayout) findViewById(R.id.info_statusbar_layout_vodplayer);
		backButton = (ImageView) findViewById(R.id.back_button_vodplayer);
		infoTextView = (TextView) findViewById(R.id.info_vodplayer);
		lockButton = (FrameLayout) findViewById(R.id.lock_button_vodplayer);
		lockIcon = (ImageView) findViewById(R.id.lock_icon_vodplayer);
		snapshotButton = (FrameLayout) findViewById(R.id.snapshot_button_vodplayer);
		snapshotIcon = (ImageView) findViewById(R.id.snapshot_icon_vodplayer);
		
		controlBar = (RelativeLayout) findViewById(R.id.control_bar_layout_vodplayer);
		pauseButton = (ImageView) findViewById(R.id.pause_button_vodplayer);
		playingSeekBar = (SeekBar) findViewById(R.id.seekbar_vodplayer);
		
		displayFromTimeTextView = (TextView) findViewById(R.id.period_from_time_vodplayer);
		displayToTimeTextView = (TextView) findViewById(R.id.period_to_time_vodplayer);
		playTimeTextView = (TextView) findViewById(R.id.play_time_vodplayer);
		channelButton = (TextView) findViewById(R.id.channel_button_vodplayer);
		programButton = (TextView) findViewById(R.id.program_button_vodplayer);
		
		channelsLayout = (LinearLayout)findViewById(R.id.channels_layout_vodplayer);
		groupListView = (ListView) findViewById(R.id.channels_group_list_vodplayer);
		channelListView= (ListView) findViewById(R.id.channels_channel_list_vodplayer);
		
		programsLayout = (LinearLayout)findViewById(R.id.programs_layout_vodplayer);
		dateListView = (ListView) findViewById(R.id.programs_date_list_vodplayer);
		programListView = (ListView) findViewById(R.id.programs_program_list_vodplayer);
		
		snapshotLayout = (RelativeLayout) findViewById(R.id.snapshot_layout_vodplayer);
		cancelSnapshotButton = (Button) findViewById(R.id.cancel_snapshot_button_vodplayer);
		saveSnapshotButton = (Button) findViewById(R.id.save_snapshot_button_vodplayer);
		snapshotImage = (ImageView) findViewById(R.id.snapshot_image_vodplayer);
		
		// 信息栏下移到系统状态栏之下
		RelativeLayout.LayoutParams infoStatusbarLayoutParams = (RelativeLayout.LayoutParams) infoStatusBar.getLayoutParams();
		// Pushes the info bar below the system status bar by that bar's height.
		infoStatusbarLayoutParams.setMargins(0, CommonUtil.getStatusBarHeight(VodPlayerActivity.this), 0, 0);
		infoStatusBar.setLayoutParams(infoStatusbarLayoutParams);
		infoStatusBar.requestLayout();
		
		// ChannelGroup列表和Channel列表的布局需要根据屏宽单独说明
		LinearLayout.LayoutParams channelListViewLayoutParams = (LinearLayout.LayoutParams) channelListView.getLayoutParams();
		// Each right-hand list takes the screen width minus the left list's width minus 1 px.
		channelListViewLayoutParams.width = GlobalVariable.g_screenWidth - groupListView.getLayoutParams().width - 1;
		channelListView.setLayoutParams(channelListViewLayoutParams); 
		channelListView.requestLayout();
		
		// DateList列表和Program列表的布局需要根据屏宽单独说明
		LinearLayout.LayoutParams programListViewLayoutParams = (LinearLayout.LayoutParams) programListView.getLayoutParams();
		programListViewLayoutParams.width = GlobalVariable.g_screenWidth - dateListView.getLayoutParams().width - 1;
		programListView.setLayoutParams(programListViewLayoutParams); 
		programListView.requestLayout();
		
		// 截屏图片大小设为屏幕大小
		RelativeLayout.LayoutParams snapshotImageLayoutParams = (RelativeLayout.LayoutParams) snapshotImage.getLayoutParams();
		snapshotImageLayoutParams.width = GlobalVariable.g_screenWidth; 
		snapshotImageLayoutParams.height = GlobalVariable.g_screenHeight;
		snapshotImage.setLayoutParams(snapshotImageLayoutParams); 
		snapshotImage.requestLayout();
		
		mMaxVolume = audioManger.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(this, new VodPlayerGestureListener());
		
		// The TextureView stays hidden until setTexture on the first play event; making it visible
		// then creates its surface.
		playerTextureView.setVisibility(View.INVISIBLE);
		
		bufferingLayout.setVisibility(View.INVISIBLE);
		bufferingStatusBar_playing.setVisibility(View.INVISIBLE);
		
		loadingScreen.setVisibility(View.VISIBLE);
		loadingPragramTxt.setVisibility(View.VISIBLE);
		m_currChannel.setCurrentProgramTitle(getCurrentChannelProgramTitle());
		loadingPragramTxt.setText(m_currChannel.getCurrentProgramTitle());
		loadingStatusTxt.setVisibility(View.VISIBLE);
		loadingBufferingStatusBar.setVisibility(View.VISIBLE);
		loadingChannelNameTxt.setVisibility(View.VISIBLE);
		loadingChannelNameTxt.setText(m_currChannel.getChannelName());
		m_showChannelsAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_channels);
		m_hideChannelsAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_channels);
		m_showProgramsAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_programs);
		m_hideProgramsAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_programs);
		
		m_showInfoStatusBarAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_infostatusbar);
		m_hideInfoStatusBarAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_infostatusbar);
		m_showLockButtonAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_lockbutton);
		m_hideLockButtonAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_lockbutton);
		m_showSnapshotButtonAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_snapshotbutton);
		m_hideSnapshotButtonAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_snapshotbutton);
		m_showControlBarAnimation= AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_show_controlbar);
		m_hideControlBarAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.player_hide_controlbar);
		m_keepingAnimation = AnimationUtils.loadAnimation(VodPlayerActivity.this, R.anim.keeping);
		
		// Starting state without animation: controls, lists and snapshot hidden, and the time
		// window computed from m_start_id.
		showControlLayout(false, false);
		showSystemStatusBar(false);
		refreshControlBar(true);
		
		showChannels(false, false);
		showPrograms(false, false);
		showSnapshotLayout(false);
	}

	/**
	 * Clears the gesture baselines and replaces any pending hide message, so the icon hides 500 ms
	 * after the last gesture ends.
	 */
	private void endGesture() {
		mVolume = -1;
		mBrightness = -1f;
		
		Message message = new Message();
		message.what = ConstantSetting.EVENT_HIDE_OPERATION;
		handler.removeMessages(message.what);
		handler.sendMessageDelayed(message, 500L);
	}

	/**
	 * percent is the fraction of screen height moved upward. Example: max 15, start 6, 20% up
	 * gives 6 + 3 = 9 and progress 9 × 100 / 15 = 60; the result is clamped to 0..max.
	 */
	private void onVolumeSlide(float percent) {
		if (mVolume == -1) {
			mVolume = audioManger.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
			grestureOperationIconImageView.setImageResource(R.mipmap.player_gesture_volumn);
			grestureOperationLayout.setVisibility(View.VISIBLE);
		}

		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		// 变更进度条
		audioManger.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		operationGrestureProgressBar.setProgress(index * 100 / mMaxVolume);
	}

	/**
	 * A non-positive window brightness (the system default) starts from 0.5, and the result is
	 * clamped to 0.01..1. Example: 0.5 plus 0.3 gives 0.8, shown as 80.
	 */
	private void onBrightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f) {
				mBrightness = 0.5f;
			} else if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
			grestureOperationIconImageView.setImageResource(R.mipmap.player_gesture_bright);
			grestureOperationLayout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		getWindow().setAttributes(lpa);

		operationGrestureProgressBar.setProgress((int) (lpa.screenBrightness * 100));
	}

	/**
	 * Until the first prepare completes, the overlay stays hidden and the loading screen's bar
	 * stays shown whatever is requested.
	 */
	private void showBuffering(boolean enabled) {
		if (enabled) {
			bufferingLayout.setVisibility(View.VISIBLE);
			loadingBufferingStatusBar.setVisibility(View.VISIBLE);
		} else {
			bufferingLayout.setVisibility(View.INVISIBLE);
			loadingBufferingStatusBar.setVisibility(View.INVISIBLE);
		}
		if (!loadingCompleted) {
			bufferingLayout.setVisibility(View.INVISIBLE);
			loadingBufferingStatusBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The start id is converted with the same × 300 used elsewhere. The default is the last
	 * entry's title, and an empty title never replaces one already found. If the channel or the
	 * date has no programs, the result is an empty string.
	 */
	private String getCurrentChannelProgramTitle() {
		long playStart = m_start_id * 300L;
		DateTimeUtil.convertMillisToString(playStart, "yyyy-MM-dd", TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		
		Map<String, List<Program>> programMap = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid());
		// A missing map for the channel or date gives an empty list, so the result is "".
		List<Program> programList = programMap == null ? null : programMap.get(m_diplayInfo.programDate);
		if (programList != null && programList.size() > 0) {
			String currentProgramName = programList.get(programList.size() - 1).getTitle();
			// Walking from the last entry toward the first, each entry whose computed start is at
			// or before playStart overwrites the title; the walk stops at the first entry starting
			// after playStart.
			for (int i = programList.size() - 1; i >= 0; i--) {
				Program p = programList.get(i);
				if (playStart < BusinessUtil.calcRealMillisecondOfProgramTime(p.getProgramPlayingTime())) {
					break;
				}
				String programName = p.getTitle();
				if (programName == null || programName.isEmpty()) {
				} else {
					currentProgramName = programName;
				}
			}
			return currentProgramName;
		}
		
		return "";
	}
	
	/**
	 * Wires the overlay controls; the info label shows the channel name in brackets followed by
	 * the program title on one line, truncated at the end.
	 */
	private void setControlComponents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyDownEvent_Back();
			}
		});
		
		infoTextView.setText("【" + m_currChannel.getChannelName() + "】" + getCurrentChannelProgramTitle());
		infoTextView.setSingleLine();
		infoTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		lockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle of the lock restarts the auto-hide countdown.
				if (!m_isLocked) {
					lockScreen(true);
					renewAutoHideControlViewTask();
				} else {
					lockScreen(false);
					renewAutoHideControlViewTask();
				}
			}
		});
		
		snapshotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grabs the current video frame; if none is returned the overlay still opens and
				// the controls are hidden.
				m_snapshotBitmap = playerTextureView.getBitmap();
				if (m_snapshotBitmap != null) {
					snapshotImage.setImageBitmap(m_snapshotBitmap);
				}
				
				showSnapshotLayout(true);
				showControlView(false);
			}
		});
		
		pauseButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				pausePlaying();
				renewAutoHideControlViewTask();
			}
		});
		
		playingSeekBar.setOnSeekBarChangeListener(this);
		
		programButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrograms(true);
				showControlView(false);
			}
		});
		
		channelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChannels(true);
				showControlView(false);
			}
		});
		
		playingSeekBar.setEnabled(true);
	}
	
	/**
	 * On first call, rounds the start time down to a whole hour. For example, m_start_id
	 * 12,001,000 → 3,600,300,000 ms, minus 300,000 ms remainder → 3,600,000,000 ms → 3,600,000 s.
	 * Later calls move the one-hour window to the hour holding the reported time once that time
	 * reaches the window's end.
	 */
	private void refreshControlBar(boolean isFirst) {
		if (isFirst) {
			displayedFromTimeSeconds = (m_start_id * 300L - m_start_id * 300L % DISPLAYED_PERIOD) / 1000;
			displayFromTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds));
			displayToTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds + 1 * 60 * 60));
		} else {
			// m_time is parsed in the device's default zone and locale.
			long now = DateTimeUtil.convertStringToTime(m_time, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault());
			if ((displayedFromTimeSeconds * 1000 + DISPLAYED_PERIOD) <= now) {
				displayedFromTimeSeconds = (now - now % DISPLAYED_PERIOD) / 1000;
				displayFromTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime(displayedFromTimeSeconds));
				displayToTimeTextView.setText(BusinessUtil.calcDisplayTimeByProgramTime((displayedFromTimeSeconds + 1 * 60 * 60)));
			}
		}
	}

	/**
	 * Requires the channel's program map in the cache; it is called only after a successful load
	 * or when fetchPrograms found the cache complete. yyyy-MM-dd keys sort newest first as plain
	 * strings.
	 */
	private void setPrograms() {
		
		// 生成Date列表
		Map<String, List<Program>> programMap = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid());
		String[] dateList = new String[programMap.size()];
		dateList = programMap.keySet().toArray(dateList);
		Arrays.sort(dateList, Collections.reverseOrder());
		PlayerProgramsDateAdapter dateAdapter = new PlayerProgramsDateAdapter(dateList);
		dateListView.setAdapter(dateAdapter);
		
		int defaultSelection = dateAdapter.getDefaultSelection();
		dateListView.setSelected(true);
		dateListView.setSelection(defaultSelection);
		dateAdapter.setIconPosition(defaultSelection);
		dateAdapter.setCurrentItem(defaultSelection);
		
		// 为Date列表设置监听器
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				PlayerProgramsDateAdapter adapter = (PlayerProgramsDateAdapter) adapterView.getAdapter();
				adapter.setCurrentItem(position);
				adapter.notifyDataSetChanged();
				initProgramList(adapter.getItem(position));
			}
		});
		dateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		// 生成当前Date下的Program列表
		String currentDate = dateList[defaultSelection];
		initProgramList(currentDate);
		
	}
	
	/**
	 * Looks up the date's programs for the channel and scrolls to the adapter's current-program
	 * position when it is not negative.
	 */
	private void initProgramList(String date) {
		List<Program> programList = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid()).get(date);
		PlayerProgramsProgramAdapter programAdapter = new PlayerProgramsProgramAdapter(date, programList);
		programListView.setAdapter(programAdapter);
		
		int playingProgramPosition = programAdapter.getLivingProgramPosition();
		if (playingProgramPosition >= 0) {
			programListView.setSelection(playingProgramPosition);
		}
		programListView.setSelected(false);
		
		// 为Program列表填写监听器
		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				// A tap closes the program list.
				showPrograms(false);
				
				if (m_diplayInfo.channelGroupID == m_selected_channel_group_item && m_diplayInfo.channelItemID == position && m_selected_channel_item == position) {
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
	
	// 点击频道组合时刷新频道列表
	private int m_selected_channel_group_item = 0;
	/**
	 * Shows the user's channel groups with the first selected. Tapping the already selected group
	 * is ignored; other groups rebuild the channel list.
	 */
	private void setChannels() {
		String[] groupNameList = new String[GlobalVariable.g_userChannelGroupNameList.size()];
		groupNameList = GlobalVariable.g_userChannelGroupNameList.toArray(groupNameList);
		PlayerChannelsGroupAdapter channelGroupAdapter = new PlayerChannelsGroupAdapter(groupNameList);
		groupListView.setAdapter(channelGroupAdapter);
		groupListView.setSelected(true);
		groupListView.setSelection(0);
		channelGroupAdapter.setIconPosition(0);
		channelGroupAdapter.setCurrentItem(0);
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (m_selected_channel_group_item == position) {
					return;
				}
				m_selected_channel_group_item = position;
				PlayerChannelsGroupAdapter adapter = (PlayerChannelsGroupAdapter) adapterView.getAdapter();
				adapter.setCurrentItem(position);
				adapter.notifyDataSetChanged();
				initChannelList(position);
			}
		});
		groupListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_selected_channel_group_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
		
		int currentChannelGroupIndex = 0; // 频道组合的初始选定是第一组
		initChannelList(currentChannelGroupIndex);
	}
	
	private int m_selected_channel_item = 0;
	/**
	 * A tap closes the list, makes the tapped channel current and posts the switch to the live
	 * player through handler.
	 */
	private void initChannelList(int currentChannelGroupIndex) {
		List<Channel> channelList = GlobalVariable.g_userChannelListByGroup.get(currentChannelGroupIndex);
		PlayerChannelsChannelAdapter channelAdapter = new PlayerChannelsChannelAdapter(channelList);
		channelListView.setAdapter(channelAdapter);
		channelListView.setSelected(false);
		
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				showChannels(false);
				m_selected_channel_item = position;
				m_currChannel = GlobalVariable.g_userChannelListByGroup.get(m_selected_channel_group_item).get(m_selected_channel_item);
				Message message = new Message();
				message.what = ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER;
				handler.sendMessage(message);
			}
		});
		
		channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_selected_channel_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });
	}
	
	private void setSnapShotComponents() {
		cancelSnapshotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSnapshot();
			}
		});
		saveSnapshotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSnapshot();
			}
		});
	}
	
	/**
	 * Hides the overlay and restores the controls before recycling the frame.
	 */
	private void cancelSnapshot() {
		showSnapshotLayout(false);
		showControlView(true);
		if (m_snapshotBitmap != null) {
			m_snapshotBitmap.recycle();
			m_snapshotBitmap = null;
		}
	}
	
	/**
	 * With no captured frame the overlay is closed and false returned without restoring the
	 * controls; otherwise the result of saving is returned after cleanup.
	 */
	private boolean saveSnapshot() {
		if (m_snapshotBitmap == null) {
			showSnapshotLayout(false);
			return false;
		}
		
		boolean isSuccess = BusinessUtil.saveSnapShot(m_snapshotBitmap);
		showSnapshotLayout(false);
		showControlView(true);
		if (m_snapshotBitmap != null) {
			m_snapshotBitmap.recycle();
			m_snapshotBitmap = null;
		}
		
		return isSuccess;
	}

	/**
	 * Single taps close an open list or toggle the controls, double taps toggle pause, and
	 * vertical scrolls on the outer thirds change volume or brightness.
	 */
	private class VodPlayerGestureListener extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnDoubleTapListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent ev) {
			// Taps do nothing while the snapshot overlay is open.
			if (!m_isSnapshotVisible) {
				if (m_isChannelsVisible) {
					showChannels(false);
					showControlView(true);
				} else if (m_isProgramsVisible) {
					showPrograms(false);
					showControlView(true);
				} else {
					if (!m_isControlLayoutVisible) {
						showControlView(true);
					} else {
						showControlView(false);
					}
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			pausePlaying();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A locked screen ignores scrolls, so no volume or brightness change.
			if (m_isLocked) {
				return false;
			}

			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getRawY();
			Point windowSize = CommonUtil.getScreenSize(VodPlayerActivity.this);
			int windowWidth = windowSize.x;
			int windowHeight = windowSize.y;

			// Example on a 1080 px wide screen: starting right of 720 adjusts volume, left of 360
			// adjusts brightness, the middle third does nothing. Moving up gives a positive
			// fraction.
			if (mOldX > windowWidth * 2.0 / 3.0) {// 右侧调节音量
				onVolumeSlide((mOldY - y) / windowHeight);
			} else if (mOldX < windowWidth / 3.0) {// 左侧调节亮度
				onBrightnessSlide((mOldY - y) / windowHeight);
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
	
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	/**
	 * Runs on the Timer's background thread, not the main thread.
	 */
	private class NdkScanTask extends TimerTask {
		@Override
		public void run() {
			getNdkInfo();
		}
	}
	
	private void getNdkInfo() {
		if (m_Torrent != null) {
			m_Torrent.intervalProcess();
		}
	}
	
	/**
	 * Runs on the timer thread, so it only posts the hide request to handler.
	 */
	private class AutoHideControlViewTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = ConstantSetting.EVENT_HIDE_CONTROL_VIEW;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Ends the grace period and posts 403 so the bar is hidden on the main thread.
	 */
	private class AutoHideBufferStatusBarTask extends TimerTask {
		@Override
		public void run() {
			m_autoHidingBufferStatusBar = false;
			Message msg = new Message();
			msg.what = 403;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built on the activity recorded in g_currentRunningActivity and not cancelable; OK requests a
	 * FINISH stop.
	 */
	private void showMediaErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVariable.g_currentRunningActivity);
		builder.setTitle(getString(R.string.warning));
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				m_stopReason = ConstantSetting.STOP_REASON_FINISH;
				vodPlayer_stop();
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On every product other than the one named, zoom keys become previous and next track keys.
	 */
	private int mappingKeyCodeForSpecialDevices(int originalKeyCode) {
		int mappingKeyCode = originalKeyCode;
		if (!Build.PRODUCT.equals("f16ref")) {
			switch (originalKeyCode) {
			case KeyEvent.KEYCODE_ZOOM_IN:
				mappingKeyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
				break;
			case KeyEvent.KEYCODE_ZOOM_OUT:
				mappingKeyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
				break;
			}
		}
		return mappingKeyCode;
	}

	/**
	 * Discovery runs on a worker thread; only success posts the port-mapping step, and failure
	 * posts nothing.
	 */
	private void upnpDiscovery() {
		new Thread() {
			@Override
			public void run() {
				boolean isOK = UpnpUtil.discover();
				if (isOK) {
					Message msg = new Message();
					msg.what = ConstantSetting.EVENT_UPNP_SILENTLY_ADDPORTMAPPING;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Without a known gateway, posts a discovery request instead; a successful discovery comes
	 * back here.
	 */
	private void upnpAddPortMapping() {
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
	 * Stops, destroys and finishes immediately instead of waiting for the torrent's stop event.
	 */
	public void exit() {
		finishVodPlayerActivity();
	}
	
	/**
	 * The listener is set before the view becomes visible so the surface-available callback
	 * reaches this activity.
	 */
	private void setTexture() {
		playerTextureView.setSurfaceTextureListener(this);
		playerTextureView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Registers as controller before starting the torrent so its callbacks route here. Polling
	 * starts at once with a 100 ms period, views and listeners are set before the start request,
	 * and program data is fetched last.
	 */
	private void startPlaying() {
		m_Torrent.setController(this);
		
		m_ndkScanTask = new NdkScanTask();
		m_ndkScanTimer.schedule(m_ndkScanTask, 0, 100);
		
		setView();
		setChannels();
		setControlComponents();
		setSnapShotComponents();
		
		try {
			// A missing property also ends up as 60, since Integer.valueOf(null) throws
			// NumberFormatException.
			m_cfg_i_ab_size = Integer.valueOf(GlobalVariable.getGarlaVelProperty("cfg_i_ab_size"));
		} catch (NumberFormatException e) {
			m_cfg_i_ab_size = 60;
		}
		
		m_watched_start_time = System.currentTimeMillis();
		
		vodPlayer_start();
		
		fetchPrograms();
	}
	
	/**
	 * Toggles only between paused and playing; other statuses do nothing. Always returns true.
	 */
	private boolean pausePlaying() {
		if (m_status == 4) {
			pauseButton.setImageResource(R.mipmap.player_pause_btn);
			vodPlayer_play();
		} else if (m_status == 2) {
			pauseButton.setImageResource(R.mipmap.player_play_btn);
			vodPlayer_pause();
		}
		return true;
	}

	/**
	 * Requests a FINISH stop; the activity closes when the torrent confirms.
	 */
	public void finishPlaying() {
		m_stopReason = ConstantSetting.STOP_REASON_FINISH;
		vodPlayer_stop();
	}
	
	/**
	 * The cache is used only if it holds both the date 27 days before the server date and the date
	 * 2 days after, formatted in the device's default zone; otherwise programs load on a worker
	 * thread that posts success or failure.
	 */
	public void fetchPrograms() {
		if (GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid()) != null) {
			String[] dateList = new String[GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid()).size()];
			dateList = GlobalVariable.g_programMapCacheMap.get(m_currChannel.getHashid()).keySet().toArray(dateList);
			Arrays.sort(dateList);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
			Date serverDate = BusinessUtil.getServerDate();
			String start = simpleDateFormat.format(new Date(serverDate.getTime() - 27L * 24 * 60 * 60 * 1000));
			String end = simpleDateFormat.format(new Date(serverDate.getTime() + 2L * 24 * 60 * 60 * 1000));
			boolean startDateInMap = false;
			boolean endDateInMap = false;
			for (String date : dateList) {
				if (start.equals(date)) {
					startDateInMap = true;
				} else if (end.equals(date)) {
					endDateInMap = true;
				}
			}
			
			if (startDateInMap && endDateInMap) {
				setPrograms();
				return;
			}
		}
		
		new Thread() { // 实时Program加载线程
			@Override
			public void run() {
				boolean initPrograms = BusinessUtil.loadChannelPrograms(m_currChannel.getHashid());
				if (initPrograms) {
					Message msg = new Message();
					msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Picking the program already playing only closes the list. Otherwise the choice is stored and
	 * a RESTART stop is requested; ndkEvent_Stop then reopens this activity on it.
	 */
	public void programEvent_vodEvent(Program program, String programDate, int pos) { // Handle->PlayerActivity，回看事件
		showPrograms(false);
		if (m_diplayInfo.programDate.equals(programDate) && m_diplayInfo.programItemID == pos) { // 当前节目已经初始化，不需要刷新
			return;
		}
		this.m_selected_program = program;
		this.m_selected_program_date = programDate;
		this.m_selected_program_item = pos;
		
		m_stopReason = ConstantSetting.STOP_REASON_RESTART;
		vodPlayer_stop();
	}
	
	/**
	 * Finds the group index by group name and the channel index by hashid so the live player can
	 * select the same channel.
	 */
	public void programEvent_liveEvent(Program program, String programDate, int channelItemID) { // Handle->PlayerActivity，直播事件
		showPrograms(false);
		m_selected_channel_group_item = GlobalVariable.g_userChannelGroupNameList.indexOf(m_currChannel.getGroupName());
		m_selected_channel_item = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelListByGroup.get(m_selected_channel_group_item), m_currChannel.getHashid());
		Message message = new Message();
		message.what = ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER;
		handler.sendMessage(message);
	}
	
	/**
	 * Stores the program, then requests calendar permissions; the result arrives at
	 * doCalendarReminder or doFailReminder.
	 */
	public void programEvent_appointEvent(Program program, String programDate, int pos) {
		this.m_selected_program = program;
		this.m_selected_program_date = programDate;
		this.m_selected_program_item = pos;
		
		PermissionGen.with(VodPlayerActivity.this).addRequestCode(ConstantSetting.PERMISSION_CALENDAR).permissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).request();
	}
	
	public void programEvent_cancelEvent(Program program, String programDate, int pos) {
		CalendarReminderUtil.deleteCalendarEvent(VodPlayerActivity.this, program);
		BusinessUtil.cancelAppointment(program);
		CommonUtil.showMessage(VodPlayerActivity.this, R.string.cancel_success, 0);
	}
	
	/**
	 * Adds a calendar event only when none exists for the program, records the appointment and
	 * redraws the list.
	 */
	@PermissionSuccess(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doCalendarReminder() {
		if (CalendarReminderUtil.selectCalendarEvent(VodPlayerActivity.this, m_selected_program)) {
		} else {
			CalendarReminderUtil.addCalendarEvent(VodPlayerActivity.this, m_selected_program);
		}
		BusinessUtil.makeAppointment(m_selected_program);
		refreshProgramList();
		CommonUtil.showMessage(VodPlayerActivity.this, R.string.appoint_success, 0);
	}
	
	@PermissionFail(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doFailReminder() {
		CommonUtil.showMessage(VodPlayerActivity.this, R.string.app_no_access, 0);
	}
	
	/**
	 * The controller is cleared before handing over the torrent; the live player gets view type 1,
	 * start id 0 and the selected group and channel indexes.
	 */
	public void gotoLivePlayerActivity() {
		Intent intent = new Intent(VodPlayerActivity.this, LivePlayerActivity.class);
		intent.putExtra("torrent", m_Torrent);
		if (m_Torrent != null) {
			m_Torrent.setController(null);
		}
		intent.putExtra("torrent", m_Torrent);
		intent.putExtra("channel", m_currChannel);
		m_diplayInfo.channelGroupID = m_selected_channel_group_item;
		m_diplayInfo.channelItemID = m_selected_channel_item;
		m_diplayInfo.viewType = 1;
		m_diplayInfo.startPid = 0;
		intent.putExtra("data", m_diplayInfo);

		startActivity(intent);
		finish();
	}
	
	/**
	 * Stops if the user check fails; otherwise makes the program's channel current and posts the
	 * switch to the live player.
	 */
	public void switchToAppointment(int groupItemID, int selectedItem, Program program) { // Handle->PlayerActivity，预约事件
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}
		m_currChannel = program.getChannel();
		Message message = new Message();
		message.what = ConstantSetting.EVENT_SWITCH_TO_LIVEPLAYER;
		handler.sendMessage(message);
	}
	
	/**
	 * Requires initProgramList to have set the program adapter.
	 */
	public void refreshProgramList() {
		((PlayerProgramsProgramAdapter)programListView.getAdapter()).notifyDataSetChanged();
	}
	
	public Channel getCurrentChannel() {
		return m_currChannel;
	}
	
	/**
	 * Cancels any pending hide and schedules a new one 10 s out on the shared timer.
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
	
	/**
	 * Stops and destroys at once, then finishes, without waiting for the torrent's stop event.
	 */
	private void finishVodPlayerActivity() {
		vodPlayer_stop();
		vodPlayer_destroy();
		finish();
	}
}
