/*
 * Shows the user's account screen: user id, expiry date and client version from GlobalVariable,
 * plus entries for recharging, changing the password and listing appointed programs. onCreate
 * finds the views and then fills them, and onNewIntent fills them again. onResume registers this
 * activity in GlobalVariable.g_currentRunningActivity and refreshes the title bar's user. Each
 * navigation method first runs BusinessUtil.checkUserState with this activity's handler and stops
 * if that returns false; otherwise it starts the next activity with mTorrent under the "torrent"
 * key.
 */
package garlavel.snowplayerhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.base.BaseActivity;
import garlavel.snowplayerhd.customwidget.TitleBar;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;

public class MeActivity extends BaseActivity {

    public static final String TAG = MeActivity.class.getName();

    /**
     * Every message is passed, together with this handler, to BusinessUtil.handleMessage; the same
     * handler is given to BusinessUtil.checkUserState below. Returning false lets the Handler's
     * own handleMessage run afterwards too.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            BusinessUtil.handleMessage(handler, msg);
            return false;
        }
    });
    private TitleBar titleBar;
    private TextView userIdTextView;
    private TextView expiredTimeTextView;

    private Button rechargeButton;      // 'recharge' button

    // function
    private TextView functionChangePasswordTextView;
    private TextView functionViewRechargeRecordsTextView;
    private TextView functionViewAppointmentProgramsTextView;

    private TextView clientVersionTextView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used by gotoChangePasswordActivity; the toast appears only for
        // RESULT_OK, so a cancelled or any other result is ignored.
        if (2 == requestCode) {
            if (Activity.RESULT_CANCELED != resultCode) {
                if (Activity.RESULT_OK == resultCode) {
                    // success
                    CommonUtil.showMessage(this, R.string.change_password_success, Toast.LENGTH_LONG);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        // get torrent from intent
        mTorrent = (torrent) getIntent().getSerializableExtra("torrent");

        // initView must run first: initData writes text and click listeners into the views that
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds only the displayed values and listeners; mTorrent keeps the value read in
        // onCreate.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AChannelProgramsDateAdapter loads its day labels through this global, so setting it here
        // lets those lookups work while this screen is in front.
        GlobalVariable.g_currentRunningActivity = this;
        refreshUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_me);
        userIdTextView = (TextView) findViewById(R.id.user_id_me);
        expiredTimeTextView = (TextView) findViewById(R.id.expired_time_me);
        rechargeButton = (Button) findViewById(R.id.button_recharge_me);
        functionChangePasswordTextView = (TextView) findViewById(R.id.function_change_password_me);
        functionViewRechargeRecordsTextView = (TextView) findViewById(R.id.function_view_recharge_records_me);
        functionViewAppointmentProgramsTextView = (TextView) findViewById(R.id.function_view_appointment_programs_me);
        clientVersionTextView = (TextView) findViewById(R.id.client_version_me);
    }

    private void initData() {


        // User ID
        if (null == GlobalVariable.g_userId || "".equals(GlobalVariable.g_userId)) {
            // Reached only when the global is null or empty; the stored "userid" config value is
            // cached into the global before being displayed.
            GlobalVariable.g_userId = GlobalVariable.getStringConfig("userid");
        }
        userIdTextView.setText(getString(R.string.userid) + " " + GlobalVariable.g_userId);


        // Expired time
        String expiredTime = GlobalVariable.g_expireTime;
        // The placeholder date 0000-00-00 is shown as the free string resource instead of a date.
        if (expiredTime.equals("0000-00-00")) {
            expiredTime = getString(R.string.free);
        }
        expiredTimeTextView.setText(getString(R.string.expiredtime) + " " + expiredTime);


        // Client Version
        if (GlobalVariable.g_version != null && !GlobalVariable.g_version.equals("")) {
            clientVersionTextView.setText(GlobalVariable.g_version);
        } else {
            clientVersionTextView.setText(getString(R.string.version) + getString(R.string.version_name));
        }

        // 'recharge' button
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBrowser("http://www.vendor.example/order_for_cellphone.php");
            }
        });

        // 'function - change password' text view
        functionChangePasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoChangePasswordActivity();
            }
        });

        // 'function - view appointment programs' text view
        functionViewAppointmentProgramsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoAppointmentProgramsActivity();
            }
        });

    }

    /**
     * Open a url using default browser.
     *
     * @param url
     */
    private void openBrowser(String url) {
        Intent intent = new Intent();
        // ACTION_VIEW with the parsed URI lets the system choose the handling app; if none exists,
        // startActivity throws ActivityNotFoundException.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Go to change password activity
     */
    private void gotoChangePasswordActivity() {
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        Intent intent = new Intent(MeActivity.this, ChangePasswordActivity.class);
        intent.putExtra("torrent", mTorrent);

        // Request code 2 routes the result to onActivityResult, which shows the success toast.
        startActivityForResult(intent, 2);
    }

    /**
     * Go to appointment program test activity
     */
    private void gotoAppointmentProgramTestActivity() {
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        // Starts the same AppointmentProgramsActivity with the same extra as
        // gotoAppointmentProgramsActivity.
        Intent intent = new Intent(MeActivity.this, AppointmentProgramsActivity.class);
        intent.putExtra("torrent", mTorrent);

        startActivity(intent);
    }

    /**
     * Go to appointment program activity
     */
    private void gotoAppointmentProgramsActivity() {
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        Intent intent = new Intent(MeActivity.this, AppointmentProgramsActivity.class);
        intent.putExtra("torrent", mTorrent);

        startActivity(intent);
    }


    /**
     * Switch to live player containing live view of tapped channel.
     */
    public void switchToAppointment(int channelGroupID, int channelID, Program program) {
        if (!BusinessUtil.checkUserState(handler)) {
            return;
        }

        Intent intent = new Intent(this, LivePlayerActivity.class);
        intent.putExtra("torrent", mTorrent);
        intent.putExtra("channel", program.getChannel());
        // PlayMode travels under "data"; viewType is always 1 and startPid always 0 here, so only
        // the two ids from the arguments vary between calls.
        PlayMode playMode = new PlayMode();
        playMode.channelGroupID = channelGroupID;
        playMode.channelItemID = channelID;
        playMode.viewType = 1;
        playMode.startPid = 0L;
        intent.putExtra("data", playMode);

        startActivity(intent);
    }

    /**
     * Refresh user info
     */
    public void refreshUserInfo() {
        // Called from onResume, so the title bar's user display is redrawn each time this screen
        // returns to the front.
        titleBar.refreshUser();
    }
}
