/*
 * Central table of fixed values for the player: package name, version string, local config and
 * cache file names, time zones, video frame size, server addresses, timer intervals in
 * milliseconds and date-format patterns. Most fields are static final, but UPDATE_WEBSITE and the
 * time_trigger_* intervals are plain static and can be reassigned while the app runs. Durations
 * are written as int products widened to long. The 30-day logo interval needs the 30L operand
 * because 2,592,000,000 ms exceeds the int maximum of 2,147,483,647, whereas 23 hours (82,800,000
 * ms) still fits.
 */
package garlavel.snowplayerhd.setting;

public class DynamicSetting {

    // 软件包名
    public static final String APP_PACKAGENAME = "garlavel.snowplayerhd";

    // Current version
    public static final String GARLAVEL_VERSION = "2.1.20170817.01";
    //App的配置文件
    public static final String APP_CONFIG = "app.conf";
    /**
     * GlobalVariable reads this file as getApkPath() plus this name, for example
     * /data/data/garlavel.snowplayerhd/garlavel.conf; if the file is missing, its properties stay
     * empty.
     */
    public static final String GARLAVEL_CONFIG = "garlavel.conf";
    //数据库的时区
    public static final String TIMEZONE_DATABASE = "Asia/Shanghai";

    //节目展示的时区
    public static final String TIMEZONE_PROGRAM_DISPLAYTIME = "Asia/Tokyo";
    //服务器的时区
    public static final String TIMEZONE_SERVER_DISPLAYTIME = "Asia/Tokyo";
    //服务器跟真实时间的偏移
    public static final float TIMEZONE_OFFSET = 9;
    //视频画面大小
    public static final float VIDEO_WIDTH = 960;
    /**
     * 960 by 540 is a 16:9 frame; both are floats, so dividing one by the other gives 1.777…
     * rather than the integer 1.
     */
    public static final float VIDEO_HEIGHT = 540;
    //截图保存目录
    public static final String SNAPSHOT_DIRETORY = "snowplayer_snapshot";
    //频道图标的文件类型
    public static final String IMAGE_TYPE = ".png";
    //存在本地用户频道的配置文件
    public static final String FILENAME_USER_CHANNELS = "ChannelList.xml";
    //官方网站
    public static final String OFFICIAL_WEBSITE = "http://www.tvsite.example";
    //apk更新的地址
    public static String UPDATE_WEBSITE = "http://update.tvsite.example";
    //检测版本相关信息的url
    public static final String UPGRADER_VERSION_URL = "http://www.tvsite.example/AndroidPhone/update/version_admin.txt";
    //apk下载的路径
    public static final String UPGRADER_APK_URL = "/AndroidPhone/update/SnowPlayer.apk";

    public static final String ONLINE_ORDER_URL = "/order_for_cellphone.php";
    //检测实际线路的url
    public static final String REAL_DOMAIN_SERVER_URL = "http://update.castservice.example:8080/config/sysadmin.php?verb=tracker_program&version=2&ips=1";
    //更新服务器列表的url
    public static final String UPDATE_SERVER_LIST_URL = "http://update.castservice.example:8080/config/sysadmin.php?verb=update&version=2&ips=1";

    //检测地址链接的url
    public static final String DEPENDABLE_URL = "http://www.baidu.com";

    //登录的地址
    public static final String LOGIN_SERVER_URL = "/user/publish/player2.php?verb=login";
    //保持帐号密码在线的地址
    public static final String VALIDATE_SERVER_URL = "/user/publish/player2.php?verb=validate";
    /**
     * Same host-relative form as the login and validate paths; the three player2.php entries
     * differ only in the verb query parameter.
     */
    public static final String CLIENT_PARAMS_URL = "/user/publish/player2.php?verb=validation_repeat_time";
    //电视节目单的服务器地址
    public static final String PROGRAM_SERVER_URL = "/user/publish/program2.php?verb=programs";
    //定时任务的间隔
    public static long time_trigger_loading_all_programs = 1 * 60 * 1000;
    /**
     * Each interval is in milliseconds: 1 * 60 * 1000 = 60,000 ms, one minute. These fields are
     * not final, so any code may change them at run time.
     */
    public static long time_trigger_loading_current_guide = 1 * 60 * 1000;
    public static long time_trigger_refreshing_ui = 1 * 60 * 1000;
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour; the 30 * 60 * 1000 on the next line is
     * 1,800,000 ms, half an hour.
     */
    public static long time_trigger_user_validation = 1 * 60 * 60 * 1000;
    public static long time_trigger_notice = 30 * 60 * 1000;
    public static long time_trigger_scanning_appointment = 1 * 60 * 1000;
    //提前启动时间和收录时间
    public static final long RECORD_TIME_AHEAD = 5 * 60 * 1000;
    /**
     * 10 * 1000 = 10,000 ms, ten seconds.
     */
    public static final long TIME_SDCARD_MOUNT = 10 * 1000;
    //存储空间预警的剩余空间
    public static final long CACHE_FREE_SPACE = 150;
    //预约提前提醒的时间
    public static final long TIME_APPOINTMENT_TIP = 1 * 60 * 1000;
    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes, against one minute for TIME_APPOINTMENT_TIP above.
     */
    public static final long TIME_APPOITMENT_REMINDER = 5 * 60 * 1000;
    //自动隐藏进度条的时间
    public static final long TIME_AUTO_HIDE_SEEKBAR = 10 * 1000;

    /**
     * 3 * 60 * 1000 = 180,000 ms, three minutes.
     */
    public static final long TIME_PERMISSIBLE_ERROR = 3 * 60 * 1000;
    //重新下载logo的间隔时间,30天
    public static final long TIME_WAITING_REDOWNLOADING_LOGOS = 30L * 24 * 60 * 60 * 1000;
    //重新加载节目单的间隔时间,23小时
    public static final long TIME_WAITING_RELOADING_PROGRAMS = 23 * 60 * 60 * 1000;
    /**
     * 2 * 1000 = 2,000 ms, two seconds.
     */
    public static final long TIME_WAITING_HIT = 2 * 1000;
    //无任何操作，是否要视为已经离开座位
    public static final long TIME_WAITING_OPERATION = 360 * 60 * 1000;
    /**
     * Declared int rather than long, unlike most durations here; 3 * 1000 = 3,000 ms.
     */
    public static final int TIME_HTTP_CONNECTION_TIMEOUT = 3 * 1000;
    //网络延迟时间
    public static final int TIME_DELAY_NETWORK = 10 * 1000;
    //延迟启动播放器的时间
    public static final long TIME_DELAY_START_MEDIAPLAYER = 12;
    /**
     * Also 180,000 ms, the same span as TIME_PERMISSIBLE_ERROR.
     */
    public static final long DEFAULT_PROBATION_TIME = 3 * 60 * 1000;

    //NDK扫描周期
    public static final long M_NDKSCANPERIOD = 100;

    /**
     * A charset given by name as text; UTF-8 is a charset that every Java platform must support.
     */
    public  static final  String ENCODING = "UTF-8";
    //带节目的频道列表文件名
    public static final String FILENAME_CHANNELS_WITH_PROGRAM = "ChannelProgramList";
    //用于预约的播放列表的保存
    public static final String FILENAME_PROGRAM_APPOINTMENT = "Appointment";
    //完整时间格式，HH为24小时制
    public static final String FORMAT_FULL_TIME = "yyyy/MM/dd HH:mm:ss.SSS";
    //用于系统时间检测的时间显示格式
    public static final String FORMAT_SYSTEM_TIME = "yyyyMMdd.HHmmss";
    // 点播的天数
    public static final int VOD_DAYS = 28;
    //短节目单所能看的天数
    public static final int GUIDE_DAYS = 2;
    //星期的显示格式
    public static final String FORMAT_WEEK = "[E]";
    //节目单的日期格式
    public static final String FORMAT_PROGRAM_DATE = "yyyy-MM-dd";
    //节目单的时间格式
    public static final String FORMAT_PROGRAM_TIME = "HH:mm";
    //JSON中节目时间的格式
    public static final String FORMAT_JSON_PROGRAM_TIME = "yyyy-MM-dd HH:mm";
    //播放器的时间显示格式
    public static final String FORMAT_PLAYER_TIME = "yyyy-MM-dd HH:mm:ss";
    //分钟格式
    public static final String FORMAT_MINUTE = "mm";
    //小时格式
    public static final String FORMAT_HOUR = "HH";
    //用于当前播出节目的时间显示
    public static final String FORMAT_CURRENT_TIME = "HH:mm";

    public static final boolean PROGRAM_ORDER = false;

    //短节目单服务器地址
    public static final String SHORT_GUIDE_SERVICE_URL = "/user/publish/program.php?verb=short";
    //当前播出节目的服务器地址
    public static final String CURRENT_GUIDE_SERVICE_URL = "/user/publish/program.php?verb=current";
    //点播节目单的服务器地址
    public static final String VOD_PROGRAM_SERVER_URL =  "/user/publish/program.php?verb=program";
    //注册地址
    public static final String REGISTER_SERVER_URL = "/user/publish/login.php?verb=register";

    public static final int PIECE_LENGTH = 300;

    /**
     * A full address with its own host and port 8080, so it needs no host prefix, unlike the
     * slash-led paths.
     */
    public static final String NOTICE_URL = "http://notice.castservice.example:8080/sysadmin/user/publish/etc/adrtz.txt";

    public static final String PERIOD_GUIDE_PROGRAM_SERVER_URL = "/user/publish/program.php?verb=period_program";
    /**
     * Both of these end in a slash, so a file name can be appended directly to form a complete
     * address.
     */
    public static final String DOWNLOAD_CHANNEL_LOGO_URL = "http://epg.castservice.example:8081/sysadmin/user/publish/channels/";
    public static final String DOWNLOAD_CHANNEL_IMAGE_URL = "http://files.castservice.example/channelslogo/";
    /**
     * Host-relative like the other program.php and player2.php paths.
     */
    public static final String RECHARGE_RECORDS_SERVER_URL = "/user/publish/user_test.php?verb=get_recharge_records";//获取充值记录
    //节目指南文件名
    public static final String FILENAME_TV_GUIDE = "TVGuide.xml";

    public static final String CHANGE_PASSWORD_SERVER_URL = "/user/changepwd.php";
    /**
     * A full address on port 8081 that carries verb=programs, the same verb as PROGRAM_SERVER_URL.
     */
    public static final String TEST_PROGRAM_SERVER_URL = "http://epg.castservice.example:8081/sysadmin/user/publish/test2.php?verb=programs";
    /**
     * 12 * 1000 = 12,000.
     */
    public static final int PIECE_NUMBER_IN_HOUR = 12 * 1000;

}
