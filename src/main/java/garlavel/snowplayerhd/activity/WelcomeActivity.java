/*
 * Runs the splash-screen start-up: it loads the configuration, sends the user to the login screen
 * or straight into start-up work, then carries that work through a chain of steps before opening
 * the home page. Background threads and timers do the slow work and post numbered messages to one
 * main-thread Handler, which moves to the next step. In order, the steps wait for external
 * storage, probe the network, check for an upgrade, log in, fetch client parameters, set user
 * channels, load the current guide, schedule repeating alarms, download channel images and then
 * open the home page. If the network is down, periodic retries run and a settings dialog appears.
 */
package garlavel.snowplayerhd.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import garlavel.p2p.torrent;
import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.customwidget.TitleBar;
import garlavel.snowplayerhd.customwidget.messagedialog.MessageDialog;
import garlavel.snowplayerhd.manager.UpgraderManager;
import garlavel.snowplayerhd.receiver.TvBroadcastReceiver;
import garlavel.snowplayerhd.service.LoadingCurrentGuideIntentService;
import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.BusinessUtil;
import garlavel.snowplayerhd.util.CommonUtil;
import garlavel.snowplayerhd.util.NetworkUtil;
import garlavel.snowplayerhd.util.SharedPreferencesUtil;
import garlavel.snowplayerhd.util.UpnpUtil;

public class WelcomeActivity extends Activity {
	
	public static final String TAG = WelcomeActivity.class.getName();
	/**
	 * Created in onCreate, passed to the home page as an Intent extra, and released with deleteNdk
	 * in onDestroy.
	 */
	private torrent m_Torrent = null;
	
	private TitleBar titleBar;
	private LinearLayout buttonLayout;
	private Button entreButton;
	private Button leaveButton;
	private ImageView loadingImageView;
	private TextView infoTextView;
	
	private boolean m_showAlertErr = false; // Indicate whether the alert msg
											// should be displayed in the screen
											// or not.
	private MessageDialog m_netConfDlg = null;
	/**
	 * Written both by the main thread and by worker or timer threads. InitDataThread and
	 * ReInitDataTask treat a null m_initDataThread as meaning no login attempt is running.
	 */
	MountStorageThread m_mountStorageThread = null;
	InitDataThread m_initDataThread = null;
	
	/**
	 * One Timer field serves both the network-check schedule and the silent retry schedule;
	 * releaseNetErrDlg cancels whichever Timer is current.
	 */
	private Timer m_netWorkTimer = null;

	/**
	 * While non-null, further calls to showNetworkSettingWithSilentInitWork return at once, so
	 * only one retry schedule exists.
	 */
	private ReInitDataTask m_reInitDataTask = null;
	private CheckNetworkTask m_checkNetworkTask = null;
	
	/**
	 * Created on the main thread during construction, so every case below runs on the UI thread
	 * and may touch views. The normal path runs 109 (network check), 130, 104, 115, 113, 205 or
	 * 206, 116 and finally 120.
	 */
	private final Handler handler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			// Codes 101 to 103 show a blocking login-error dialog; only 102 adds the user id and
			// device id to the text.
			case 101: 
				showLoginErrorDialog(getString(R.string.device_key_not_msg), false);
				break;
			case 102:
				showLoginErrorDialog(getString(R.string.user_expired_msg), true);
				break;
			case 103:
				showLoginErrorDialog(getString(R.string.user_already_online_msg), false);
				break;
			// Client parameters are fetched on a worker thread, which then posts 115.
			case 104:	
				infoTextView.setText(R.string.fetch_client_params);
				fetchClientParams();
				
				break;
			// A failed login step is retried after a 10 second delay by a fresh InitDataThread.
			case 105:
				silenceRetry();
				break;
			case 106:
				showNetworkSettingWithSilentInitWork();
				break;
			case 107:
				createNetConfDlg();
				break;
			case 109:
				infoTextView.setText(R.string.check_network);
				checkNetwork();
				break;
			case 111:
				BusinessUtil.showErrorDialog(getResources().getString(R.string.channellist_is_empty));
				break;
			case 112:				
				createNetConfDlg();
				break;
			case 113:
				infoTextView.setText(R.string.load_current_guide_programs);
				loadCurrentGuidePrograms();
				break;	
			case 114:			
				CommonUtil.showMessage(WelcomeActivity.this, getString(R.string.get_user_services_fail), Toast.LENGTH_LONG);
				sendBroadcast();
				break;
			case 115:
				infoTextView.setText(R.string.set_user_service);
				setUserService();
				break;
			case 116: // download channel logos
				infoTextView.setText(R.string.download_all_channel_logos);
				downloadAllChannelImages(); // download channel images
				break;
				
			// Last step: stop the spinner, show the enter and leave buttons, and open the home
			// page.
			case 120:
				CommonUtil.loading(WelcomeActivity.this, loadingImageView, false);
				buttonLayout.setVisibility(View.VISIBLE);
				infoTextView.setText("");
				gotoHomePageActivity();
				break;
				
			case 130:
				infoTextView.setText(R.string.validate_user);
				break;
		
			// A guide load that succeeds (205) or fails (206), and a channel-setup failure (114),
			// all continue into sendBroadcast, so start-up still reaches the home page.
			case 205: 
				infoTextView.setText(R.string.send_broadcast);
				sendBroadcast();
				break;
			case 206:
				CommonUtil.showMessage(WelcomeActivity.this, getString(R.string.channellist_is_empty), Toast.LENGTH_LONG);
				sendBroadcast();				
				break;
			// Every upgrade outcome except onCompleted ends in startInitDataThread, so login goes
			// ahead whether or not an upgrade was found.
			case 304:
				CommonUtil.showMessage(WelcomeActivity.this, getString(R.string.is_the_latest_version), Toast.LENGTH_SHORT);
				startInitDataThread();
				break;
			case 305:
				startInitDataThread();
				break;
			case 310:
			case 311:
				startInitDataThread();
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
			}//end of handleMessage
	});	
	
	/**
	 * Request 1 is the login screen, 3 is the home page and 100 is the write-settings screen. Any
	 * other request code, or any unlisted result code, is ignored.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{ 					
		// Request codes: 1 is login, 3 is home page, 100 is the write-settings screen.
		if(1 == requestCode)
		{
			//Start to login
			entreButton.setVisibility(View.INVISIBLE);
			leaveButton.setVisibility(View.INVISIBLE);

			//User cancelled login, so exit
			if(resultCode == RESULT_CANCELED)   		
			{ 
				// System.exit ends the whole process, not only this activity.
				finish();
				System.exit(0);
			}
			// Login was successful, so reset GlobalVariable.g_deviceId and
			// mount storage
			else if(RESULT_OK == resultCode)
			{
				// Login may have changed the stored device id, so it is read from the
				// configuration again.
				GlobalVariable.setDeviceId(GlobalVariable.getStringConfig("device_id"));
				//decide what kind of userId it is to show on titleBar.
				String userId = GlobalVariable.getStringConfig("userid");
            	String password = GlobalVariable.getStringConfig("password");
            	// Login type 1 needs both a non-empty user id and a non-empty password; otherwise
            	// it is 0.
            	if(userId != null && !"".equals(userId) && password != null && !"".equals(password))
            	{
            		GlobalVariable.g_login_type = 1;
            	}
            	else
            	{
            		GlobalVariable.g_login_type = 0;
            	}
            	// Restarts the whole start-up chain with the new credentials.
            	mountStorage();
			} 			
		} 
		
		// Back from the home page
		else if(3 == requestCode)
		{
			// The user backed out of the home page, so the buttons let them re-enter or exit.
			if(resultCode == RESULT_CANCELED) 	
			{
				entreButton.setVisibility(View.VISIBLE);
				leaveButton.setVisibility(View.VISIBLE);
			}
			else if(2 == resultCode)
			{
				// Result code 2 from the home page sends the user back to the login screen.
				gotoLoginActivity();
			}
		}
		else if (100 == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Only logs whether the write-settings permission is granted; no other action depends
			// on it.
			if (Settings.System.canWrite(getApplicationContext()))
			{
				Log.d(TAG, "HAS PERMISSION_PERMISSION_WRITE_SETTING PERMISSION !!!");
			}
			else
			{
				Log.d(TAG, "NO PERMISSION_PERMISSION_WRITE_SETTING PERMISSION !!!");
			}
		}
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed();
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Prevent launching the current activity again when the application was launched from Recent Apps panel.
		if (!isTaskRoot()) 
		{
			// When the app is resumed from the launcher while other activities sit above this one
			// in the task, finish at once instead of restarting start-up.
			final Intent intent = getIntent();
			if (intent != null)
			{
				final String intentAction = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) 
				{
					finish();
					return;
				}
			}
		}

		GlobalVariable.g_currentRunningActivity = this;

		//Set the window to full screen
		CommonUtil.setFlags(this);
		CommonUtil.setSystemUiVisibility(this);

		// Preferences are installed before any configuration value is read in this class.
		GlobalVariable.setSharedPreferences(getSharedPreferences(
				"garlavel.conf", Context.MODE_PRIVATE));

		setContentView(R.layout.activity_welcome);
		titleBar = (TitleBar)findViewById(R.id.titlebar_welcome);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout_welcome);
		entreButton = (Button) findViewById(R.id.button_enter_welcome);
		leaveButton = (Button) findViewById(R.id.button_leave_welcome);
		loadingImageView = (ImageView) findViewById(R.id.loading_welcome);
		infoTextView = (TextView) findViewById(R.id.info_welcome);

		entreButton.setVisibility(View.INVISIBLE);
		leaveButton.setVisibility(View.INVISIBLE);	
		
		// The spinner runs and the buttons stay hidden until message 120 ends start-up.
		CommonUtil.loading(WelcomeActivity.this, loadingImageView, true);
		buttonLayout.setVisibility(View.INVISIBLE);		

		entreButton.setOnClickListener(new View.OnClickListener() {
			//Button enter clicked
			@Override
			public void onClick(View v) {
				//Decision
				String userId = GlobalVariable.getStringConfig("userid");
				String password = GlobalVariable.getStringConfig("password");
				// Stored credentials decide the target: both non-empty opens the home page,
				// otherwise the login screen.
				if(userId != null && !"".equals(userId) && password != null &&!"".equals(password))
				{
					//The user has logged in, so go to the home page
					gotoHomePageActivity();
				}
				else
				{
					//If the user haven't login, go to LoginActivity
					gotoLoginActivity();
				}
			}
		});

		leaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				exit();
			}
		});
		
		infoTextView.setText(R.string.init_work);
		// This must run before the torrent is created, because createNdk uses the apk path and
		// config values that setGlobalVariables sets up.
		setGlobalVariables();

		// Set requested orientation
		BusinessUtil.setRequestedOrientation(this);
		
		m_Torrent = new torrent();
		m_Torrent.createNdk(GlobalVariable.getApkPath(), GlobalVariable.getBooleanConfig("bad_network"));

		//decide what kind of userId it is to show on titleBar.
		String userId = GlobalVariable.getStringConfig("userid");
		String password = GlobalVariable.getStringConfig("password");
		// The user id "anonymous" counts as not logged in, so it goes to the login screen even
		// with a password stored.
		if(userId != null && !"".equals(userId) && password != null &&!"".equals(password) && !userId.equals("anonymous"))
		{
			GlobalVariable.g_login_type = 1;
			
			mountStorage();
		}
		else
		{
			gotoLoginActivity();
		}
	}
	
	@Override
	  protected void onNewIntent(Intent intent) 
	  {
		super.onNewIntent(intent);
	  }
	  
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Stops pending timers and the network dialog. On the early-finish path of onCreate, every
		// field is still null, so nothing is cancelled.
		releaseNetErrDlg();
		
		if (null != m_Torrent)
		{
			// The null check covers the early return in onCreate, where no torrent was created.
			m_Torrent.deleteNdk();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
       return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onResume()
	{	
		super.onResume();
		
		// This activity becomes the current one again after returning from the login or home page.
		GlobalVariable.g_currentRunningActivity = this;
		
		//Refresh user information
		refreshUserInfo();		
	}
	
	@Override
	protected void onPause()
	{
		if (GlobalVariable.g_currentRunningActivity instanceof WelcomeActivity )
		{
		}
		
		super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    // Request 1002 only logs whether storage write access was granted; other codes go to the
	    // superclass.
	    if (requestCode == 1002) 
	    {
	    	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	    	{
	    		Log.d(TAG, "HAS PERMISSION_WRITE_EXTERNAL_STORAGE PERMISSION !!!");
	    	}
	    	else
	    	{
	    		Log.d(TAG, "NO PERMISSION_WRITE_EXTERNAL_STORAGE PERMISSION !!!");
	    	}
	    }
	    else 
	    {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	/**************************************************
	 * Login. 
	 * 
	 *****************************************************/
	 private boolean login()
	 {
			// Network is blocked, display a tip message
			if (!NetworkUtil.isNetworkAvalible(this)) 
			{
				// With no connection, message 112 asks for the network dialog; that dialog shows
				// only if m_showAlertErr is already set.
				Message msg = new Message();
		    	msg.what = 112;
		    	handler.sendMessage(msg);
				
				return false;
			}

			Message msg;

			// Setup failures, empty replies and replies without a result tag all post 105, so they
			// are retried after 10 seconds without a dialog.
			if (!BusinessUtil.initialNetwork())
			{
				msg = new Message();
				msg.what = 105;
				handler.sendMessage(msg);
				
				return false;
			}

			String strUserXml = BusinessUtil.getUserInfo();

			if (strUserXml == null || "".equals(strUserXml)) 
			{
				// Retry silently
				msg = new Message();
				msg.what = 105;
				handler.sendMessage(msg);
				
				return false;
			}
			
			// A usable reply means the network works, so any pending alert, retry timer or dialog
			// is cleared.
			m_showAlertErr = false;
			releaseNetErrDlg();

			// succeed in logining
			int nIndex = strUserXml.indexOf("<result");
			// Text before the first "<result" is dropped; for example, "xx<result a=1/>" becomes
			// "<result a=1/>".
			if (nIndex < 0) 
			{
				msg = new Message();
				msg.what = 105; // alert error, should not to get this branch
				handler.sendMessage(msg);
				
				return false;
			} 
			else 
			{
				// Sub string from "<result"
				strUserXml = strUserXml.substring(nIndex);
				
				//Save user xml information
				if (!BusinessUtil.saveUserInfo(strUserXml))
				{
					// A failed save is reported as message 101.
					msg = new Message();
					msg.what = 101;		
					handler.sendMessage(msg);
					
					return false;
				}

				//Check user state
				if (!BusinessUtil.checkUserState(handler)) 
				{
					// The handler is passed to checkUserState, and this method posts nothing
					// itself on this path.
					return false;
				}
				else
				{
					// The checked user XML is also stored under the file name ChannelList.xml.
					BusinessUtil.saveFile(strUserXml, "ChannelList.xml");
				}
				

			}

			// Message 104 starts the client-parameter step; the caller still runs fetchNotice and
			// upnpDiscovery after true.
			msg = new Message();
			msg.what = 104;
			handler.sendMessage(msg);


			return true;
			
	 }
												
	/**
	 * Starts a silent retry: the first attempt runs after 3 seconds and then every 10 seconds.
	 * Each attempt starts an InitDataThread only when none is running. The network dialog is
	 * requested now and again after 14 seconds, but createNetConfDlg shows it only while
	 * m_showAlertErr is true and no dialog is open.
	 */
	private void showNetworkSettingWithSilentInitWork() {
		// Retry every 10 secs
		if (m_reInitDataTask != null)
			return;

		{
			m_reInitDataTask = new ReInitDataTask();
			m_netWorkTimer = new Timer();
			m_netWorkTimer.schedule(m_reInitDataTask, 3 * 1000, 10 * 1000);
		}
		
		// Alert error msg will be displayed again after 14 secs
		{
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(14 * 1000);
						Message msg = new Message();
				    	msg.what = 107;
				    	handler.sendMessage(msg);
					} catch (InterruptedException e) {
					}
				}
			}.start();
		}
		
		// The flag is set around queueing 107 so that the queued createNetConfDlg sees it as true.
		m_showAlertErr = true;
		Message msg = new Message();
    	msg.what = 107;
    	handler.sendMessage(msg);
		m_showAlertErr = true;
	}
													
	/**
	 * Shows at most one non-cancelable dialog whose button opens the system settings screen. The
	 * request flag is cleared on every call, so each new showing needs m_showAlertErr to be set
	 * again.
	 */
	private void createNetConfDlg()
	{
		if (m_showAlertErr && m_netConfDlg == null) 
		{
			m_netConfDlg = MessageDialog.getInstance(this,
					1)
					.isCancelable(false)
					.isCancelableOnTouchOutside(false);
			m_netConfDlg.setCancelable(false);
			m_netConfDlg.withTitle(getString(R.string.net_config_title));
			m_netConfDlg.withMessage(getString(R.string.net_config_text));
			m_netConfDlg.setPositiveButton(getString(R.string.network_setting),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Failure to open the settings screen is ignored, and the dialog stays
							// up.
							try {
								Intent intent = new Intent(
										"android.settings.SETTINGS");
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
			m_netConfDlg.show();
		}
		m_showAlertErr = false;
	}
	
	/**
	 * Cancels the check task, the retry task, the current Timer and the network dialog, in that
	 * order, and resets each task and dialog field to null. Fields that are already null are
	 * skipped.
	 */
	private void releaseNetErrDlg()
	{
		if(m_checkNetworkTask != null)
		{
			m_checkNetworkTask.cancel();
			m_checkNetworkTask = null;
		}
		if(m_reInitDataTask != null)
		{
			m_reInitDataTask.cancel();
			m_reInitDataTask = null;
		}
		if(null != m_netWorkTimer)
		{
			m_netWorkTimer.cancel();
		}
		if(m_netConfDlg!=null)
		{
			m_netConfDlg.dismiss();
			m_netConfDlg = null;
		}
	}
	
	/**
	 * Request code 1 is handled in onActivityResult.
	 */
	private void gotoLoginActivity() {
		Intent login = new Intent(this, LoginActivity.class);
		startActivityForResult(login, 1);
	}
		
	/**
	 * Request code 3 is handled in onActivityResult, where the buttons come back or the login
	 * screen opens.
	 */
	private void gotoHomePageActivity() {
		Intent home = new Intent(this, HomePageActivity.class);
		
		// Pass the torrent object to the HomePageActivity
		home.putExtra("torrent", m_Torrent);
		
		startActivityForResult(home, 3);
	}

	/**
	 * Polls in a tight loop, with no sleep, until storage reports mounted or 10000 ms have passed.
	 * Message 109 is posted either way, so start-up continues even without storage.
	 */
	private void waitForSDCardMount() {
		String state = Environment.getExternalStorageState();
		long st = System.currentTimeMillis();
		long mt = System.currentTimeMillis();
		while (!Environment.MEDIA_MOUNTED.equals(state) && mt - st < 10000) {
			state = Environment.getExternalStorageState();
			mt = System.currentTimeMillis();
		}
		Message msg = new Message();
		msg.what = 109;
		handler.sendMessage(msg);
	}
													
	/**
	 * Called from the handler, so setUserChannels runs on the UI thread. True leads to loading the
	 * guide (113), false to the toast-and-continue case (114).
	 */
	private void setUserService()
	{
		Message msg = new Message();
		if(BusinessUtil.setUserChannels())
		{
			msg.what = 113;
		}
		else
		{
			msg.what = 114;
		}
		
		handler.sendMessage(msg);
	}		
															
	/**
	 * Same as downloadAllChannelImages but for logos; it ends with message 120 whatever the
	 * download did.
	 */
	private void downloadAllChannelLogos() {
		new Thread() {
			@Override
			public void run() {
				// Download logos in the thread
				BusinessUtil.downloadAllChannelLogos();
				
				// Download successfully
				Message msg = new Message();
				msg.what = 120;
				handler.sendMessage(msg);
				
				return;
			}
		}.start();
	}

	/**
	 * Message 120 is posted even if downloads fail, so the home page always opens.
	 */
	private void downloadAllChannelImages() {
		new Thread() {
			@Override
			public void run() {
				// Download images in the thread
				BusinessUtil.downloadAllChannelImages();

				// Download successfully
				Message msg = new Message();
				msg.what = 120;
				handler.sendMessage(msg);

				return;
			}
		}.start();
	}
	
	/**********************************************
	 * Get the params of client in a thread.
	 * 
	 *********************************************/		
	private void fetchClientParams() {
		new Thread() {

			@Override
			public void run() {				
				BusinessUtil.fetchClientParams();
				// Then set the user service
				Message msg = new Message();
				msg.what = 115;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * InitDataThread will try to initialize data from the network.
	 */
	private class InitDataThread extends Thread {
		/**
		 * Zero means run at once; silenceRetry sets 10000.
		 */
		private int m_delay = 0;

		public InitDataThread() {
		}

		@Override
		public void run() {
			// An interrupted sleep is ignored, so the attempt simply starts early.
			if (m_delay > 0) {
				try {
					sleep(m_delay);
				} catch (InterruptedException e) {
				}
			}
			
			// The result of upnpDiscovery is not used.
			if (login()) {
				BusinessUtil.fetchNotice();
				upnpDiscovery();
			}

			// The field is cleared only if it still points to this thread. If silenceRetry has
			// already replaced it, the newer thread's reference is kept.
			if (m_initDataThread == this) {
				m_initDataThread = null;
			}
		}

		public void setDelay(int ms) {
			m_delay = ms;
		}
	}

	/**
	 * The new thread replaces the field, so ReInitDataTask does not start another attempt while
	 * this one waits out its 10 second delay.
	 */
	private void silenceRetry() {
		// Try it in 10 secs again
		m_initDataThread = null;
		m_initDataThread = new InitDataThread();
		m_initDataThread.setDelay(10 * 1000);
		m_initDataThread.start();
	}

	/**
	 * Sets all global APP variables.
	 */
	private void setGlobalVariables() {
		// The application directory is created if missing; a failed mkdirs is not checked.
		GlobalVariable.setApkPath(BusinessUtil.getApplicationDir(this));

		File path = new File(GlobalVariable.getApkPath());
		path.mkdirs();
	
		//Load configuration from configuration file
		GlobalVariable.loadGarlaVelProperty();
		
		//Get deviceId from the configuration
		GlobalVariable.setDeviceId(GlobalVariable.getStringConfig("device_id"));

		Point point = CommonUtil.getScreenSize(this);
		int w = point.x;
		int h = point.y;
		// Width always holds the longer side. For example, a 1080x1920 portrait screen is stored
		// as width 1920, height 1080.
		if(w >= h) {
			GlobalVariable.g_screenWidth = w;
			GlobalVariable.g_screenHeight = h;
		}else{
			GlobalVariable.g_screenWidth = h;
			GlobalVariable.g_screenHeight = w;
		}		
		// Set print version
		GlobalVariable.g_version = getString(R.string.version)
				+ getString(R.string.version_name);
		
		// Saved appointments are restored from the preference list named "appointment".
		GlobalVariable.g_appointmentProgramList = SharedPreferencesUtil.getList(this, "appointment");		

		//Set if the APP is running on the pad or phone here
		GlobalVariable.g_isPad = CommonUtil.isPad(this);
	}

	/**
	 * MountStorageThread, after the given delay, it waits for the SD card
	 * to be mounted.
	 */
	private class MountStorageThread extends Thread {
		private int m_delay = 0;

		public MountStorageThread() {
		}

		@Override
		public void run() {
			if (m_delay > 0) {
				try {
					sleep(m_delay);
				} catch (InterruptedException e) {
				}
			}
			// Storage wait, then the network check, begins only after the delay set by
			// mountStorage.
			waitForSDCardMount();
			
			m_mountStorageThread = null;
		}

		public void setDelay(int ms) {
			m_delay = ms;
		}
	}

	/**
	 * Mounts the storage after 1 second.
	 */
	private void mountStorage() {
		// Each call makes a new thread and overwrites the field; nothing checks for a running one.
		m_mountStorageThread = new MountStorageThread();
		m_mountStorageThread.setDelay(1 * 1000);
		m_mountStorageThread.start();
	}

	/**
	 * CheckNetworkTask will check whether the service server or baidu server
	 * is accessible or not.
	 */
	private class CheckNetworkTask extends TimerTask {

		@Override
		public void run() {

			// Network is blocked, display a message in the screen
			if (!NetworkUtil.isNetworkAvalible(WelcomeActivity.this)) {
				
				// Posting 112 with the flag set makes createNetConfDlg show the settings dialog.
				m_showAlertErr = true;
				
				Message msg = new Message();
				msg.what = 112;
				handler.sendMessage(msg);
				
			} else {
				
				m_showAlertErr = false;
				// This also cancels this task and its Timer, so once the network is up, this run
				// is the last one.
				releaseNetErrDlg();
				
				// Only when the service host answers and setup succeeds is an upgrade check run.
				// Otherwise, a reachable second host still allows a login attempt, and if neither
				// host answers, the silent retry starts.
				if (testNetWork("http://www.tvservice.example")) {
					if (BusinessUtil.initialNetwork()) {
						upgrade();
					} else {
						startInitDataThread();
					}
				} else {
					if (testNetWork("http://www.baidu.com")) {
						startInitDataThread();
					} else {
						showNetworkSettingWithSilentInitWork();
					}
				}
			}
		}
	}
	
	/**
	 * Checks if the network is OK.
	 */
	private void checkNetwork() {
		// Only one check schedule is allowed; it runs at once and then every 10 seconds until
		// released.
		if (m_checkNetworkTask != null)
			return;
		m_checkNetworkTask = new CheckNetworkTask();
		m_netWorkTimer = new Timer();
		m_netWorkTimer.schedule(m_checkNetworkTask, 0, 10 * 1000);
	}

	/**
	 * Try to init data in network.
	 */
	private void startInitDataThread() {
		// Message 130 shows the user-validation text before the login thread starts.
		Message msg = new Message();
		msg.what = 130;
		handler.sendMessage(msg);
		
		m_initDataThread = new InitDataThread();
		m_initDataThread.start();
	}

	/**
	 * Web access test.
	 * 
	 *            Web url
	 */
	private boolean testNetWork(String urlString) {
		return NetworkUtil.isReachable(urlString);
	}
	
	/**
	 * 
	 * Show an error dialog when the login fails.
	 */
	private void showLoginErrorDialog(String msg, boolean displayDeviceInfo)
	{
		// Non-cancelable, so the user must press OK. OK starts a new login attempt on a worker
		// thread, then closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.warning));
		String message;
		if(displayDeviceInfo)
		{
			// The user id and device id are appended to help identify the account.
			message = msg + " " + getResources().getString(R.string.userid) + ": " + GlobalVariable.g_userId + " MAC: " + GlobalVariable.getDeviceId();
		}
		else
		{
			message = msg;
		}
						
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{														
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new Thread()
				{
					@Override
					public void run()
					{
						//Try to authenticate user again.
						if(login())
						{
							//Get notice
						    BusinessUtil.fetchNotice();	
							
						    upnpDiscovery();
						}
					}
				}.start();
								
				dialog.cancel();
				
			}
		});				
	
		// Create the alert dialog
		AlertDialog dlg = builder.create();
		// Show the dialog
		dlg.show();
	}
														
	/**
	 * ReInitDataTask
	 * 
	 * 
	 */
	private class ReInitDataTask extends TimerTask {
		@Override
		public void run() {
			// Skips this tick while a login attempt is still running or waiting.
			if (m_initDataThread == null) {
				// Retry again
				m_initDataThread = new InitDataThread();
				m_initDataThread.start();
			}
		}
	}
	
	/**
	 * 
	 * Refreshes user information.
	 */
	public void refreshUserInfo()
	{
		titleBar.refreshUser();
	}
	
	/**
	 * Loads current guide programs in thread.
	 */
	private void loadCurrentGuidePrograms()
	{
		new Thread() {

			@Override
			public void run() {
				// Status 1 marks the load as running and status 2 marks it finished; result is
				// written before status becomes 2.
				LoadingCurrentGuideIntentService.status = 1;
				if (BusinessUtil.loadCurrentGuidePrograms()) {
					LoadingCurrentGuideIntentService.result = true;
				} else {
					LoadingCurrentGuideIntentService.result = false;
				}
				LoadingCurrentGuideIntentService.status = 2;

				// Succeed in downloading
				if (LoadingCurrentGuideIntentService.result) {
					Message msg = new Message();
					msg.what = 205;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 206;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
																							
	/**
	 * UPNP Discover.
	 */
	private boolean upnpDiscovery() {
		return UpnpUtil.discover();
	}
	
	/**
	 * Schedules the repeating broadcasts of the APP.
	 */
	private void sendBroadcast()
	{		
		// One Intent is reused with five actions. Because the actions differ, each getBroadcast
		// call with request code 0 gives a separate PendingIntent, and each gets its own alarm.
		Intent intent = new Intent(this, TvBroadcastReceiver.class);
		//Get the service of AlarmManage
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		//Query user validation periodically
		PendingIntent pendingIntent;
		intent.setAction("BROADCAST_ACTION_USER_VALIDATION");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		// ELAPSED_REALTIME_WAKEUP with the current time fires at once, wakes the device, and then
		// repeats at the interval from DynamicSetting.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_user_validation, pendingIntent);
		
		//Fetch notice
		intent.setAction("BROADCAST_ACTION_FETCHING_NOTICE");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_notice, pendingIntent);
		
		//Refreshing UI
		intent.setAction("BROADCAST_ACTION_REFRESHING_UI");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_refreshing_ui, pendingIntent);
		
		//Loading current programs which is playing now.
		intent.setAction("BROADCAST_ACTION_LOADING_CURRENT_GUIDE");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_loading_current_guide, pendingIntent);
		
		//Scanning appointments
		intent.setAction("BROADCAST_ACTION_SCANNING_APPOINTMENT");
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), DynamicSetting.time_trigger_scanning_appointment, pendingIntent);
		
		//After sending the broadcast, download the channel images.
		Message msg = new Message();
		// Message 116 continues start-up by downloading channel images.
		msg.what = 116;		
		handler.sendMessage(msg);
	}
	
	/**
	 * Upgrades the current app.
	 * 
	 * 
	 */
	private void upgrade()
	{
		// Each listener outcome posts a message code: 304 shows an "already latest" toast, while
		// 305, 310 and 311 go straight to login. onCompleted posts nothing.
		UpgraderManager upgraderManager = new UpgraderManager(this, new UpgraderManager.UpgraderListener() 
	    {
			@Override
			public void onCompleted() {
				
			}
							
			@Override
			public void onInstallFailed()
			{
				Message msg = new Message();
				msg.what = 311;
				handler.sendMessage(msg);
			}

			@Override
			public void isLatestVersion()
			{
				Message msg = new Message();
				msg.what = 304;
				handler.sendMessage(msg);
			}

			@Override
			public void isOldVersion()
			{
				Message msg = new Message();
				msg.what = 305;
				handler.sendMessage(msg);
			}		
			
			@Override
			public void onNewVersionFailed()
			{
				Message msg = new Message();
				msg.what = 310;
				handler.sendMessage(msg);
			}

			@Override
			public void onNetworkFailed()
			{
				Message msg = new Message();
				msg.what = 310;
				handler.sendMessage(msg);
			}
		});
	    
		// The argument false is passed as given to UpgraderManager.
		upgraderManager.upgrade(false);
	}
	
	/**
	 * Ends the current activity.
	 */
	public void exit()
	{
		finish();
		// System.exit ends the whole process after finishing this activity.
		System.exit(0);
	}
	
}
