/*
 * Shows the programme guide for one channel: a list of dates on one side and, for the chosen date,
 * that channel's programmes on the other. Programmes are taken from
 * GlobalVariable.g_programMapCacheMap, keyed by channel hashid and then by date string; on a cache
 * miss a worker thread calls BusinessUtil.loadChannelPrograms and reports back through the
 * main-thread handler, which then renders the list from the cache. Each programme row acts on the
 * label of its button: play on demand, play live, book a reminder (after asking for calendar
 * permissions) or cancel a booking. Playback starts LivePlayerActivity or VodPlayerActivity with
 * the torrent, the channel and a PlayMode.
 */
package garlavel.snowplayerhd.activity;

import android.Manifest;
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
import java.util.List;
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

public class ChannelDetailActivity extends BaseActivity {

	public static final String TAG = ChannelDetailActivity.class.getName();

	private ImageView backImageView;
	private ImageView currentChannelLogoImageView;
	private TextView currentChannelTitleTextView;
	private ListView dateListView;
	private ListView programListView;
	private LinearLayout programsLayout;
	private ImageView loadingImageView;
	/**
	 * Holds the cached list that fetchPrograms looked up; setPrograms reads its own list from the
	 * cache instead of this field.
	 */
	private List<Program> mProgramList;
	private List<String> mDateList;
	private Channel mCurrentChannel;
	/**
	 * Index into mDateList of the date being shown; it stays -1 until initDates sets it, and
	 * fetchPrograms cannot index mDateList with -1.
	 */
	private int m_selected_date_item = -1;
	/**
	 * Updated by the selection listener and by the programme events; gotoVodPlayerActivity sends
	 * it as programItemID.
	 */
	private int m_selected_program_item = -1;
	/**
	 * Set before a player launch or the permission request, because gotoVodPlayerActivity and
	 * doCalendarReminder read these fields rather than taking arguments.
	 */
	private Program m_selected_program;
	private String m_selected_program_date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeldetail);

		// mTorrent is inherited from BaseActivity; both values are read as Serializable extras
		// under the keys "torrent" and "channel".
		mTorrent = (torrent) getIntent().getSerializableExtra("torrent");
		mCurrentChannel = (Channel) getIntent().getSerializableExtra("channel");

		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.g_currentRunningActivity = this;
		// Runs on every resume, so the file at the APK path is handed to deleteDataFile each time
		// this screen comes back to the front.
		BusinessUtil.deleteDataFile(new File(GlobalVariable.getApkPath()));
	}

	private void initView() {
		backImageView = (ImageView) this.findViewById(R.id.button_back_channeldetail);
		currentChannelLogoImageView = (ImageView) this.findViewById(R.id.current_channel_logo_channeldetail);
		currentChannelTitleTextView = (TextView) this.findViewById(R.id.current_channel_title_channeldetail);
		dateListView = (ListView) this.findViewById(R.id.date_list_channeldetail);
		programListView = (ListView) this.findViewById(R.id.program_list_channeldetail);
		programsLayout = (LinearLayout) this.findViewById(R.id.programs_layout_channeldetail);
		loadingImageView = (ImageView) this.findViewById(R.id.loading_channeldetail);
	}

	private void initData() {
		// Assumes the "channel" extra is present and has a logo.
		currentChannelLogoImageView.setImageBitmap(mCurrentChannel.getLogoBitmap().getBitmap());
		currentChannelTitleTextView.setText(mCurrentChannel.getChannelName());
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelDetailActivity.this.finish();
			}
		});
		// initDates has to run first, because it sets m_selected_date_item, which fetchPrograms
		// uses as an index.
		initDates();
		// The spinner stays on and the list stays hidden until setPrograms or the load-failure
		// branch of the handler changes them.
		CommonUtil.loading(this, loadingImageView, true);
		programsLayout.setVisibility(View.INVISIBLE);
		fetchPrograms();
	}

	private void initDates() {
		mDateList = BusinessUtil.getAllDates();
		AChannelProgramsDateAdapter adapter = new AChannelProgramsDateAdapter(mDateList);
		dateListView.setAdapter(adapter);
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored before fetchPrograms runs, because the fetch reads it and
				// the handler compares loaded results against it.
				m_selected_date_item = position;
				((AChannelProgramsDateAdapter) parent.getAdapter()).setCurrentItem(position);
				((AChannelProgramsDateAdapter) parent.getAdapter()).notifyDataSetChanged();
				CommonUtil.loading(ChannelDetailActivity.this, loadingImageView, true);
				programsLayout.setVisibility(View.INVISIBLE);
				fetchPrograms();
			}
		});

		// The adapter picks the starting date; the same position is used for the selection, the
		// icon and the highlighted item.
		int defaultItemPosition = adapter.getDefaultSelection();
		m_selected_date_item = defaultItemPosition;
		dateListView.setSelected(true);
		dateListView.setSelection(defaultItemPosition);
		adapter.setIconPosition(defaultItemPosition);
		adapter.setCurrentItem(defaultItemPosition);
	}

	/**
	 * Serves a date from the cache when it has a non-empty list; a missing channel entry, a
	 * missing date or an empty list instead starts a background load.
	 */
	public void fetchPrograms() {
		String date = mDateList.get(m_selected_date_item);
		Map<String, List<Program>> datePrograms = GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid());
		if ((datePrograms != null)) {
			mProgramList = datePrograms.get(date);
			if ((mProgramList != null) && !(mProgramList.isEmpty())) {
				setPrograms();
				return;
			}
		}

		// The date position at the moment of the request is captured, so the handler can ignore a
		// reply for a date the user has since left.
		final int loadingDateItem = m_selected_date_item;
		new Thread() {
			@Override
			public void run() {
				// Both branches give 2 minus the position: position 0 gives 2, position 2 gives 0
				// and position 4 gives -2.
				int offset = 0;
				if (loadingDateItem >= 2) {
					offset = 2 - loadingDateItem;
				} else {
					offset = (loadingDateItem - 2) * -1;
				}

				// This blocking load runs on the worker thread; only a Message crosses back, so
				// every view change happens in the handler on the main thread.
				if (BusinessUtil.loadChannelPrograms(mCurrentChannel.getHashid(), offset)) {
					Message message = new Message();
					message.what = ConstantSetting.EVENT_LOAD_A_DATE_PROGRAM_SUCCEED;
					message.arg1 = loadingDateItem;
					// arg1 carries the requested date position; the failure message carries none.
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = ConstantSetting.EVENT_LOAD_A_DATE_PROGRAM_FAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Builds a new programme adapter for the current date and puts back the row listeners, then
	 * scrolls to the live programme if there is one.
	 */
	private void setPrograms() {
		String date = mDateList.get(m_selected_date_item);
		// Requires the cache to hold an entry for this channel, since get on a missing channel
		// returns null and the second get would then fail.
		List<Program> programList = GlobalVariable.g_programMapCacheMap.get(mCurrentChannel.getHashid()).get(date);
		AChannelProgramsProgramAdapter adapter = new AChannelProgramsProgramAdapter(date, programList);
		programListView.setAdapter(adapter);
		programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter labels each row's button with the row's state
				String state = ((TextView) view.findViewById(R.id.button_achannelprograms_program)).getText().toString();
				if (getString(R.string.vod).equals(state)) {
					// Each handler receives the programme together with the date and row that were
					// captured when this adapter was built.
					programEvent_vodEvent(programList.get(position), date, position);
				} else if (getString(R.string.living).equals(state)) {
					programEvent_liveEvent(programList.get(position), date, position);
				} else if (getString(R.string.appointment).equals(state)) {
					programEvent_appointEvent(programList.get(position), date, position);
				} else if (getString(R.string.cancel).equals(state)) {
					programEvent_cancelEvent(programList.get(position), date, position);
				}
			}
		});
		programListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Records keyboard or remote selection, so programItemID can reflect the
				// highlighted row.
				m_selected_program_item = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A negative position means no programme is live, and the list is left at the top.
		int livingProgramPosition = adapter.getLivingProgramPosition();
		if (livingProgramPosition >= 0) {
			programListView.setSelection(livingProgramPosition);
		}
		programListView.setSelected(false);
		// The spinner is stopped and the list is shown only here or in the failure branch of the
		// handler.
		CommonUtil.loading(this, loadingImageView, false);
		programsLayout.setVisibility(View.VISIBLE);
	}

	public void programEvent_vodEvent(Program program, String date, int programItemPosition) {
		m_selected_program = program;
		m_selected_program_date = date;
		m_selected_program_item = programItemPosition;
		gotoVodPlayerActivity();
	}

	public void programEvent_liveEvent(Program program, String date, int programItemPosition) {
		m_selected_program = program;
		m_selected_program_date = date;
		m_selected_program_item = programItemPosition;
		gotoLivePlayerActivity();
	}

	/**
	 * The outcome comes back to doCalendarReminder or doFailReminder, the methods tagged with the
	 * same request code.
	 */
	public void programEvent_appointEvent(Program program, String date, int programItemPosition) {
		m_selected_program = program;
		m_selected_program_date = date;
		m_selected_program_item = programItemPosition;
		PermissionGen
				.with(this)
				.addRequestCode(ConstantSetting.PERMISSION_CALENDAR)
				.permissions(
						Manifest.permission.READ_CALENDAR,
						Manifest.permission.WRITE_CALENDAR
				).request();
	}

	public void programEvent_cancelEvent(Program program, String date, int programItemPosition) {
		// Cancelling removes both the calendar entry and the booking, then redraws so the row
		// label changes.
		CalendarReminderUtil.deleteCalendarEvent(this, program);
		BusinessUtil.cancelAppointment(program);
		refreshProgramList();
		CommonUtil.showMessage(this, R.string.cancel_success, Toast.LENGTH_SHORT);
	}

	@PermissionSuccess(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doCalendarReminder() {
		// A calendar entry is added only when selectCalendarEvent reports none for this programme;
		// the booking is recorded in either case.
		if (CalendarReminderUtil.selectCalendarEvent(this, m_selected_program)) {
		} else {
			CalendarReminderUtil.addCalendarEvent(this, m_selected_program);
		}
		BusinessUtil.makeAppointment(m_selected_program);
		// Redrawing lets the adapter relabel the row for the new booking.
		refreshProgramList();
		CommonUtil.showMessage(this, R.string.appoint_success, Toast.LENGTH_SHORT);
	}

	@PermissionFail(requestCode = ConstantSetting.PERMISSION_CALENDAR)
	public void doFailReminder() {
		CommonUtil.showMessage(this, R.string.app_no_access, Toast.LENGTH_SHORT);
	}

	private void gotoLivePlayerActivity() {
		// checkUserState receives the handler and can post messages to it; when it returns false,
		// no activity is started.
		if (!(BusinessUtil.checkUserState(handler))) {
			return;
		}
		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", this.mCurrentChannel);
		PlayMode playMode = new PlayMode();
		// The live player takes the channel's group index and its index within that group, both
		// found from the current global channel lists.
		int channelGroupIndex = GlobalVariable.g_userChannelGroupNameList.indexOf(this.mCurrentChannel.getGroupName());
		int channelItemIndex = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelListByGroup.get(channelGroupIndex), this.mCurrentChannel.getHashid());
		playMode.channelGroupID = channelGroupIndex;
		playMode.channelItemID = channelItemIndex;
		// 1 = live view
		playMode.viewType = 1;
		playMode.startPid = 0;
		intent.putExtra("data", playMode);
		startActivity(intent);
	}

	private void gotoVodPlayerActivity() {
		if (!(BusinessUtil.checkUserState(handler))) {
			return;
		}
		Intent intent = new Intent(this, VodPlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		if (mTorrent != null) {
			// The torrent's controller is cleared before the torrent goes into the intent for the
			// on-demand player.
			mTorrent.setController(null);
		}
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", this.mCurrentChannel);
		PlayMode playMode = new PlayMode();
		playMode.programDate = m_selected_program_date;
		playMode.programItemID = m_selected_program_item;
		// 2 = vod view
		playMode.viewType = 2;
		// On-demand playback starts from the programme's from-id, while live playback starts at
		// pid 0.
		playMode.startPid = m_selected_program.getFromId();
		intent.putExtra("data", playMode);
		startActivity(intent);
	}

	/**
	 * Starts the live player for the programme's own channel rather than for mCurrentChannel,
	 * using the group and item indices the caller passes.
	 */
	public void switchToAppointment(int channelGroupID, int channelItemID, Program program) {
		if (!(BusinessUtil.checkUserState(handler))) {
			return;
		}
		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		Channel channel = program.getChannel();
		intent.putExtra("channel", channel);
		PlayMode playMode = new PlayMode();
		playMode.channelGroupID = channelGroupID;
		playMode.channelItemID = channelItemID;
		playMode.viewType = 1;
		playMode.startPid = 0;
		intent.putExtra("data", playMode);
		startActivity(intent);
	}

	public void refreshProgramList() {
		// Assumes setPrograms has already set an adapter; before that, getAdapter returns null.
		AChannelProgramsProgramAdapter adapter = ((AChannelProgramsProgramAdapter) programListView.getAdapter());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Built on the main thread while the activity is created, so the worker thread's messages run
	 * here, where views can be changed.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that BusinessUtil handles go no further.
			if (BusinessUtil.handleMessage(handler, msg))
				return false;

			switch (msg.what) {
				// programs loaded
				case ConstantSetting.EVENT_LOAD_A_DATE_PROGRAM_SUCCEED:
					// a load for a date picked before the current one draws nothing
					if (msg.arg1 == m_selected_date_item) {
						setPrograms();
					}
					break;
				// programs failed to load
				case ConstantSetting.EVENT_LOAD_A_DATE_PROGRAM_FAIL:
					// The list stays hidden and the spinner stops, so the user sees only the
					// empty-list message.
					CommonUtil.loading(ChannelDetailActivity.this, loadingImageView, false);
					programsLayout.setVisibility(View.INVISIBLE);
					CommonUtil.showMessage(ChannelDetailActivity.this, getString(R.string.programlist_is_empty), Toast.LENGTH_SHORT);
					break;
			}

			return false;
		}
	});

}
