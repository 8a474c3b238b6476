/*
 * Lets the user change their password. The OK button validates the three fields on the UI thread,
 * then a worker thread sends the change and reports the result code to the activity's handler as a
 * message. The handler first offers each message to BusinessUtil.handleMessage and handles only
 * the password events itself; on success it saves the new password to config and finishes with
 * RESULT_OK. Leaving through the back image or the back key finishes with RESULT_CANCELED and a
 * result extra of back.
 */
package garlavel.snowplayerhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.activity.base.BaseActivity;
import garlavel.snowplayerhd.customwidget.ClearEditText;
import garlavel.snowplayerhd.model.PlayMode;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.setting.ConstantSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;

public class ChangePasswordActivity extends BaseActivity {
	public final static String TAG = ChangePasswordActivity.class.getName();

	private ImageView backImageView;
	private ClearEditText oldPasswrodClearEditText;
	private ClearEditText newPasswrodClearEditText;
	private ClearEditText rePasswrodClearEditText;
	private Button okButton;

	/**
	 * Created as a field while the activity is constructed, so it is bound to that thread's
	 * looper, and the worker's messages are handled there, where the toasts and finish run.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A true return means the shared handling took the message, so the switch is skipped.
			if (BusinessUtil.handleMessage(handler, msg)) {
				return false;
			}
			switch (msg.what) {
			case ConstantSetting.EVENT_CHANGE_PASSWORD_OLD_PASSWORD_WRONG:
				CommonUtil.showMessage(ChangePasswordActivity.this, R.string.old_password_is_wrong, Toast.LENGTH_LONG);
				break;
			case ConstantSetting.EVENT_CHANGE_PASSWORD_SUCCEEDED:
				// The new-password field is read again here rather than using the string that was
				// passed to the worker.
				GlobalVariable.setStringConfig("password", newPasswrodClearEditText.getText().toString());// 设置新密码
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			case ConstantSetting.EVENT_CHANGE_PASSWORD_FAILED:
				CommonUtil.showMessage(ChangePasswordActivity.this, R.string.change_password_fail, Toast.LENGTH_LONG);
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		BusinessUtil.setRequestedOrientation(this);
		mTorrent = (torrent) getIntent().getSerializableExtra("torrent");
		initView();
		initData();
	}

	/**
	 * The back key is consumed here with the same cancel result as the back image; returning true
	 * stops the default key handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 判断按钮编码是否为返回键
			Intent intent = new Intent();
			intent.putExtra("result", "back");
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Left empty so the default back handling, which would finish without setting this result,
	 * does nothing.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.g_currentRunningActivity = this;
	}

	private void initView() {
		backImageView = (ImageView) findViewById(R.id.button_back_changepassword);
		oldPasswrodClearEditText = (ClearEditText) findViewById(R.id.old_password_changepassword);
		newPasswrodClearEditText = (ClearEditText) findViewById(R.id.new_password_changepassword);
		rePasswrodClearEditText = (ClearEditText) findViewById(R.id.re_password_changepassword);
		okButton = (Button) findViewById(R.id.okBtn_changepassword);
	}

	private void initData() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("result", "back");
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each with its own message:
				// any empty field, an old password that differs from the stored one, a new
				// password rejected by checkPassword, then a confirmation that differs from the
				// new password.
				final String user_id = GlobalVariable.getStringConfig("userid");
				final String old_password = oldPasswrodClearEditText.getText().toString();
				final String new_password = newPasswrodClearEditText.getText().toString();
				String re_password = rePasswrodClearEditText.getText().toString();

				if (old_password == null || old_password.isEmpty() || new_password == null || new_password.isEmpty() || re_password == null || re_password.isEmpty()) {
					CommonUtil.showMessage(ChangePasswordActivity.this, R.string.input_text_can_not_be_empty, Toast.LENGTH_LONG);
					return;
				}
				if (!old_password.equals(GlobalVariable.getStringConfig("password"))) {
					CommonUtil.showMessage(ChangePasswordActivity.this, R.string.old_password_is_wrong, Toast.LENGTH_LONG);
					return;
				}
				if (!checkPassword(new_password)) {
					CommonUtil.showMessage(ChangePasswordActivity.this, R.string.new_password_is_wrong, Toast.LENGTH_LONG);
					return;
				}
				if (!new_password.equals(re_password)) {
					CommonUtil.showMessage(ChangePasswordActivity.this, R.string.re_password_is_wrong, Toast.LENGTH_LONG);
					return;
				}
				// The request runs off the UI thread, and its outcome comes back only through
				// handler messages.
				new Thread() {
					@Override
					public void run() {
						changePassword(user_id, old_password, new_password);
					}
				}.start();
			}
		});

	}

	/**
	 * 检测密码是否有效，密码至少8位，并且必须包括大小写字母，数字，特殊字符中的两种或两种以上, 密码长度不超过20
	 */
	private boolean checkPassword(String password) {
		if (password == null || password.isEmpty()) {
			return false;
		}

		// cnt counts the kinds of characters found, up to three: letters of either case count as
		// one kind, digits as another, and characters matched by the third pattern as the last.
		// For example, abcdefg1 has letters and a digit, so cnt is 2, and at length 8 it passes;
		// abcdefgh gives cnt 1 and fails.
		int cnt = 0;
		if (password.matches("^.*[a-zA-Z]+.*$")) {
			cnt++;
		}
		if (password.matches("^.*[0-9]+.*$")) {
			cnt++;
		}
		if (password.matches("^.*[/^/$/.//,;:'!@#%&/*/|/?/+/(/)/[/]/{/}]+.*$")) {
			cnt++;
		}
		if (cnt < 2) {
			return false;
		}
		// The length must be between 8 and 20 inclusive. These checks run after the kind count, so
		// a 5-character password with two kinds still fails here.
		if (!password.matches("^.{8,}$")) {
			return false;
		}
		if (password.length() > 20) {
			return false;
		}

		return true;
	}

	private boolean changePassword(String user_id, String old_password, String new_password) {
		// Returns false without sending a request when the user state check fails.
		if (!BusinessUtil.checkUserState(handler)) {
			return false;
		}
		int ret = BusinessUtil.changePassword(user_id, old_password, new_password);

		// Each known result code becomes one event. The unknown-error and network-error codes both
		// send EVENT_NETWORK_ERROR, which the switch above has no case for; any other code sends
		// nothing and returns false.
		Message msg = new Message();
		if (ConstantSetting.RESULT_CHANGE_PASSWORD_SUCCEED == ret) {
			msg.what = ConstantSetting.EVENT_CHANGE_PASSWORD_SUCCEEDED;
			handler.sendMessage(msg);
			return true;
		} else if (ConstantSetting.RESULT_CHANGE_PASSWORD_FAIL == ret) {
			msg.what = ConstantSetting.EVENT_CHANGE_PASSWORD_FAILED;
			handler.sendMessage(msg);
			return false;
		} else if (ConstantSetting.RESULT_CHANGE_PASSWORD_USER_INVALID == ret) {
			msg.what = ConstantSetting.EVENT_CHANGE_PASSWORD_OLD_PASSWORD_WRONG;
			handler.sendMessage(msg);
			return false;
		} else if (ConstantSetting.RESULT_CHANGE_PASSWORD_UNKNOWN_ERROR == ret) {
			msg.what = ConstantSetting.EVENT_NETWORK_ERROR;
			handler.sendMessage(msg);
			return false;
		} else if (ConstantSetting.RESULT_CHANGE_PASSWORD_NETWORK_ERROR == ret) {
			msg.what = ConstantSetting.EVENT_NETWORK_ERROR;
			handler.sendMessage(msg);
			return false;
		}
		return false;
	}

	/**
	 * Starts LivePlayerActivity for the program's channel with the caller's group and item
	 * indices, viewType 1 and startPid 0, after the same user state check.
	 */
	public void switchToAppointment(int channelGroupID, int channelItemID, Program program) {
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
}
