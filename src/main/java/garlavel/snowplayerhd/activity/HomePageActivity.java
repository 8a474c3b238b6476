/*
 * Runs the home screen: channel-group tabs, a grid of channel tiles for the chosen group, an
 * embedded preview player, and a date list beside a program list for the chosen channel. Startup
 * runs onCreate, initView, initData, setChannels and then initChannelList. A tile click sets
 * mCurrentChannel, starts a live preview and calls fetchPrograms, which either draws at once from
 * GlobalVariable.g_programMapCacheMap or loads on a worker thread and hands the result back
 * through handler to setPrograms and initProgramList. A program click goes to onProgramItemClick,
 * which compares the program's start with the device clock to pick replay, live or booking
 * handling. The m_selected_* indices and mCurrentChannel are shared by the tile, date and program
 * listeners, and the PreviewPlayerListener hooks hide or restore the title bar and program area
 * when the player changes size.
 */
package garlavel.snowplayerhd.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lihang.ShadowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.base.BaseActivity;
import garlavel.snowplayerhd.adapter.AChannelProgramsDateAdapter;
import garlavel.snowplayerhd.adapter.AChannelProgramsProgramAdapter;
import garlavel.snowplayerhd.customwidget.AutoNextLineLinearLayout;
import garlavel.snowplayerhd.customwidget.PreviewPlayer;
import garlavel.snowplayerhd.customwidget.TabScrollView;
import garlavel.snowplayerhd.customwidget.TitleBar;
import garlavel.snowplayerhd.listener.PreviewPlayerListener;
import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;

/**
 * As a PreviewPlayerListener, the activity receives the full, max and original size hooks below
 * from the PreviewPlayer it registers with in initData.
 */
public class HomePageActivity extends BaseActivity implements PreviewPlayerListener {
    public static final String TAG = HomePageActivity.class.getName();

    private TitleBar titleBar;

    private PreviewPlayer previewPlayer;

    private TabScrollView channelgroupTabScrollView;
    private AutoNextLineLinearLayout channelLinearLayout;

    private FrameLayout programsFrameLayout;
    private LinearLayout programsDataLayout;
    private ListView dateListView;
    private ListView programListView;

    /**
     * Selection indices start at -1, meaning nothing chosen, and initData sets group and channel
     * to 0. m_selected_channel_item is also used as a child index into channelLinearLayout to find
     * the tile whose highlight must be cleared.
     */
    private int m_selected_group_item = -1;
    private int m_selected_channel_item = -1;
    private int m_selected_date_item = -1;
    private int m_selected_program_item = -1;

    /**
     * Date key of the program picked last, as passed from the program list; replay copies it into
     * PlayMode.programDate.
     */
    private String m_selected_program_date;

    /**
     * Set only by a channel tile click, so fetchPrograms and setPrograms return early until the
     * user picks a channel; the handler also compares load results to it by reference.
     */
    private Channel mCurrentChannel;

    private Program mCurrentProgram;

    /**
     * Built as a field initializer on the main thread, so the Handler binds to the main looper and
     * the worker thread in fetchPrograms can hand results here to update views.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // BusinessUtil.handleMessage sees each message first, and only messages it does not
            // consume reach the switch. Returning false lets the Handler's own handleMessage run
            // as well.
            if (!BusinessUtil.handleMessage(HomePageActivity.this.handler, msg)) {
                switch (msg.what) {
                    case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS:
                        // a load for a channel picked before the current one draws nothing
                        if (msg.obj == mCurrentChannel) {
                            setPrograms();
                        }
                        break;
                    case ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL:
                        // The fail message carries no channel, so it hides the program area
                        // whichever channel's load failed.
                        HomePageActivity.this.programsDataLayout.setVisibility(View.INVISIBLE);
                        CommonUtil.showMessage(HomePageActivity.this, getString(R.string.programlist_is_empty), Toast.LENGTH_SHORT);
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Holds the decor view's system UI flags as read in onCreate; the size hooks OR the fullscreen
     * flags onto this value, so flags present at start are kept.
     */
    int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume so the global points at this activity whenever it comes
        // to the front.
        GlobalVariable.g_currentRunningActivity = this;

        CommonUtil.setFlags(this);

        setContentView(R.layout.activity_liveplayer);

        CommonUtil.setHalfTransparent(this);

        // 设置窗口顶格显示
        CommonUtil.setFitSystemWindow(this, false);

        // 记录系统状态条的显示状态
        uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        BusinessUtil.setRequestedOrientation(this);

        // Pad and phone layouts use different view ids, and initView picks its findViewById set by
        // the same flag, so the two choices must agree.
        if (GlobalVariable.g_isPad) {
            setContentView(R.layout.activity_homepage);
        } else {
            setContentView(R.layout.activity_homepage_cell);
        }

        // The caller passes the torrent in the "torrent" extra; it may be absent, which is why
        // each use of mTorrent checks for null first.
        mTorrent = (torrent) getIntent().getSerializableExtra("torrent");

        // initView must run first: initData reads previewPlayer and programsDataLayout, which stay
        // null until they are found.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reruns initData, which resets group and channel to 0 and rebuilds the
        // tiles; mTorrent keeps the value read in onCreate.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariable.g_currentRunningActivity = this;

        if (null != previewPlayer) {
            // Pairs with gotoBackground in onPause so playback follows the activity's foreground
            // state.
            previewPlayer.returnForeground();
        }

        refreshUserInfo();

        GlobalVariable.getStringConfig("LAST_WATCHED_CHANNEL");
        BusinessUtil.deleteDataFile(new File(GlobalVariable.getApkPath()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != previewPlayer) {
            previewPlayer.gotoBackground();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the password change screen, is handled; the preview player is
        // brought back here because onPause sent it to the background when that screen opened.
        if (2 == requestCode) {
            if (null != getPreviewPlayer()) {
                getPreviewPlayer().returnForeground();
            }

            // 修改密码结果返回
            if (RESULT_CANCELED == resultCode) {

            } else if (RESULT_OK == resultCode) {
                // 已经更新密码
                CommonUtil.showMessage(
                        HomePageActivity.this,
                        R.string.change_password_success,
                        Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The player is shut down before the activity finishes, and the caller receives
        // RESULT_CANCELED with an empty intent.
        this.previewPlayer.exit();
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    public void fullSizeBefore() {
        // 隐藏标题行
        titleBar.setVisibility(View.GONE);

        // 隐藏节目列表区域
        programsFrameLayout.setVisibility(View.GONE);

        // On phones the screen is locked to landscape, with the sensor choosing which way round;
        // pads keep their current orientation.
        if (!GlobalVariable.g_isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // 隐藏状态栏
        // 隐藏navigation bar，保持现有其他flag
        getWindow().getDecorView().setSystemUiVisibility(uiOptions
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void fullSizeAfter() {
    }

    /**
     * Max size hides the same views and sets the same immersive flags as full size.
     */
    @Override
    public void maxSizeBefore() {
        // 隐藏标题行
        titleBar.setVisibility(View.GONE);

        // 隐藏节目列表区域
        programsFrameLayout.setVisibility(View.GONE);

        // 强制横屏
        if (!GlobalVariable.g_isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // 隐藏状态栏
        // 隐藏navigation bar，保持现有其他flag
        getWindow().getDecorView().setSystemUiVisibility(uiOptions
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void maxSizeAfter() {

    }

    @Override
    public void origalSizeBefore() {
        // 显示标题行
        titleBar.setVisibility(View.VISIBLE);

        // 显示节目列表区域
        this.programsFrameLayout.setVisibility(View.VISIBLE);

        // Orientation goes back to what BusinessUtil.setRequestedOrientation chose in onCreate,
        // undoing the phone landscape lock.
        BusinessUtil.setRequestedOrientation(this);

        // FULLSCREEN stays on, so the status bar remains hidden, while LAYOUT_HIDE_NAVIGATION
        // replaces HIDE_NAVIGATION and IMMERSIVE_STICKY, so the navigation bar shows again.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    @Override
    public void origalSizeAfter() {
        // Only pads reset the player height, to 0, after returning to original size; the cast
        // requires the player's parent to be a LinearLayout.
        if (GlobalVariable.g_isPad) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) previewPlayer.getLayoutParams();
            linearLayoutParams.height = 0;
            previewPlayer.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * Looks up every view field in the layout chosen in onCreate; the two branches differ only in
     * the _cell suffix of the ids.
     */
    private void initView() {
        if (GlobalVariable.g_isPad) {
            this.titleBar = (TitleBar) findViewById(R.id.titlebar_homepage);
            this.previewPlayer = (PreviewPlayer) findViewById(R.id.player_layout_homepage);

            this.channelgroupTabScrollView = (TabScrollView) findViewById(R.id.channelgroup_scrollview_homepage);
            this.channelLinearLayout = (AutoNextLineLinearLayout) findViewById(R.id.channels_indicator_layout_homepage);
            this.programsFrameLayout = (FrameLayout) findViewById(R.id.programs_layout_homepage);
            this.programsDataLayout = (LinearLayout) findViewById(R.id.programs_data_layout_homepage);
            this.dateListView = (ListView) findViewById(R.id.date_list_homepage);
            this.programListView = (ListView) findViewById(R.id.program_list_homepage);
        } else {
            this.titleBar = (TitleBar) findViewById(R.id.titlebar_homepage_cell);
            this.previewPlayer = (PreviewPlayer) findViewById(R.id.player_layout_homepage_cell);

            this.channelgroupTabScrollView = (TabScrollView) findViewById(R.id.channelgroup_scrollview_homepage_cell);
            this.channelLinearLayout = (AutoNextLineLinearLayout) findViewById(R.id.channels_indicator_layout_homepage_cell);
            this.programsFrameLayout = (FrameLayout) findViewById(R.id.programs_layout_homepage_cell);
            this.programsDataLayout = (LinearLayout) findViewById(R.id.programs_data_layout_homepage_cell);
            this.dateListView = (ListView) findViewById(R.id.date_list_homepage_cell);
            this.programListView = (ListView) findViewById(R.id.program_list_homepage_cell);
        }
    }

    public PreviewPlayer getPreviewPlayer() {
        return this.previewPlayer;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    private void initData() {
        // Registers this activity so the player calls the size hooks above.
        this.previewPlayer.setListener(this);

        if (!GlobalVariable.g_isPad) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) previewPlayer.getLayoutParams();
            // Phone height is the shorter screen side times 540/960, a 16:9 box, and using the
            // shorter side gives the same height in either orientation. Example: a 1080 x 2340
            // screen gives 1080 * 540 / 960 = 607.5, which the cast truncates to 607 px.
            linearLayoutParams.height = (int) (((GlobalVariable.g_screenWidth >= GlobalVariable.g_screenHeight ? GlobalVariable.g_screenHeight : GlobalVariable.g_screenWidth) * 540f / 960f));
            previewPlayer.setLayoutParams(linearLayoutParams);
        }

        // 选中的第一个频道
        m_selected_group_item = 0;
        m_selected_channel_item = 0;
        // Builds the tabs and the tiles of group 0; no channel is current yet, so no programs are
        // fetched here.
        setChannels();

        // The program area stays hidden until setPrograms draws a channel's programs.
        programsDataLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置频道
     */
    private void setChannels() {
        // With no group names nothing is built: no tabs and, because initChannelList is called
        // below this check, no tiles either.
        if (GlobalVariable.g_userChannelGroupNameList == null
                || GlobalVariable.g_userChannelGroupNameList.size() == 0) {
            return;
        }

        String[] groupNameStrings = new String[GlobalVariable.g_userChannelGroupNameList
                .size()];
        groupNameStrings = GlobalVariable.g_userChannelGroupNameList
                .toArray(groupNameStrings);
        String[] tabStrings = new String[GlobalVariable.g_userChannelGroupNameList
                .size()];
        for (int i = 0; i < groupNameStrings.length; i++) {
            // Each tab label is the group name padded with one space on both sides, so "News"
            // becomes " News ".
            tabStrings[i] = " " + groupNameStrings[i] + " ";
        }

        // Group 0's tiles are drawn first, matching m_selected_group_item set to 0 in initData.
        initChannelList(0);
        this.channelgroupTabScrollView.setParams(2, 0,
                tabStrings, true, 14);
        final RelativeLayout[] tabItems = this.channelgroupTabScrollView
                .getTabs();
        for (int i = 0; i < tabItems.length; i++) {
            // Each tab's tag holds its Integer position, which onClick reads back to learn which
            // group was hit.
            tabItems[i].setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    HomePageActivity.this.channelgroupTabScrollView
                            .setTabClick(position);
                    // A click on the tab already selected still updates the tab visuals through
                    // setTabClick but skips rebuilding the tiles.
                    if (m_selected_group_item == position) {
                        return;
                    }
                    m_selected_group_item = position;

                    // A new group rebuilds the tiles and hides the old channel's program list;
                    // m_selected_channel_item is left unchanged, which is why the tile click
                    // handler checks for a missing child.
                    initChannelList(position);
                    HomePageActivity.this.programsDataLayout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * 初始化频道列表
     */
    private void initChannelList(int position_group) {
        // position_group must be a valid index into g_userChannelListByGroup, or get throws
        // IndexOutOfBoundsException; tab positions follow group-name order, so both lists must
        // have the same length.
        if (GlobalVariable.g_userChannelListByGroup == null
                || GlobalVariable.g_userChannelListByGroup.size() == 0) {
            return;
        }

        final List<Channel> channelList = GlobalVariable.g_userChannelListByGroup
                .get(position_group);

        // Old tiles are removed so that each child index equals the channel's position in
        // channelList, which the click handler relies on when it calls getChildAt.
        channelLinearLayout.removeAllViews();
        channelLinearLayout.setPadding(1, 1, 1, 1);
        channelLinearLayout.setSpacing(5, 2);

        for (int i = 0; i < channelList.size(); i++) {
            // Copied into a final local so each tile's listener keeps its own index.
            final int position = i;
            final View channelItem = View.inflate(this,
                    R.layout.item_channelgroup_channel, null);

            ImageView iconImageView = (ImageView) channelItem
                    .findViewById(R.id.logo_item_channelgroup_channel);

            Bitmap chLogoBitmap = channelList.get(i).getLogoBitmap().getBitmap();
            iconImageView.setImageBitmap(chLogoBitmap);
            TextView titleTextView = (TextView) channelItem
                    .findViewById(R.id.name_item_channelgroup_channel);
            titleTextView.setText(channelList.get(i).getChannelName());

            if (!GlobalVariable.g_isPad) {
                ViewGroup.LayoutParams layoutParams = iconImageView.getLayoutParams();
                // On phones the logo is fixed at 160 x 160 pixels, since LayoutParams sizes are in
                // pixels, and the channel name is hidden.
                layoutParams.width = 160;
                layoutParams.height = 160;
                iconImageView.setLayoutParams(layoutParams);

                layoutParams = titleTextView.getLayoutParams();
                titleTextView.setVisibility(View.GONE);
            }

            channelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set first because channelEvent_liveEvent and fetchPrograms both read
                    // mCurrentChannel.
                    mCurrentChannel = channelList.get(position);

                    // 恢复上一个选中的频道
                    View lastchannelItem = channelLinearLayout
                            .getChildAt(m_selected_channel_item);
                    // 切换分组后原选中位置可能已不存在
                    if (lastchannelItem != null) {
                        ShadowLayout lastshadowView = (ShadowLayout) lastchannelItem
                                .findViewById(R.id.shadowLayout_channelgroup_channel);
                        // The previous tile's shadow and name colour go back to COLOR_BASIC and
                        // COLOR_LIGHT_BLACK_6.
                        lastshadowView.setShadowColor(ConstantSetting.COLOR_BASIC);
                        lastshadowView.invalidate();
                        TextView lasttextView = (TextView) lastchannelItem
                                .findViewById(R.id.name_item_channelgroup_channel);
                        lasttextView.setTextColor(ConstantSetting.COLOR_LIGHT_BLACK_6);
                    }

                    // 设置当前频道
                    m_selected_channel_item = position;
                    View channelItem = channelLinearLayout
                            .getChildAt(m_selected_channel_item);
                    ShadowLayout shadowView = (ShadowLayout) channelItem
                            .findViewById(R.id.shadowLayout_channelgroup_channel);
                    // The chosen tile gets a blue shadow at alpha 240 of 255, and its name is
                    // drawn in COLOR_WHITE_BASIC.
                    shadowView.setShadowColor(Color.argb(240, 0x33, 0x66, 0xff));
                    TextView textView = (TextView) channelItem
                            .findViewById(R.id.name_item_channelgroup_channel);
                    textView.setTextColor(ConstantSetting.COLOR_WHITE_BASIC);

                    // Live preview starts before the program table is requested, so playback does
                    // not wait for the schedule to load.
                    channelEvent_liveEvent(mCurrentChannel, position);

                    // 取节目表
                    fetchPrograms();
                }
            });

            // 添加到频道列表
            this.channelLinearLayout.addView(channelItem);
        }
    }

    /**
     * 取频道的节目表
     */
    public void fetchPrograms() {
        // There is nothing to fetch until a channel tile has been clicked.
        if (null == mCurrentChannel) {
            return;
        }

        boolean needGet = false;
        // The cache maps a channel hashid to a map from date key to that day's program list; a
        // channel with no entry needs a full load.
        if (GlobalVariable.g_programMapCacheMap.get(this.mCurrentChannel.getHashid()) == null) {
            needGet = true;
        } else {
            String[] dateKeyArray = new String[GlobalVariable.g_programMapCacheMap
                    .get(this.mCurrentChannel.getHashid()).size()];
            dateKeyArray = GlobalVariable.g_programMapCacheMap
                    .get(this.mCurrentChannel.getHashid())
                    .keySet()
                    .toArray(dateKeyArray);
            Arrays.sort(dateKeyArray);

            boolean beforeDateFound = false;
            boolean afterDateFound = false;

            // 节目表缓存日期，若包含27日前日期和2日后日期，则认为已经缓存不需要再取
            String formatString = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(
                    formatString, Locale.getDefault());
            // Example: with server day D, the loop looks for the keys D-27 and D+2 in yyyy-MM-dd
            // form. A cache holding D-27 through D+2 is reused, while one that starts at D-26 or
            // ends at D+1 triggers a reload. Days between the two ends are not checked.
            Date putongNowTimeDate = BusinessUtil.getServerDate();
            Date putongBeforeTimeDate = new Date(
                    putongNowTimeDate.getTime()
                            - (ConstantSetting.ONE_DAY * 27));
            // ONE_DAY is one day in ms, so this window is measured from BusinessUtil.getServerDate
            // and not from the device clock that onProgramItemClick uses.
            Date putongAfterTimeDate = new Date(
                    putongNowTimeDate.getTime()
                            + (ConstantSetting.ONE_DAY * 2));

            // 判断缓存是否包含以上2种日期
            for (String dateString : dateKeyArray) {
                if (sdf.format(putongBeforeTimeDate).equals(dateString)) {
                    beforeDateFound = true;
                } else if (sdf.format(putongAfterTimeDate).equals(dateString)) {
                    afterDateFound = true;
                }
            }

            if (!(beforeDateFound && afterDateFound)) {
                needGet = true;
            }
        }

        // Cached data is drawn at once on the main thread; otherwise the load runs on a new thread
        // so the UI is not blocked.
        if (!needGet) {
            // 初始化节目列表
            setPrograms();
        } else {
            Thread getProgramsThread = new Thread() {
                @Override
                public void run() {
                    // The channel is captured once so the message names the channel actually
                    // loaded, even if the user picks another tile while the load runs.
                    Channel loadingChannel = HomePageActivity.this.mCurrentChannel;
                    if (BusinessUtil.loadChannelPrograms(loadingChannel.getHashid())) {
                        Message msg = new Message();
                        msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS;
                        msg.obj = loadingChannel;
                        // sendMessage hands the result to the main-thread handler, which draws it
                        // only if the channel is still current.
                        HomePageActivity.this.handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ConstantSetting.EVENT_LOAD_CHANNEL_PROGRAM_FAIL;
                        HomePageActivity.this.handler.sendMessage(msg);
                    }
                }
            };
            getProgramsThread.start();
        }
    }

    /**
     * 初始化节目列表
     */
    private void setPrograms() {
        if (null == mCurrentChannel) {
            return;
        }

        Map<String, List<Program>> channelEpgs = GlobalVariable.g_programMapCacheMap.get(this.mCurrentChannel.getHashid());
        String[] dateKeyArray = new String[channelEpgs.size()];
        dateKeyArray = channelEpgs.keySet().toArray(dateKeyArray);
        // Keys in yyyy-MM-dd form sort lexically in date order, so reverseOrder puts the latest
        // date at index 0.
        Arrays.sort(dateKeyArray, Collections.reverseOrder());

        final AChannelProgramsDateAdapter dateAdapter = new AChannelProgramsDateAdapter(dateKeyArray);
        this.dateListView.setAdapter(dateAdapter);
        // The adapter decides which date to start on; that index is selected in the list, marked
        // with the icon and made the current item.
        final int defaultSelection = dateAdapter.getDefaultSelection();
        dateListView.setSelected(true);
        this.dateListView.setSelection(defaultSelection);
        dateAdapter.setIconPosition(defaultSelection);
        dateAdapter.setCurrentItem(defaultSelection);
        // Posted so the scroll runs after the list has laid out; it targets two rows above the
        // default, so a default of 5 scrolls toward row 3 and keeps the dates before it in view.
        dateListView.post(new Runnable() {
            @Override
            public void run() {
                HomePageActivity.this.dateListView.smoothScrollToPosition(defaultSelection - 2);
            }
        });

        // 日期列表单击处理
        this.dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap marks the row as current, redraws the date list and rebuilds the program
                // list for that date key.
                AChannelProgramsDateAdapter adapter = (AChannelProgramsDateAdapter) parent.getAdapter();
                adapter.setCurrentItem(position);
                adapter.notifyDataSetChanged();

                initProgramList(adapter.getItem(position));
            }
        });

        // Records selection changes such as key navigation; taps go through the click listener
        // above.
        this.dateListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_selected_date_item = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The program list for the default date is filled before the area is made visible, so the
        // area never appears with empty lists.
        initProgramList(dateKeyArray[defaultSelection]);
        programsDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化频道的节目列表
     *
     * @param program_date
     */
    private void initProgramList(final String program_date) {
        // The date comes from the cache's own key set for this channel, so the lookup finds a list
        // for it.
        final List<Program> programList = GlobalVariable.g_programMapCacheMap.get(this.mCurrentChannel.getHashid()).get(program_date);
        final AChannelProgramsProgramAdapter programsProgramAdapter = new AChannelProgramsProgramAdapter(program_date, programList);

        programListView.setAdapter(programsProgramAdapter);

        // 默认对齐到正在播放的一条，若不存在正在播放，则不定位
        final int defaultSelection = programsProgramAdapter.getLivingProgramPosition();
        if (defaultSelection >= 0) {
            programListView.setSelection(defaultSelection);
        }

        programListView.setSelected(false);

        // 节目列表单击处理
        programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_selected_program_item = position;
                // The click records the index and passes the date, list and index to
                // onProgramItemClick, which decides the play mode.
                onProgramItemClick(program_date, programList, position);
            }
        });

        programListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m_selected_program_item = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Starts a live preview of mCurrentChannel once BusinessUtil.checkUserState allows it. The
     * torrent's controller is cleared before the player takes the torrent over, and PlayMode
     * viewType 1 with startPid 0 carries the group index and the tile position.
     */
    public void channelEvent_liveEvent(Channel channel, int channelItemID) {
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        if (null != mTorrent) {
            mTorrent.setController(null);
        }

        PlayMode playerData = new PlayMode();
        playerData.channelGroupID = m_selected_group_item;
        playerData.channelItemID = channelItemID;
        playerData.viewType = 1;
        playerData.startPid = 0L;

        this.previewPlayer.start(this, mTorrent, mCurrentChannel, playerData);
    }

    /**
     * Opens the channel's program screen for the given tile position.
     */
    public void channelEvent_programEvent(Channel channel, int channelItemID) {
        gotoAChannelProgramsActivity(channelItemID);
    }

    /**
     * Replay stores the program, date and index before the user check, so they change even when
     * playback is refused. viewType 2 starts from the program's getFromId and carries the date and
     * list index instead of group and channel.
     */
    public void programEvent_vodEvent(Program program, String selected_program_date, int selected_program_item) {
        this.mCurrentProgram = program;
        this.m_selected_program_date = selected_program_date;
        this.m_selected_program_item = selected_program_item;
        Message msg = new Message();
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        if (null != mTorrent) {
            mTorrent.setController(null);
        }

        PlayMode playerData = new PlayMode();
        playerData.programDate = this.m_selected_program_date;
        playerData.programItemID = this.m_selected_program_item;
        playerData.viewType = 2;
        playerData.startPid = mCurrentProgram.getFromId();

        this.previewPlayer.start(this, mTorrent, mCurrentChannel, playerData);
    }

    /**
     * Live play from the program list uses the same PlayMode as a tile click, with the channel
     * index taken from m_selected_channel_item rather than from a parameter.
     */
    public void programEvent_liveEvent(Program program, String selected_program_date, int selected_program_item) {
        this.mCurrentProgram = program;
        this.m_selected_program_date = selected_program_date;
        this.m_selected_program_item = selected_program_item;
        Message msg = new Message();
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        if (null != mTorrent) {
            mTorrent.setController(null);
        }

        PlayMode playerData = new PlayMode();
        playerData.channelGroupID = m_selected_group_item;
        playerData.channelItemID = m_selected_channel_item;
        playerData.viewType = 1;
        playerData.startPid = 0L;

        this.previewPlayer.start(this, mTorrent, mCurrentChannel, playerData);
    }

    public void programEvent_appointEvent(Program program, String selected_program_date, int selected_program_item) {

    }

    public void programEvent_cancelEvent(Program program, String selected_program_date, int selected_program_item) {

    }

    /**
     * 跳转到直播Activity
     */
    private void gotoLivePlayerActivity() {
        // 直播处理
        Message msg = new Message();
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        // Opens LivePlayerActivity with the torrent, the selected channel and a live PlayMode.
        Intent intent = new Intent(this, LivePlayerActivity.class);
        intent.putExtra("torrent", mTorrent);
        // If the group or channel index is out of range, such as -1, the lookup throws and the
        // first channel of the first group is sent instead; PlayMode still carries the original
        // indices.
        try {
            intent.putExtra("channel",
                    GlobalVariable.g_userChannelListByGroup
                            .get(m_selected_group_item).get(
                            m_selected_channel_item));
        } catch (Exception e) {
            intent.putExtra("channel",
                    GlobalVariable.g_userChannelListByGroup
                            .get(0).get(0));
        }

        // 播放器数据对象
        PlayMode playerData = new PlayMode();
        playerData.channelGroupID = m_selected_group_item;
        playerData.channelItemID = m_selected_channel_item;
        playerData.viewType = 1;
        playerData.startPid = 0L;

        intent.putExtra("data", playerData);
        startActivity(intent);
    }

    /**
     * 跳转到频道节目列表Activity
     *
     * @param channelItemID
     */
    private void gotoAChannelProgramsActivity(int channelItemID) {
        // The channel index is stored before the user check, so it changes even when the screen is
        // not opened.
        m_selected_channel_item = channelItemID;

        Message msg = new Message();
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        Intent intent = new Intent(this, AChannelProgramsActivity.class);
        intent.putExtra("torrent", mTorrent);
        // A group of -1, meaning none chosen, falls back to 0; an out-of-range channel index still
        // throws on the lookup below.
        if (m_selected_group_item == -1) {
            m_selected_group_item = 0;
        }
        intent.putExtra("channel",
                GlobalVariable.g_userChannelListByGroup
                        .get(m_selected_group_item).get(m_selected_channel_item));

        startActivity(intent);
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // onResume calls this each time the activity returns, so the title bar redraws its user
        // info.
        this.titleBar.refreshUser();
    }

    /**
     * 刷新节目表
     */
    public void refreshProgramList() {
        // Call this only after initProgramList has set an adapter; before that getAdapter returns
        // null and the notify call fails.
        AChannelProgramsProgramAdapter programsProgramAdapter = (AChannelProgramsProgramAdapter) this.programListView
                .getAdapter();
        programsProgramAdapter.notifyDataSetChanged();
    }

    public void switchToAppointment(int selected_group_item,
                                    int selected_channel_item, Program program) {
        Message msg = new Message();
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        // Opens live play for the program's own channel; the group and channel indices come from
        // the caller, not from this activity's selection.
        Intent intent = new Intent(this, LivePlayerActivity.class);
        intent.putExtra("torrent", mTorrent);
        intent.putExtra("channel", program.getChannel());

        // 播放器数据对象
        PlayMode playerData = new PlayMode();
        playerData.channelGroupID = selected_group_item;
        playerData.channelItemID = selected_channel_item;
        playerData.viewType = 1;
        playerData.startPid = 0L;

        intent.putExtra("data", playerData);
        startActivity(intent);
    }

    /**
     * 节目列表上单击一个节目项
     */
    private void onProgramItemClick(String program_date, List<Program> programList, int programItem) {
        m_selected_program_date = program_date;
        m_selected_program_item = programItem;

        mCurrentProgram = programList.get(m_selected_program_item);

        // Times are compared with the device clock here, not with the server date that
        // fetchPrograms uses.
        Calendar calendarNow = Calendar.getInstance();

        long mCurrentTimeLong = calendarNow.getTimeInMillis();
        long mTargetFromLong = BusinessUtil.calcRealMillisecondOfProgramTime((mCurrentProgram.getProgramPlayingTime()));

        // 300000 ms is 5 minutes. Example at 20:00: a 19:00 program whose next program starts at
        // 19:30 is over and goes to replay, one whose next starts at 20:30 is still on and goes
        // live, and one with no next program also goes live.
        if (mTargetFromLong < (mCurrentTimeLong - 300000L)) {
            // 如果目标节目时间小于当前时间5分钟，则认为是往期节目
            Program nextProgram = BusinessUtil.findNextProgram(program_date, programList, programItem);
            if (null == nextProgram) {
                // 没有下一个节目

                // 直播模式处理
                programEvent_liveEvent(mCurrentProgram, program_date, programItem);
                return;
            } else {
                long mNextTimeLong = BusinessUtil.calcRealMillisecondOfProgramTime((nextProgram.getProgramPlayingTime()));

                if (mNextTimeLong <= mCurrentTimeLong) {
                    // 如果下一个的时间也小于或等于当前时间，则认为是往期节目，执行回看模式
                    programEvent_vodEvent(mCurrentProgram, program_date, programItem);
                    return;
                } else {
                    // 直播模式处理
                    programEvent_liveEvent(mCurrentProgram, program_date, programItem);
                    return;
                }
            }
        } else if ((mCurrentTimeLong - 300000L) <= mTargetFromLong && mTargetFromLong < mCurrentTimeLong) {
            Program nextProgram = BusinessUtil.findNextProgram(mCurrentProgram);
            if (null == nextProgram) {
                // 直播模式处理
                programEvent_liveEvent(mCurrentProgram, program_date, programItem);
                return;
            } else {
                long mNextTimeLong = BusinessUtil.calcRealMillisecondOfProgramTime((nextProgram.getProgramPlayingTime()));

                if (mNextTimeLong <= mCurrentTimeLong) {
                    // 如果下一个的时间也小于或等于当前时间，则认为已过期，不做处理
                    return;
                } else {
                    // 直播模式处理
                    programEvent_liveEvent(mCurrentProgram, program_date, programItem);
                    return;
                }
            }
        } else if (mTargetFromLong == mCurrentTimeLong) {
            // 目标正好等于当前时间时，直播
            programEvent_liveEvent(mCurrentProgram, program_date, programItem);
        } else {
            // 预约状态处理
            boolean isAppointProgram = false;
            // A future program counts as booked when an entry in g_appointmentProgramList has the
            // same channel hashid and playing time; a booked program goes to the cancel handler
            // and any other to the booking handler.
            if (null != GlobalVariable.g_appointmentProgramList
                    && GlobalVariable.g_appointmentProgramList.size() > 0) {
                Iterator<Program> iterator = GlobalVariable.g_appointmentProgramList
                        .iterator();
                while (iterator.hasNext()) {
                    Program program = iterator.next();

                    // 匹配该频道下的预约节目列表
                    if (program.getChannel().getHashid().equals(mCurrentProgram.getChannel().getHashid())
                            && program.getProgramPlayingTime() == mCurrentProgram.getProgramPlayingTime()) {
                        isAppointProgram = true;
                        break;
                    }
                }
            }
            if (isAppointProgram) {
                // 该节目已预约
                programEvent_cancelEvent(mCurrentProgram, program_date, programItem);
                return;
            } else {
                // 该节目未预约
                // 单击预约
                programEvent_appointEvent(mCurrentProgram, program_date, programItem);
            }
        }
    }
}
