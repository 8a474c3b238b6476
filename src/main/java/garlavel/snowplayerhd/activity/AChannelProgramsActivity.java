/*
 * Shows one channel's program guide as a list of days and a list of that day's programs, and
 * starts live playback, replay or calendar reminders from it. onCreate reads the torrent and
 * channel from the intent; initData then shows a loading indicator and calls fetchPrograms, which
 * either reuses the shared per-channel cache when it spans the needed date range or downloads on a
 * background thread that reports through the handler. Both paths end in setPrograms. The chosen
 * program, date and row are kept in fields for later callbacks.
 */
package garlavel.snowplayerhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.base.BaseActivity;
import garlavel.snowplayerhd.adapter.AChannelProgramsDateAdapter;
import garlavel.snowplayerhd.adapter.AChannelProgramsProgramAdapter;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CalendarReminderUtil;
import garlavel.snowplayerhd.util.CommonUtil;

public class AChannelProgramsActivity extends BaseActivity {
	
	public static final String TAG = AChannelProgramsActivity.class.getName();

	private static final int LOADING_STATUS_NONE = 0;
	private static final int LOADING_STATUS_START = 1;
	private static final int LOADING_STATUS_COMPLETED = 2;
	private static final int LOADING_STATUS_FAILED = 3;
	
	private ImageView backImageView;
	private ImageView currentChannelLogoImageView;
	private TextView currentChannelTitleTextView;

	private ListView dateListView;
	private ListView programListView;
	private LinearLayout programsLayout;
	private ImageView loadingImageView;

	private Channel mCurrentChannel;
	
	private Program m_selected_program;
	private String m_selected_program_date;
	private int m_selected_date_item = -1;
	private int m_selected_program_item = -1;
	
	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the activity's main
	 * thread, so setPrograms and the view changes run on the UI thread even though the download
	 * thread posts the messages.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// deal with common message
			if (!BusinessUtil.handleMessage(handler, msg)) {
				// These two codes are sent by the download thread started in fetchPrograms. Messages
				// that BusinessUtil.handleMessage already consumed never reach this switch.
				switch (msg.what) {
					case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS:
						// 节目单下载成功
						setPrograms();
						break;
					case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL:
						// 节目单下载失败
						CommonUtil.loading(AChannelProgramsActivity.this, loadingImageView, false);
						programsLayout.setVisibility(View.INVISIBLE);
						CommonUtil.showMessage(AChannelProgramsActivity.this, getString(R.string.programlist_is_empty), Toast.LENGTH_SHORT);
						break;
				}
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achannelprograms);

		// retrieve the torrent and Channel
		Intent intent = getIntent();
		mTorrent = (torrent) intent.getSerializableExtra("torrent");
		// Both extras must be present: initData dereferences mCurrentChannel immediately, so a
		// missing channel extra throws.
		mCurrentChannel = (Channel) intent.getSerializableExtra("channel");

		// create and initialize view
		initView();

		// initialized business data
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// set the current running activity
		GlobalVariable.g_currentRunningActivity = this;
		// clean the apk install package
		File file = new File(GlobalVariable.getApkPath());
		// Removes the file at the apk path each time this screen resumes.
		BusinessUtil.deleteDataFile(file);
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.button_back_achannelprograms);
		currentChannelLogoImageView = (ImageView) findViewById(R.id.current_channel_logo_achannelprograms);
		currentChannelTitleTextView = (TextView) findViewById(R.id.current_channel_title_achannelprograms);
		dateListView = (ListView) findViewById(R.id.date_list_achannelprograms);
		programListView = (ListView) findViewById(R.id.program_list_achannelprograms);
		programsLayout = (LinearLayout) findViewById(R.id.programs_layout_achannelprograms);
		loadingImageView = (ImageView) findViewById(R.id.loading_achannelprograms);
	}

	private void initData() {
		// set the current channel's related data
		currentChannelLogoImageView.setImageBitmap(mCurrentChannel.getLogoBitmap().getBitmap());
		currentChannelTitleTextView.setText(mCurrentChannel.getChannelName());
		
		// for back button
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The program area stays hidden until setPrograms reveals it; on a failed download it is
		// never shown.
		CommonUtil.loading(this, loadingImageView, true);
		programsLayout.setVisibility(View.INVISIBLE);

		fetchPrograms();
	}

	/**
	 * Requires the cache to hold an entry for this channel's hashid with at least one day: a
	 * missing entry gives a null map here, and an empty one leaves daysArray with no element for
	 * daysArray[selection].
	 */
	private void setPrograms() {
		// 应用不重复抓去
		Map<String, List<Program>> programMap = GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid());
		String[] daysArray = new String[programMap.size()];
		daysArray = programMap.keySet().toArray(daysArray);
		// fetchPrograms matches the keys against yyyy-MM-dd strings, and for that form reverse
		// string order is newest day first.
		Arrays.sort(daysArray, Collections.reverseOrder());
		
		// 节目日期列表
		AChannelProgramsDateAdapter dateAdapter = new AChannelProgramsDateAdapter(daysArray);
		dateListView.setAdapter(dateAdapter);

		// 设置默认显示日期
		int selection = dateAdapter.getDefaultSelection();
		dateListView.setSelected(true);
		dateListView.setSelection(selection);
		dateAdapter.setIconPosition(selection);
		dateAdapter.setCurrentItem(selection);

		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AChannelProgramsDateAdapter adapter = (AChannelProgramsDateAdapter) adapterView.getAdapter();
				// 设定当前选中项
				adapter.setCurrentItem(position);
				adapter.notifyDataSetChanged();
				// 根据日期显示对应节目单
				String programDate = adapter.getItem(position);
				// A click rebuilds the program list for the tapped day; the date list's own
				// highlight is updated first through notifyDataSetChanged.
				initProgramList(programDate);
			}
		});

		dateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Records the focus-driven selection, which is separate from clicks.
				m_selected_date_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// 根据选择日期显示节目单
		initProgramList(daysArray[selection]);
		CommonUtil.loading(this, loadingImageView, false);
		programsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * programDate is a day key of the channel's cache map.
	 */
	private void initProgramList(String programDate) {
		// Reads straight from the shared cache, so a programDate that is not a key of the
		// channel's map gives a null list to the adapter.
		List<Program> programList = GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid()).get(programDate);
		AChannelProgramsProgramAdapter programAdapter = new AChannelProgramsProgramAdapter(programDate, programList);
		programListView.setAdapter(programAdapter);
		
		// 定位到正在直播的项
		int position = programAdapter.getLivingProgramPosition();
		// A negative position means no program on this day is live, so the list keeps its default
		// scroll position.
		if (position >= 0) {
			programListView.setSelection(position);
		}

		// 初始设为false，点击一次即可有效
		programListView.setSelected(false);

		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter labels each row's button with the row's state
				String state = ((TextView) view.findViewById(R.id.button_achannelprograms_program)).getText().toString();
				// The action is chosen by comparing the row button's label with string resources,
				// so labels and checks stay in step across locales; a label matching none of the
				// four does nothing.
				if (getString(R.string.vod).equals(state)) {
					// position indexes programList directly, which assumes the adapter shows rows
					// in the list's own order.
					programEvent_vodEvent(programList.get(position), programDate, position);
				} else if (getString(R.string.living).equals(state)) {
					programEvent_liveEvent(programList.get(position), programDate, position);
				} else if (getString(R.string.appointment).equals(state)) {
					programEvent_appointEvent(programList.get(position), programDate, position);
				} else if (getString(R.string.cancel).equals(state)) {
					programEvent_cancelEvent(programList.get(position), programDate, position);
				}
			}
		});

		programListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Focus changes overwrite the same field that the click handlers set before they
				// act.
				m_selected_program_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	public void programEvent_vodEvent(Program program, String program_date, int program_item) {
		// 保存已选项
		m_selected_program = program;
		m_selected_program_date = program_date;
		m_selected_program_item = program_item;

		// 转到回看
		gotoVodPlayerActivity();
	}

	public void programEvent_liveEvent(Program program, String program_date, int program_item) {
		// 保存已选项
		m_selected_program = program;
		m_selected_program_date = program_date;
		m_selected_program_item = program_item;
		
		// 转到直播
		gotoLivePlayerActivity();
	}
	
	public void programEvent_appointEvent(Program program, String program_date, int program_item) {
		// 保存数据，用于后续
		m_selected_program = program;
		m_selected_program_date = program_date;
		m_selected_program_item = program_item;

		// 申请日历权限，结果回调 doCalendarReminder / doFailReminder
		PermissionGen.with(AChannelProgramsActivity.this).addRequestCode(ConstantSetting.PERMISSION_CALENDAR).permissions(
				"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"
			).request();
	}
	
	/**
	 * The order is delete the calendar entry, clear the appointment, then refresh, so the row's
	 * label reflects the new state before the toast appears.
	 */
	public void programEvent_cancelEvent(Program program, String program_date, int program_item) {
		// 删除指定日历
		CalendarReminderUtil.deleteCalendarEvent(this, program);
		// 改变预约状态
		BusinessUtil.cancelAppointment(program);
		refreshProgramList();
		CommonUtil.showMessage(this, R.string.cancel_success, Toast.LENGTH_SHORT);
	}
	
	// 授予日历权限后添加预约提醒
	@PermissionSuccess(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doCalendarReminder() {
		// Adds a calendar event only when none is found for the program, so repeated appointments
		// do not duplicate it; the appointment is recorded either way.
		if (!CalendarReminderUtil.selectCalendarEvent(this, m_selected_program)) {
			CalendarReminderUtil.addCalendarEvent(this, m_selected_program);
		}
		BusinessUtil.makeAppointment(m_selected_program);
		refreshProgramList();
		// 改变预约状态
		CommonUtil.showMessage(this, R.string.appoint_success, Toast.LENGTH_SHORT);
	}

	// 授予权限失败
	@PermissionFail(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doFailReminder() {
		CommonUtil.showMessage(this, R.string.app_no_access, Toast.LENGTH_SHORT);
	}

	private void gotoLivePlayerActivity() {
		// When the user check fails, no player is started.
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}
		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", mCurrentChannel);

		// 设置播放类型
		PlayMode playMode = new PlayMode();
		// indexOf returns -1 if the channel's group is not in the user's group list, and get(-1)
		// on the next line would then throw IndexOutOfBoundsException.
		playMode.channelGroupID = GlobalVariable.g_userChannelGroupNameList.indexOf(mCurrentChannel.getGroupName());
		playMode.channelItemID = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelListByGroup.get(playMode.channelGroupID), mCurrentChannel.getHashid());
		// The live paths here and in switchToAppointment use view type 1 with startPid 0, while
		// the replay path uses view type 2 with the program's from-id.
		playMode.viewType = 1;

		playMode.startPid = 0L;

		intent.putExtra("data", playMode);
		startActivity(intent);
	}
	
	private void gotoVodPlayerActivity() {
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}

		Intent intent = new Intent(this, VodPlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		
		if(mTorrent != null) {
			// Clearing the controller stops this activity from receiving torrent events after it
			// hands the torrent to the replay player.
			mTorrent.setController(null);
		}
		
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", mCurrentChannel);

		// 设置播放类型
		PlayMode playMode = new PlayMode();
		playMode.programDate = m_selected_program_date;
		playMode.programItemID = m_selected_program_item;
		playMode.viewType = 2;
		// Needs m_selected_program, which programEvent_vodEvent sets just before calling this
		// method.
		playMode.startPid = m_selected_program.getFromId();

		intent.putExtra("data", playMode);
		startActivity(intent);
	}
	
	public void switchToAppointment(int groupIndex, int itemIndex, Program subProgram) {
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}

		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);

		// 设置频道
		intent.putExtra("channel", subProgram.getChannel());

		// 设置播放参数
		PlayMode playMode = new PlayMode();
		playMode.channelGroupID = groupIndex;
		playMode.channelItemID = itemIndex;
		playMode.viewType = 1;
		playMode.startPid = 0L;

		intent.putExtra("data", playMode);
		startActivity(intent);
	}

	/**
	 * Only valid once initProgramList has installed an adapter; before that, getAdapter returns
	 * null.
	 */
	public void refreshProgramList() {
		// 更新节目单到最新状态
		((AChannelProgramsProgramAdapter) programListView.getAdapter()).notifyDataSetChanged();
	}
	
	public void fetchPrograms() {
		// The cache counts as complete only if it holds both boundary days. Days in between are
		// not checked.
		if (null != GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid())) {
			String[] cachedDatesArray = new String[GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid()).size()];
			cachedDatesArray = GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid()).keySet().toArray(cachedDatesArray);
			Arrays.sort(cachedDatesArray);
			
			// 计算回放节目(前27天)和预约提醒节目(后2天)的最早与最晚日期
			SimpleDateFormat frmDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date todayDate = BusinessUtil.getServerDate();
			// The L suffix keeps the arithmetic in long: 27 days is 2,332,800,000 ms, which
			// exceeds Integer.MAX_VALUE (2,147,483,647), and 2 days is 172,800,000 ms. So the
			// window runs from 27 days before the server date to 2 days after it.
			String earlyDate = frmDate.format(new Date(todayDate.getTime() - 27 * 24 * 60 * 60 * 1000L));
			String latestDate = frmDate.format(new Date(todayDate.getTime() + 2 * 24 * 60 * 60 * 1000L));
			boolean earlyTag = false, latestTag = false;
			for (String cachedDate : cachedDatesArray) {
				// The two boundary strings are always different days, so else-if cannot miss a
				// match.
				if (earlyDate.equals(cachedDate)) {
					earlyTag = true;
				} else if (latestDate.equals(cachedDate)) {
					latestTag = true;
				}
			}
			
			if (earlyTag && latestTag) {
				// 缓存中已经存在对应频道节目
				setPrograms();
				return;
			}
		}

		// 缓存中不存在该频道或对应日期的节目，从服务器下载
		new Thread() {
			@Override
			public void run() {
				// setPrograms reads the cache afterwards, so the success path relies on this call
				// having stored the channel's programs there.
				if (BusinessUtil.loadChannelPrograms(mCurrentChannel.getHashid())) {
					Message message = new Message();
					message.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
}
