/*
 * Holds the app's shared constants so that other classes agree on event codes, player states,
 * intent and preference keys, request and result codes, and colors without repeating literals.
 * Every field is public static final, so the primitive and string-literal fields are compile-time
 * constants that Java copies into each class that reads them. The color fields are computed by
 * Color.parseColor when this class is first initialized. The same number often means different
 * things in different groups, so a value has to be read against the group it came from.
 */
package garlavel.snowplayerhd.setting;

import android.graphics.Color;

public class ConstantSetting {
	/**
	 * Codes 3002 to 3006 sit far above every other event code here, so they cannot be confused
	 * with the 1-9 notify codes or the 101-800 app codes when both reach one handler.
	 */
	public static final int EVENT_NDK_ERROR = 3006;
	public static final int EVENT_NDK_PEERBPS = 3005;
	public static final int EVENT_NDK_BUFFERINGBIT = 3004;
	public static final int EVENT_NDK_UPNP = 3003;
	public static final int EVENT_NDK_SETSTATUS = 3002;
	public static final int EVENT_NDK_ERROR_LOCALPLAY = 9;
	public static final int EVENT_NDK_ERROR_RECORD = 8;
	public static final int EVENT_NDK_NOTIFY_CREATE_CHUNK = 7;
	public static final int EVENT_NDK_NOTIFY_LISTEN_START=6;
	public static final int EVENT_NDK_NOTIFY_SEEKED=5;
	public static final int EVENT_NDK_NOTIFY_BUFFERING=4;
	public static final int EVENT_NDK_NOTIFY_PLAY=3;
	public static final int EVENT_NDK_NOTIFY_STOP=2;
	/**
	 * The notify codes cover 1 through 9 with no gaps and are declared in descending order. They
	 * share small values with groups such as the menu types, so compare them only with other event
	 * codes.
	 */
	public static final int EVENT_NDK_NOTIFY_START=1;
	/**
	 * App-level events fill 101 to 123 but are not declared in numeric order. A switch over them
	 * needs distinct case labels, and no two fields in this block share a value.
	 */
	public static final int EVENT_NETWORK_NOTIFY = 107;
	//EVENT_SET_USER_SERVICE_FAILED
	public static final int EVENT_SET_USER_SERVICE_FAILED=114;
	//EVENT_SET_USER_SERVICE_SUCCEEDED
	public static final int EVENT_SET_USER_SERVICE_SUCCEEDED = 113;
	//EVENT_NO_NETWORK_ERROR
	public static final int EVENT_NO_NETWORK_ERROR = 112;
	//EVENT_INIT_CHANNEL_ERROR
	public static final int EVENT_INIT_CHANNEL_ERROR = 111;
	//set system time
	public static final int EVENT_SET_SYSTEM_TIME = 110;
	public static final int EVENT_MOUNT_STORAGE_FINISHED = 109;
	public static final int EVENT_INITATA_FINISHED = 108;
	public static final int EVENT_LOGIN_NODATA = 105;
	public static final int EVENT_LOGIN_SUCCEED = 104;
	public static final int EVENT_LOGIN_ALREADY_ONLINE = 103;
	public static final int EVENT_LOGIN_EXPIRED = 102;
	public static final int EVENT_LOGIN_INVALID = 101;	
	public static final int EVENT_NETWORK_ERROR = 106;
	public static final int EVENT_REGISTER_ALREADY_EXISTENT = 119;
	public static final int EVENT_REGISTER_SUCCEED = 118;
	public static final int EVENT_REGISTER_FAIL = 117;
	public static final int EVENT_CHANGE_PASSWORD_FAILED = 123;
	public static final int EVENT_CHANGE_PASSWORD_SUCCEEDED = 122;
	public static final int EVENT_CHANGE_PASSWORD_OLD_PASSWORD_WRONG = 121;
	public static final int EVENT_FETCH_CHANNEL_LOGO_FINISHED = 120;
	public static final int EVENT_SEND_BROADCAST_FINISHED = 116;
	public static final int EVENT_FETCH_CLIENT_PARAMS_FINISHED = 115;
	/**
	 * These 207-210 results continue the 201-206 start/success/fail triples declared further down,
	 * so the whole 2xx program-loading block runs from 201 through 210.
	 */
	public static final int EVENT_LOAD_LOCAL_PROGRAM_SUCCESS = 207;
	public static final int EVENT_LOAD_LOCAL_PROGRAM_FAIL = 208;
	public static final int EVENT_LOAD_CHANNEL_PROGRAM_SUCCESS = 209;
	public static final int EVENT_LOAD_CHANNEL_PROGRAM_FAIL = 210;
	//load recharge record
	public static final int EVENT_LOAD_RECHARGE_RECORD_FINISHED = 430;
	/**
	 * Player and UI events form the 4xx block: 401 through 421, plus 430 for recharge records.
	 * Each value in it appears on only one field.
	 */
	public static final int EVENT_MEDIAPLAYER_FAILEDTOSTART = 421;
	public static final int EVENT_MEDIAPLAYER_ONPREPARED = 420;
	public static final int EVENT_SET_STATUS = 419;
	public static final int EVENT_SWITCH_TO_VODPLAYER = 417;
	public static final int EVENT_SWITCH_TO_LIVEPLAYER = 418;
	public static final int EVENT_REFRESH_ADVERTISEMENT_TIME = 416;
	public static final int ENENT_HIDE_ADVERTISEMENT = 415;
	public static final int EVENT_HIDE_OPERATION = 414;
	public static final int EVENT_NO_EXIT = 413;
	public static final int EVENT_SHOW_PAYMENT_SCREEN = 412;
	
	public static final int EVENT_RESTART = 411;
	/**
	 * At -1 this is the only negative event code, so it can serve as a fallback that no real event
	 * value collides with.
	 */
	public static final int EVENT_UNKNOW_ERROR = -1;
	
	//Change data source
	public static final int EVENT_CHANGE_DATASOURCE = 410;
	
	//UPNP manager...
	public static final int EVENT_UPNP_SILENTLY_DISCOVER=408;
	public static final int EVENT_UPNP_SILENTLY_ADDPORTMAPPING=409;
	public static final int EVENT_REFRESH_SHORT_GUIDE = 407;
	//fix time
	public static final int EVENT_UPDATE_TIME_GRID = 406;
	public static final int EVENT_REWIND = 405;
	public static final int EVENT_FASTFORWARD = 404;
	public static final int EVENT_HIDE_LOADING = 403;
	public static final int EVENT_HIDE_CONTROL_VIEW = 402;
	public static final int EVENT_HIDE_MENU = 401;
	public static final int EVENT_CANCELWAITING = 600;
	//use network traffic
	public static final int EVENT_USE_KB= 800;
	/**
	 * File and upgrade codes use 303 to 311, and no field here has 307. The dated-program results
	 * 321 and 322 sit just above them.
	 */
	public static final int EVENT_APKFILE_INSTALL_FAIL = 311;
	public static final int EVENT_APKFILE_DOWNLOAD_FAIL = 310;
	public static final int EVENT_ZIPFILE_UNZIP_FAIL = 309;
	public static final int EVENT_ZIPFILE_DOWNLOAD_FAIL = 308;
	public static final int EVENT_LOAD_A_DATE_PROGRAM_SUCCEED = 321;
	public static final int EVENT_LOAD_A_DATE_PROGRAM_FAIL = 322;
	// help activity
	public static final int EVENT_HELP_LEFTKEY = 501;
	public static final int EVENT_HELP_RIGHTKEY = 502;
	public static final int EVENT_FILE_DOWNLOAD_SUCCESS = 306;
	//EVENT_VALIDATE_USER
	public static final int EVENT_VALIDATE_USER = 130;
	public static final int EVENT_VALIDATE_USER_VALID = 701;
	public static final int EVENT_VALIDATE_USER_INVALID = 702;
	public static final int EVENT_VALIDATE_USER_NETWORKERROR = 703;
	public static final int EVENT_UPGRADE_DOWNLOAD_SUCCESS = 303;
	public static final int EVENT_UPGRADE_ISLASTEST = 304;
	public static final int EVENT_UPGRADE_ISOLD = 305;
	public static final int EVENT_LOAD_VOD_PROGRAM_START = 201;
	public static final int EVENT_LOAD_VOD_PROGRAM_SUCCESS = 202;
	public static final int EVENT_LOAD_VOD_PROGRAM_FAIL = 203;
	public static final int EVENT_LOAD_GUIDE_PROGRAM_START = 204;
	public static final int EVENT_LOAD_GUIDE_PROGRAM_SUCCESS = 205;
	public static final int EVENT_LOAD_GUIDE_PROGRAM_FAIL = 206;
	//menu  live/live menu
	public static final int PLAYER_MENU_TYPE_NO_MENU = 0;
	public static final int PLAYER_MENU_TYPE_LIVE_CHANNEL_LIST = 1;
	public static final int PLAYER_MENU_TYPE_LIVE_SINGLE_CHANNEL = 2;
	public static final int PLAYER_MENU_TYPE_VOD_CHANNEL_LIST = 3;
	public static final int PLAYER_MENU_TYPE_ALL_MENU = 4;
	
	/**
	 * Durations in milliseconds, each built from the one before: 60 × 1000 = 60000, 60 × 60000 =
	 * 3600000, and 24 × 3600000 = 86400000. They are long so that products stay exact. For
	 * example, 30 × ONE_DAY = 2,592,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647) and
	 * would wrap in int arithmetic.
	 */
	public static final long ONE_SECOND = 1000L;
	public static final long ONE_MINUTE = 60000L;
	public static final long ONE_HOUR = 3600000L;
	public static final long ONE_DAY = 86400000L;
	
	public static final int AUDIO_LR = 0;
	public static final int AUDIO_L = 1;
	public static final int AUDIO_R = 2;
	/**
	 * Screen sizes are declared out of numeric order. ORIGINAL is 0, so an int field that was
	 * never assigned holds the ORIGINAL size.
	 */
	public static final int SCREEN_SIZE_MAX = 1;
	public static final int SCREEN_SIZE_FULL = 2;
	public static final int SCREEN_SIZE_MIN = 3;
	public static final int SCREEN_SIZE_ORIGINAL = 0;
	
	/**
	 * Each action string equals its own field name, so a received Intent action matches either the
	 * constant or the same literal.
	 */
	public static final String BROADCAST_ACTION_LOADING_CURRENT_GUIDE = "BROADCAST_ACTION_LOADING_CURRENT_GUIDE";
	public static final String BROADCAST_ACTION_SCANNING_APPOINTMENT = "BROADCAST_ACTION_SCANNING_APPOINTMENT";
	public static final String BROADCAST_ACTION_FETCHING_NOTICE = "BROADCAST_ACTION_FETCHING_NOTICE";
	public static final String BROADCAST_ACTION_LOADING_ALL_PROGRAMS = "BROADCAST_ACTION_LOADING_ALL_PROGRAMS";
	public static final String BROADCAST_ACTION_DOWNLOADING_LOGOS = "BROADCAST_ACTION_DOWNLOADING_LOGOS";
	public static final String BROADCAST_ACTION_REFRESHING_UI = "BROADCAST_ACTION_REFRESHING_UI";
	public static final String BROADCAST_ACTION_USER_VALIDATION = "BROADCAST_ACTION_USER_VALIDATION";
	
	/**
	 * Appointment types start at 1, so 0 is not one of them.
	 */
	public static final int APPOITMENT_TYPE_PLAY = 1;
	public static final int APPOITMENT_TYPE_NOT_FOUND = 2;
	public static final int APPOITMENT_TYPE_OUT_OF_DATE = 3;
	
	
	/**
	 * Full-screen modes run 1 to 5 with no 0, unlike SCREEN_SIZE_ORIGINAL, so a zero value is not
	 * a mode here.
	 */
	public static final int FULLSCREEN_1X = 1;
	public static final int FULLSCREEN_2X = 2;
	public static final int FULLSCREEN_FIT = 3;
	public static final int FULLSCREEN_SCREEN = 4;
	public static final int FULLSCREEN_ANDROID4 = 5;
	

	//STOP_REASON_NONE
	//STOP_REASON_NOACCESS
	public static final int STOP_REASON_NOACCESS = 7;
	public static final int STOP_REASON_NONE = 0;
	public static final int STOP_REASON_FINISH = 1;
	public static final int STOP_REASON_RESTART = 2;
	public static final int STOP_REASON_NOOPERATION = 3;
	public static final int STOP_REASON_MEDIA = 4;
	public static final int STOP_REASON_SEEK = 5;
	public static final int STOP_REASON_SWITCH = 6;
	
	//MEDIA_PLAYER_STATE
	public static final int MEDIA_PLAYER_STATE_ERROR = 0;
	public static final int MEDIA_PLAYER_IDLE = 1;
	public static final int MEDIA_PLAYER_INITIALIZED = 2;
	public static final int MEDIA_PLAYER_PREPARING = 4;
	public static final int MEDIA_PLAYER_PREPARED = 8;
	public static final int MEDIA_PLAYER_STARTED = 16;
	public static final int MEDIA_PLAYER_PAUSED = 32;
	public static final int MEDIA_PLAYER_STOPPED = 64;
	public static final int MEDIA_PLAYER_PLAYBACK_COMPLETE = 128;
	public static final int MEDIA_PLAYER_RELEASED = -1;
	
	//MEdiaPlayer_Status
 
	public static final int MEDIAPLAYER_STATUS_REWINDING = 8;
	public static final int MEDIAPLAYER_STATUS_FASTFORWARDING = 7;
	public static final int MEDIAPLAYER_STATUS_IDLE = 6;
	public static final int MEDIAPLAYER_STATUS_SEEKING = 9;
	public static final int MEDIAPLAY_STATUS_PLAYBACKCOMPLETED=10;

	public static final int MEDIAPLAYER_STATUS_END = 5;
	public static final int MEDIAPLAYER_STATUS_PAUSED = 4;
	public static final int MEDIAPLAYER_STATUS_STOPED = 3;
	public static final int MEDIAPLAYER_STATUS_STARTED = 2;
	public static final int MEDIAPLAYER_STATUS_PREPARED = 1;
	public static final int MEDIAPLAYER_STATUS_INITIALIZED = 0;
	
	
	//type
	public static final int CHANNEL_NONE = 0;
	public static final int CHANNEL_LIVE = 1;
	public static final int CHANNEL_VOD = 2;  
	
	/**
	 * The strings for versions 4 to 8 end with a dot, while those for 9, 10 and 11 do not. As
	 * prefixes, "4." matches "4.4" but not "40", whereas "9" matches both "9" and "9.0".
	 */
	public static final String ANDROID_4_PREFIX="4.";
	public static final String ANDROID_5_PREFIX="5.";
	public static final String ANDROID_6_PREFIX="6.";
	public static final String ANDROID_7_PREFIX="7.";
	public static final String ANDROID_8_PREFIX="8.";
	public static final String ANDROID_9_PREFIX="9";
	public static final String ANDROID_10_PREFIX="10";
	public static final String ANDROID_11_PREFIX="11";
	//order
	public static final boolean ORDER_BY_ASC = true;
	public static final boolean ORDER_BY_DESC = false;
	
	//load logo
	public static final int LOGO_LOAD_STATUS_NONE = 0;
	public static final int LOGO_LOAD_STATUS_LOADING = 1;
	public static final int LOGO_LOAD_STATUS_COMPLETED = 2;
	public static final int PROGRAMLOAD_STATUS_NONE = 0;
	public static final int PROGRAMLOAD_STATUS_LOADING = 1;
	public static final int PROGRAMLOAD_STATUS_COMPLETED = 2;
	
	// for the intent
	
	public static final int REQUEST_CODE_LOGINACTIVITY = 1;
	public static final int REQUEST_CODE_CHANGEPASSWORDACTIVITY = 2;
	public static final int REQUEST_CODE_HOMEPAGEACTIVITY = 3;
	public static final int REQUEST_CODE_ACTION_MANAGE_WRITE_SETTINGS = 100;
	
	/**
	 * These equal Android's Activity.RESULT_CANCELED (0), RESULT_FIRST_USER (1) and RESULT_OK
	 * (-1). USER_LOGOUT, at 2, lies in the range Android leaves for app-defined results.
	 */
	public static final int RESULT_CODE_CANCELED = 0;
	public static final int RESULT_CODE_FIRST_USER = 1;
	public static final int RESULT_CODE_USER_LOGOUT = 2;
	public static final int RESULT_CODE_OK = -1;
	/**
	 * Login outcomes run 0-4. Here 0 means success, while 0 as an Activity result code means
	 * canceled, so the two must not be compared with each other.
	 */
	public static final int RESULT_LOGIN_SUCCEED = 0;
	public static final int RESULT_LOGIN_FAIL = 1;
	public static final int RESULT_LOGIN_USER_INVALID = 2;
	public static final int RESULT_LOGIN_ALREADY_ONLINE = 3;
	public static final int RESULT_LOGIN_TIME_EXPIRED = 4;
	
	/**
	 * These outcomes map onto the validation events by offset: event = 701 + result. For example,
	 * NETWORK_ERROR is 2, and 701 + 2 = 703, which is EVENT_VALIDATE_USER_NETWORKERROR.
	 */
	public static final int RESULT_VALIDATE_USER_VALID =0;
	public static final int RESULT_VALIDATE_USER_INVALID =1;
	public static final int RESULT_VALIDATE_NETWORK_ERROR =2;
	
	// result change password
	public static final int RESULT_CHANGE_PASSWORD_SUCCEED = 0;
	public static final int RESULT_CHANGE_PASSWORD_FAIL = 1;
	public static final int RESULT_CHANGE_PASSWORD_USER_INVALID = 2;
	public static final int RESULT_CHANGE_PASSWORD_UNKNOWN_ERROR = 3;
	public static final int RESULT_CHANGE_PASSWORD_NETWORK_ERROR = 4;
	
	// preference key
	public static final String KEY_ANONYMOUS = "anonymous";
	public static final String KEY_LAST_DOWNLOAD_LOGO_MILLIS = "KEY_LAST_DOWNLOAD_LOGO_MILLIS";
	public static final String KEY_LAST_WATCHED_CHANNEL = "LAST_WATCHED_CHANNEL";
	
	// unit
	public static final String KEY_KBS = "KB/s";
	
	// key of intent bundle
	public static final String KEY_PROGRAM = "program";
	public static final String KEY_DATA = "data";
	public static final String KEY_CHANNELS = "channels";
	public static final String KEY_TV_GUIDE_TIME = "tv_guide";	
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_PLAY = "play";
	public static final String KEY_EXEC = "exec";
	public static final String KEY_ID = "id";
	public static final String KEY_GROUP = "group";
	public static final String KEY_NAME = "name";
	public static final String KEY_LOGOUT = "logout";
	public static final String KEY_RESTART = "restart";
	public static final String KEY_UPDATE = "update";
	public static final String KEY_CLEAR_CACHE = "clear_cache";
	public static final String KEY_BACK = "back";
	public static final String KEY_SUCCESS = "success";
	public static final String KEY_MSG = "msg";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "contents";
	public static final String KEY_PROBATION_TIME = "probation_time";
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_PLAYER_STATUS = "player_status";
	/**
	 * The stored key is "repeat_time", not a string matching the field name, so any data saved
	 * under this key uses that literal.
	 */
	public static final String KEY_USER_VALIDATION_TIME = "repeat_time";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_PROGRAM_START_TIME = "program_start_time";
	public static final String KEY_PROGRAM_END_TIME = "program_end_time";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_END_TIME = "end_time";
	public static final String KEY_CONTROLBAR = "controlbar";
	public static final String KEY_BITMAP = "bitmap";
	public static final String KEY_TYPE = "type";
	public static final String KEY_USERID = "userid";
	public static final String KEY_PROGRAM_TIME = "program_time";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_VISIBLE = "visible";
	public static final String KEY_LOGO = "logo";
	public static final String KEY_BUFFERING = "buffering";
	public static final String KEY_POS = "pos";
	public static final String KEY_MAC_ADDRESSES = "mac_addresses";
	public static final String KEY_DEVICEID = "device_id";
	public static final String KEY_PID = "pid";
	public static final String KEY_APPOINTMENT = "appointment";
	public static final String KEY_URL ="url";
	/**
	 * The stored key is "port1", which pairs with "port2" on the next field.
	 */
	public static final String KEY_PORT="port1";
	public static final String KEY_PORT2="port2";
	public static final String KEY_PIECE_ID="piece_id";
	public static final String KEY_TIME="time";
	public static final String KEY_RESULT="result";
	public static final String KEY_BAD_NETWORK="bad_network";
	public static final String KEY_TRACKER="tracker";
	public static final String KEY_DOWNLOADBPS="downloadbps";
	public static final String KEY_UPLOADBPS="uploadbps";
	public static final String KEY_TORRENT="torrent";
	public static final String KEY_MODIFY_PASSWORD="modify_password";
	public static final String KEY_IPSTR="ip_str";
	
	/**
	 * The end text is the start text followed by three dots.
	 */
	public static final String TEXT_LOADING_START = "loading";
	public static final String TEXT_LOADING_END = "loading...";
	
	/**
	 * Request codes for runtime permission requests, kept apart from the activity request codes
	 * above.
	 */
	public static final int PERMISSION_CALENDAR = 1001;
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 1002;
	
	public static final String ANONYMOUS_USERID = "anonymous";
	public static final String ANONYMOUS_PASSWORD = "anonymous";
	
	
	/**
	 * Protocol names are uppercase, so any comparison with them must match case or ignore it.
	 */
	public static final String PROTOCOL_TCP = "TCP";
	public static final String PROTOCOL_UDP = "UDP";
	
	/**
	 * Login types run 0-2. DEVICEID, at 0, is what an int field holds until it is assigned.
	 */
	public static final int LOGIN_TYPE_DEVICEID = 0;
	public static final int LOGIN_TYPE_USERID = 1;
	public static final int LOGIN_TYPE_REGISTER = 2;
	
	/**
	 * This prefix is seven characters long, so removing it from a string that starts with it is
	 * substring(7).
	 */
	public static final String KEY_HTTP_URL_BEGINNING="http://";

	/**
	 * Color.parseColor runs once, when the class is initialized, and turns #RRGGBB or #AARRGGBB
	 * into a packed ARGB int. A six-digit string yields full opacity.
	 */
	public static final int COLOR_BASIC = Color.parseColor("#3670F2");
	public static final int COLOR_WHITE_BASIC = Color.parseColor("#03A9F4");
	public static final int COLOR_WHITE = Color.parseColor("#FFFFFF");
	/**
	 * The alpha byte 0x33 is 51 of 255, about 20% opacity, laid over white.
	 */
	public static final int COLOR_LIGHT_WHITE_3 = Color.parseColor("#33FFFFFF");
	public static final int COLOR_BLACK = Color.parseColor("#000000");
	/**
	 * The alpha byte 0x66 is 102 of 255, 40% opacity, over black. The next field uses 0x33 for
	 * 20%.
	 */
	public static final int COLOR_LIGHT_BLACK_6 = Color.parseColor("#66000000");
	public static final int COLOR_LIGHT_BLACK_3 = Color.parseColor("#33000000");
	public static final int COLOR_LIGHT_GREY = Color.parseColor("#33828282");
	/**
	 * The explicit ff alpha gives full opacity, the same result as the six-digit form #444444.
	 */
	public static final int COLOR_BLACK_GREY = Color.parseColor("#ff444444");

}
