/*
 * Login screen that signs in with a typed user id and password, with the device id, or with fixed
 * "anonymous" credentials. Each path runs on a new thread: network check, network setup, fetching
 * the user XML, saving it, then checkUserState. Each failed stage posts a numeric code to a
 * main-thread handler; success posts 104, and only 104 is acted on by this screen's own switch. On
 * 104 the credentials and device id are saved to config and the activity finishes with RESULT_OK.
 * Pressing back finishes it with RESULT_CANCELED and a "result" extra of "back".
 */
package garlavel.snowplayerhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.customwidget.ClearEditText;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;
import garlavel.snowplayerhd.util.NetworkUtil;

public class LoginActivity extends Activity {

	private static final String TAG = LoginActivity.class.getName();
	private ClearEditText useridEditText;
	private ClearEditText passwordEditText;
	private ImageView showPasswordImageView;
	private Button okButton;
	private TextView autoLoginTextView;
	private Button demoButton;
	private TextView clientVersionTextView;
	/**
	 * Tracks whether the password is shown in clear text; each tap on the eye icon flips it.
	 */
	private boolean m_showPassword = false;
	/**
	 * Written on the UI thread before the login thread starts, then read again by the handler on
	 * success, so the value saved is the one used to log in.
	 */
	private String m_userid;
	private String m_password;
	/**
	 * Device id captured once in onCreate and used by autoLogin.
	 */
	private String m_deviceid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalVariable.g_currentRunningActivity = this;
		CommonUtil.setFlags(this);
		CommonUtil.setSystemUiVisibility(LoginActivity.this);
		setContentView(R.layout.activity_login);
		BusinessUtil.setRequestedOrientation(this);
		clientVersionTextView = (TextView) this.findViewById(R.id.client_version_login);
		useridEditText = (ClearEditText) this.findViewById(R.id.userid_login);
		passwordEditText = (ClearEditText) this.findViewById(R.id.password_login);
		showPasswordImageView = (ImageView) this.findViewById(R.id.button_show_password_login);
		okButton = (Button) this.findViewById(R.id.button_ok_login);
		autoLoginTextView = (TextView) this.findViewById(R.id.link_auto_login_login);
		demoButton = (Button) this.findViewById(R.id.button_demo_login);
		// The MAC address is stored globally and also in config under "mac_addresses".
		GlobalVariable.g_mac_address = CommonUtil.getMacAddress(this);
		GlobalVariable.setStringConfig("mac_addresses", GlobalVariable.g_mac_address);
		m_deviceid = BusinessUtil.getDefaultDeviceId();
		// Shows the global version string when it is non-empty, and otherwise joins the two
		// version resources.
		if ((GlobalVariable.g_version != null) && !(GlobalVariable.g_version.equals(""))) {
			clientVersionTextView.setText(GlobalVariable.g_version);
		} else {
			clientVersionTextView.setText(this.getString(R.string.version) + this.getString(R.string.version_name));
		}
		useridEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		showPasswordImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!m_showPassword) {
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					showPasswordImageView.setImageResource(R.mipmap.edit_password_show);
					m_showPassword = true;
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					showPasswordImageView.setImageResource(R.mipmap.edit_password_hide);
					m_showPassword = false;
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_userid = useridEditText.getText().toString();
				m_password = passwordEditText.getText().toString();
				// Both fields must be non-empty; otherwise a message is shown and no thread
				// starts.
				if (null == m_userid || "".equals(m_userid) || null == m_password || "".equals(m_password)) {
					CommonUtil.showMessage(LoginActivity.this, LoginActivity.this.getString(R.string.please_input), Toast.LENGTH_LONG);
					return;
				}
				new Thread() {
					@Override
					public void run() {
						login(m_userid, m_password);
					}
				}.start();
			}
		});
		autoLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are nulled, so a successful device-id login passes null for userid and
				// password to setStringConfig.
				m_userid = null;
				m_password = null;
				new Thread() {
					@Override
					public void run() {
						autoLogin();
					}
				}.start();
			}
		});
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The demo path takes the same login route as typed credentials, with both values
				// set to "anonymous".
				m_userid = "anonymous";
				m_password = "anonymous";
				new Thread() {
					@Override
					public void run() {
						login(m_userid, m_password);
					}
				}.start();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key is consumed in onKeyDown and never reaches here.
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("result", "back");
			// RESULT_CANCELED with "result" set to "back" lets the caller tell a back press from a
			// login, which finishes with RESULT_OK.
			this.setResult(RESULT_CANCELED, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariable.g_currentRunningActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on a worker thread; each failure posts one code and returns false, and success posts
	 * 104.
	 */
	private boolean login(String userid, String password) {
		// 1 = login by user input
		GlobalVariable.g_login_type = 1;
		if (!NetworkUtil.isNetworkAvalible(LoginActivity.this)) {
			Message message = new Message();
			// Codes 112 and 106 are shared with autoLogin; the later failures use 101 here and 105
			// in autoLogin.
			message.what = 112;
			handler.sendMessage(message);
			return false;
		}
		if (!BusinessUtil.initialNetwork()) {
			Message message = new Message();
			message.what = 106;
			handler.sendMessage(message);
			return false;
		}
		String xmlResult = BusinessUtil.getUserInfo(userid, password);
		if (xmlResult == null) {
			Message message = new Message();
			message.what = 101;
			handler.sendMessage(message);
			return false;
		}
		// Anything before the first "<result" is dropped, so "<?xml …?><result …>" becomes
		// "<result …>"; a reply without that tag counts as a failure.
		int offset = xmlResult.indexOf("<result");
		if (offset >= 0) {
			xmlResult = xmlResult.substring(offset);
		} else {
			Message message = new Message();
			message.what = 101;
			handler.sendMessage(message);
			return false;
		}
		if (!BusinessUtil.saveUserInfo(xmlResult)) {
			Message message = new Message();
			message.what = 101;
			handler.sendMessage(message);
			return false;
		}
		// When checkUserState returns false, this method returns without posting a code of its
		// own.
		if (!BusinessUtil.checkUserState(handler)) {
			return false;
		}
		Message message = new Message();
		message.what = 104;
		handler.sendMessage(message);
		return true;
	}

	private boolean autoLogin() {
		// 0 = login by device id
		GlobalVariable.g_login_type = 0;
		if (!NetworkUtil.isNetworkAvalible(LoginActivity.this)) {
			Message message = new Message();
			message.what = 112;
			handler.sendMessage(message);
			return false;
		}
		if (!BusinessUtil.initialNetwork()) {
			Message message = new Message();
			message.what = 106;
			handler.sendMessage(message);
			return false;
		}
		// Same steps as login, but the user is looked up by m_deviceid, and failures after network
		// setup post 105.
		String xmlResult = BusinessUtil.getUserInfo(m_deviceid);
		if (xmlResult == null) {
			Message message = new Message();
			message.what = 105;
			handler.sendMessage(message);
			return false;
		}
		int offset = xmlResult.indexOf("<result");
		if (offset >= 0) {
			xmlResult = xmlResult.substring(offset);
		} else {
			Message message = new Message();
			message.what = 105;
			handler.sendMessage(message);
			return false;
		}
		if (!BusinessUtil.saveUserInfo(xmlResult)) {
			Message message = new Message();
			message.what = 105;
			handler.sendMessage(message);
			return false;
		}
		if (!BusinessUtil.checkUserState(handler)) {
			return false;
		}
		Message message = new Message();
		message.what = 104;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * Created on the main thread when the activity is built, so codes posted by the login threads
	 * are handled there.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages that BusinessUtil reports as handled skip the switch below.
			if (BusinessUtil.handleMessage(handler, msg))
				return false;

			switch (msg.what) {
				// login succeeded
				case 104:
					GlobalVariable.setStringConfig("userid", m_userid);
					GlobalVariable.setStringConfig("password", m_password);
					// Saves the default device id again at the moment of success, next to the
					// credentials just used.
					GlobalVariable.setStringConfig("device_id", BusinessUtil.getDefaultDeviceId());
					Intent intent = new Intent();
					LoginActivity.this.setResult(RESULT_OK, intent);
					LoginActivity.this.finish();
					break;
			}

			return false;
		}
	});
}
