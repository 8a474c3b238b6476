/*
 * Shows the shared global list of booked programs and lets the user cancel a booking or open live
 * playback of its channel. onCreate calls initView and then initData after setContentView, because
 * initData wires the views that initView looks up. Every adapter and visibility decision reads
 * GlobalVariable.g_appointmentProgramList, so changes other code makes to that list show up here
 * once the adapter is notified. Both playback paths check the user state first, then start
 * LivePlayerActivity with the torrent from the launching intent, the channel and a PlayMode.
 */
package garlavel.snowplayerhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.base.BaseActivity;
import garlavel.snowplayerhd.adapter.AppointmentProgramsAdapter;
import garlavel.snowplayerhd.customwidget.MenuListView;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CalendarReminderUtil;

public class AppointmentProgramsActivity extends BaseActivity {
	public final static String TAG = AppointmentProgramsActivity.class.getName();

	private ImageView backImageView;

	private SwipeRefreshLayout programSwipeRefreshLayout;
	private MenuListView programListView;
	private RelativeLayout noRecordsLayout;

	private AppointmentProgramsAdapter appointmentProgramMenuListViewadapter;

	/**
	 * Every message is passed to BusinessUtil.handleMessage, and this same handler is given to
	 * checkUserState below.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			BusinessUtil.handleMessage(handler, msg);
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentprograms);
		// Kept only so it can be forwarded unchanged as the torrent extra when live playback
		// starts.
		mTorrent = (torrent) getIntent().getSerializableExtra("torrent");
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the global points at whichever activity came to the front last.
		GlobalVariable.g_currentRunningActivity = this;
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.button_back_appointmentprograms);

		programSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.program_swiperefreshlayout_appointmentprograms);
		programListView = (MenuListView) findViewById(R.id.program_list_appointmentprograms);
		noRecordsLayout = (RelativeLayout) findViewById(R.id.no_records_layout_appointmentprograms);
	}

	private void initData() {
		// Created empty when absent so the isEmpty check below never reads null.
		if (GlobalVariable.g_appointmentProgramList == null) {
			GlobalVariable.g_appointmentProgramList = new ArrayList<Program>();
		}
		programSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		programSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh loads nothing new: it shows the spinner for 1000 ms, then stops it and
				// redraws the adapter from whatever the global list holds by then.
				programSwipeRefreshLayout.setRefreshing(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						programSwipeRefreshLayout.setRefreshing(false);
						appointmentProgramMenuListViewadapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});

		// The adapter is built only when there is at least one booking; with an empty list only
		// the no-records layout is shown.
		if (GlobalVariable.g_appointmentProgramList.isEmpty()) {
			noRecordsLayout.setVisibility(View.VISIBLE);
			programSwipeRefreshLayout.setVisibility(View.GONE);
		} else {
			setProgramList();
			noRecordsLayout.setVisibility(View.GONE);
			programSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}

		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setProgramList() {
		appointmentProgramMenuListViewadapter = new AppointmentProgramsAdapter(GlobalVariable.g_appointmentProgramList, programListView);
		programListView.setAdapter(appointmentProgramMenuListViewadapter);
		programListView.setSelected(false);
	}

	/**
	 * Removes the program's calendar reminder and cancels the booking, then re-reads the global
	 * list so that the empty layout replaces the list once the last booking is gone.
	 */
	public void programEvent_cancelEvent(Program program, int position) {
		CalendarReminderUtil.deleteCalendarEvent(this, program);

		BusinessUtil.cancelAppointment(program);

		if (GlobalVariable.g_appointmentProgramList == null) {
			GlobalVariable.g_appointmentProgramList = new ArrayList<Program>();
		}
		if (GlobalVariable.g_appointmentProgramList.isEmpty()) {
			noRecordsLayout.setVisibility(View.VISIBLE);
			programSwipeRefreshLayout.setVisibility(View.GONE);
		} else {
			noRecordsLayout.setVisibility(View.GONE);
			programSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	public void programEvent_liveEvent(Program program, int position) {
		gotoLivePlayerActivity(program);
	}

	private void gotoLivePlayerActivity(Program program) {
		// If the user state check fails, the method returns without starting anything.
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}

		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", program.getChannel());

		PlayMode playMode = new PlayMode();
		// The group index is the position of the channel's group name in the user's group list,
		// and the item index is the channel's position within that group, found by hashid. For
		// example, group names [A, B] and a channel in B give channelGroupID 1. indexOf returns -1
		// when the name is absent.
		playMode.channelGroupID = GlobalVariable.g_userChannelGroupNameList.indexOf(program.getChannel().getGroupName());
		playMode.channelItemID = BusinessUtil.findIndexOfChannelByHashid(GlobalVariable.g_userChannelListByGroup.get(playMode.channelGroupID), program.getChannel().getHashid());
		playMode.viewType = 1;
		playMode.startPid = 0;

		intent.putExtra("data", playMode);
		startActivity(intent);
	}

	/**
	 * Same launch as gotoLivePlayerActivity, except the caller supplies the group and item indices
	 * instead of having them looked up.
	 */
	public void switchToAppointment(int channelGroupID, int channelItemID, Program program) {

		new Message();
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}

		Intent intent = new Intent(this, LivePlayerActivity.class);
		intent.putExtra("torrent", mTorrent);
		intent.putExtra("channel", program.getChannel());

		PlayMode play_mode = new PlayMode();
		play_mode.channelGroupID = channelGroupID;
		play_mode.channelItemID = channelItemID;
		play_mode.viewType = 1;
		play_mode.startPid = 0;

		intent.putExtra("data", play_mode);
		startActivity(intent);
	}

	public void refreshProgramList() {
		// Takes the adapter currently set on the list view, notifies it, then shows or hides the
		// empty layout according to the list's current size.
		AppointmentProgramsAdapter programsAdapter = (AppointmentProgramsAdapter) programListView.getAdapter();
		programsAdapter.notifyDataSetChanged();
		if (GlobalVariable.g_appointmentProgramList.isEmpty()) {
			noRecordsLayout.setVisibility(View.VISIBLE);
			programSwipeRefreshLayout.setVisibility(View.GONE);
		} else {
			noRecordsLayout.setVisibility(View.GONE);
			programSwipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}
}
