/*
 * Builds the app's header strip: at construction it picks a layout from the globally tracked
 * current activity, fills in the version, notice, user id and expiry from GlobalVariable statics,
 * and wires the click handlers. Tapping the notice shows its text in a bubble popup. Tapping the
 * user id opens MeActivity, but only when the bar sits in HomePageActivity. Tapping the settings
 * icon shows an Android PopupMenu that logs out, opens the password screen or deletes data under
 * the APK path. init copies the global values only once, so refreshUser and refreshNotice must be
 * called to show later changes.
 */
package garlavel.snowplayerhd.customwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.ChangePasswordActivity;
import garlavel.snowplayerhd.activity.HomePageActivity;
import garlavel.snowplayerhd.activity.MeActivity;
import garlavel.snowplayerhd.activity.WelcomeActivity;
import garlavel.snowplayerhd.model.TitlePopuMenuItem;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;

public class TitleBar extends FrameLayout {
	public static String TAG = TitleBar.class.getName();	//TitleBar

	private View mContentView;

	TextView clientVersionTextView;
	MarqueeTextView noticeTextView;
	BubblePopupWindow noticeBubbleWindow;
	ImageView settingImageView;
	TextView userIdTextView;
	TextView expiredTimeTextView;
	TitlePopupMenu settingTitlePopupMenu;
	private Context mContext;
	/**
	 * Taken from GlobalVariable.g_currentRunningActivity in init, not from the constructor's
	 * context, and it may be null (the version branch checks for that).
	 */
	private Activity mParentActivity;

	/**
	 * Every message goes to BusinessUtil.handleMessage. Returning false lets the Handler's own
	 * handleMessage run as well. The same handler is passed to BusinessUtil.checkUserState before
	 * navigation.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
            BusinessUtil.handleMessage(handler, msg);
			return false;
		}
	});

	public TitleBar(Context context) {
		super(context);
        init(context);
	}
	/**
	 * Used when the bar is inflated from XML; like the plain constructor, it only delegates to
	 * init.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	private void init(Context context) {
		mParentActivity = GlobalVariable.g_currentRunningActivity;
		// The welcome screen always gets the wide layout, even on a phone; other screens choose by
		// g_isPad, and phones get view_titlebar_cell.
		if (mParentActivity instanceof WelcomeActivity){
			mContentView = View.inflate(context, R.layout.view_titlebar, null);
		} else if (GlobalVariable.g_isPad) {
			mContentView = View.inflate(context, R.layout.view_titlebar, null);
		} else {
			mContentView = View.inflate(context, R.layout.view_titlebar_cell, null);
		}

		mContext = context;
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

		clientVersionTextView = (TextView)mContentView.findViewById(R.id.client_version_titlebar);
		// A non-empty g_version is shown as is. Otherwise the label is built from the version
		// resource strings, or left blank when no parent activity was recorded.
		if (GlobalVariable.g_version.equals("")){
            if (mParentActivity == null){
                clientVersionTextView.setText("");
            } else {
                clientVersionTextView.setText(mContext.getResources().getString(R.string.version) + mContext.getString(R.string.version_name));
            }
		} else {
            clientVersionTextView.setText(GlobalVariable.g_version);
		}

		noticeTextView = (MarqueeTextView) mContentView.findViewById(R.id.notice_titlebar);
		// Created once per bar and reused by every tap on the notice.
		noticeBubbleWindow = new BubblePopupWindow(mParentActivity);
		noticeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoticeBubbel();
			}
		});

		// A null notice leaves the layout's default text in place.
		if (GlobalVariable.g_userNotice != null) {
			noticeTextView.setText(GlobalVariable.g_userNotice);
		}

        userIdTextView = (TextView) mContentView.findViewById(R.id.user_id_titlebar);
		// An empty or missing global id is filled from the saved "userid" config, and written back
		// into GlobalVariable.g_userId so other readers see it too.
		if (GlobalVariable.g_userId == null || "".equals(GlobalVariable.g_userId)) {
		    GlobalVariable.g_userId = GlobalVariable.getStringConfig("userid");
        }
        userIdTextView.setText(GlobalVariable.g_userId);
        // The user id opens the "me" screen.
        userIdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMeActivity();
            }
        });

        expiredTimeTextView = (TextView)mContentView.findViewById(R.id.expired_time_titlebar);
		// A local copy is used so that swapping in the free label never overwrites the global.
		// When the expiry matches the sentinel string checked below, the free label is shown.
		// Otherwise, if g_userIn7Days is set, the text turns yellow.
		String g_expireTime = GlobalVariable.g_expireTime;
        if (g_expireTime.equals("0000-00-00")){
			g_expireTime = getContext().getString(R.string.free);
        } else if (GlobalVariable.g_userIn7Days) {
			Resources res = mContext.getResources();
            ColorStateList color = ContextCompat.getColorStateList(mContext, R.color.yellow);
            expiredTimeTextView.setTextColor(color);
        }
        expiredTimeTextView.setText(g_expireTime);

        settingImageView = (ImageView) mContentView.findViewById(R.id.setting_btn_titlebar);
        initTitlePopupMenu_Setting();
        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Each tap builds and shows a fresh framework PopupMenu anchored to the icon.
				initPopupMenu_Setting(v);
            }
        });

        this.addView(mContentView);
	}

    /**
     * Builds three items whose string tags ("logout", "modify_password", "clear_cache") drive the
     * listener below, so a tag and its comparison must change together.
     */
    private void initTitlePopupMenu_Setting() {
        settingTitlePopupMenu = new TitlePopupMenu(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TitlePopuMenuItem titlePopuMenuItem = new TitlePopuMenuItem(getContext(), R.string.logout, "logout");
        settingTitlePopupMenu.addItem(titlePopuMenuItem);
        titlePopuMenuItem = new TitlePopuMenuItem(getContext(), R.string.change_password, "modify_password");
        settingTitlePopupMenu.addItem(titlePopuMenuItem);
        titlePopuMenuItem = new TitlePopuMenuItem(getContext(), R.string.clear_cache, "clear_cache");
        settingTitlePopupMenu.addItem(titlePopuMenuItem);

        settingTitlePopupMenu.setItemOnClickListener(new TitlePopupMenu.OnItemOnClickListener() {
            @Override
            public void onItemClick(TitlePopuMenuItem item, int position) {
                if (item.mTag.equals("logout")) {
                    BusinessUtil.logout();
                } else if (item.mTag.equals("modify_password")) {
                    gotoChangePasswordActivity();
                } else if (item.mTag.equals("clear_cache")) {
                    BusinessUtil.deleteDataFile(new File(GlobalVariable.getApkPath()));
                    Toast.makeText(getContext(), R.string.complete_clearing_cache, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initPopupMenu_Setting(View v) {
        int screenWidth = CommonUtil.getScreenWidth(mContext);
        // Uses the parent activity as the menu's context and aligns the menu to the end edge of
        // the anchor.
        PopupMenu popup = new PopupMenu(mParentActivity, v, Gravity.END);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.setting_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.logout_setting_menu:
                    BusinessUtil.logout();
                    break;
                case R.id.modify_password_setting_menu:
                    gotoChangePasswordActivity();
                    break;
                case R.id.clear_cache_setting_menu:
                    BusinessUtil.deleteDataFile(new File(GlobalVariable.getApkPath()));
                    Toast.makeText(getContext(), R.string.complete_clearing_cache, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false reports the click as unhandled; the chosen action has already run by
            // then.
            return false;
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

	public void showNoticeBubbel() {
		// Copies the notice text at tap time, so text set later by refreshNotice is what the
		// bubble shows.
		noticeBubbleWindow.setText(noticeTextView.getText());
		ColorStateList whiteColor = ContextCompat.getColorStateList(mContext, R.color.white_basic);
		noticeBubbleWindow.setTextColor(whiteColor);
		noticeBubbleWindow.setCornerRadius(20);
		noticeBubbleWindow.setMinLegDistance(350);
		noticeBubbleWindow.setBackgroundColor(ConstantSetting.COLOR_LIGHT_WHITE_3);

		noticeBubbleWindow.show(mContentView, Gravity.BOTTOM, 30);
	}

    /**
     * Reads the id from the saved config rather than g_userId, and shows the demo label for
     * "anonymous". It reapplies the same expiry rules as init. The settings icon is hidden but
     * keeps its space on the welcome screen, and its visibility is set only here.
     */
    public void refreshUser() {
	    String userId = GlobalVariable.getStringConfig("userid");
		if ("anonymous".equals(userId)) {
			userIdTextView.setText(mParentActivity.getString(R.string.demo));
		} else {
			userIdTextView.setText(userId);
		}

        String g_expireTime = GlobalVariable.g_expireTime;
        if (g_expireTime.equals("0000-00-00")){
            g_expireTime = getContext().getString(R.string.free);
        } else if (GlobalVariable.g_userIn7Days) {
            Resources res = mContext.getResources();
            ColorStateList color = ContextCompat.getColorStateList(mContext, R.color.yellow);
            expiredTimeTextView.setTextColor(color);
        }
        expiredTimeTextView.setText(g_expireTime);

        if (mParentActivity instanceof WelcomeActivity){
            settingImageView.setVisibility(View.INVISIBLE);
        } else{
            settingImageView.setVisibility(View.VISIBLE);
        }
    }

    private void gotoChangePasswordActivity() {
		// The user-state check runs first; if it fails, nothing else happens.
		if (!BusinessUtil.checkUserState(handler)) {
			return;
		}

        // Demo users get a long toast on the current running activity instead of the password
        // screen.
        if ("anonymous".equals(GlobalVariable.g_userId)) {
            CommonUtil.showMessage(GlobalVariable.g_currentRunningActivity,
                    GlobalVariable.g_currentRunningActivity.getString(R.string.demo_user_can_not_change_password),
                    Toast.LENGTH_LONG);
            return;
        }

        final Intent intent = new Intent(mParentActivity, ChangePasswordActivity.class);
        // Home and Me screens start the password screen for a result under the shared request
        // code; any other host starts it without expecting one.
        if (mParentActivity instanceof HomePageActivity) {
            ((HomePageActivity) mParentActivity).startActivityForResult(intent, ConstantSetting.REQUEST_CODE_CHANGEPASSWORDACTIVITY);
        } else if (mParentActivity instanceof MeActivity) {
            ((MeActivity) mParentActivity).startActivityForResult(intent, ConstantSetting.REQUEST_CODE_CHANGEPASSWORDACTIVITY);
        } else {
            mParentActivity.startActivity(intent);
        }
    }

    /**
     * Opens the "me" screen from the home page's title bar.
     */
    private void gotoMeActivity() {
        Context context = getContext();
        // The check uses getContext(), not mParentActivity. The user-state check is skipped
        // entirely when the host is not HomePageActivity, because the torrent extra comes from
        // that activity's getTorrent.
        if (!(context instanceof HomePageActivity) || !BusinessUtil.checkUserState(handler)) {
            return;
        }
        Intent intent = new Intent(context, MeActivity.class);
        intent.putExtra("torrent", ((HomePageActivity) context).getTorrent());
        context.startActivity(intent);
    }

    public void refreshNotice() {
        // A null notice keeps whatever text was shown before.
        if (GlobalVariable.g_userNotice != null) {
            noticeTextView.setText(GlobalVariable.g_userNotice);
        }
    }
}
