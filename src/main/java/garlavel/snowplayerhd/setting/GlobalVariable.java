/*
 * Process-wide static state shared by the app: caches of program lists keyed by channel and date,
 * the signed-in user's session values, screen size and UPnP mapping flags. It also holds helpers
 * over three server URL lists, the app data path, stored settings and the garlavel.conf
 * properties. Nothing is synchronized, so every thread reads and changes the same fields.
 * setSharedPreferences must run before any set*Config or removeConfig call, whereas the get*Config
 * methods return a default when no preferences are set. The data path and Android release string
 * are each worked out once and then cached.
 */
package garlavel.snowplayerhd.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sbbi.upnp.impls.InternetGatewayDevice;

import garlavel.snowplayerhd.model.Channel;
import garlavel.snowplayerhd.model.Program;
import garlavel.snowplayerhd.util.CommonUtil;

public class GlobalVariable {
    //按频道缓存的日期表
    public static Map<String, Map<String, Map<String, String>>> g_dateMapCacheMap = new HashMap<String, Map<String, Map<String, String>>>();
    //<channelId,dayList>，而dayList则是<dateId,ProgramList>
    public static Map<String, Map<String, List<Program>>> g_programMapCacheMap = new HashMap<String, Map<String, List<Program>>>();
    /**
     * Program lists keyed by a string, separate from the per-date cache above; this map starts
     * empty rather than null.
     */
    public static Map<String, List<Program>> g_currentProgramListCacheMap_guide = new HashMap<String, List<Program>>();
    public static List<Program> g_currentChannelGuideProgramList = new ArrayList<Program>();
    /**
     * These start as null and false; the two flags record the TCP and UDP mappings separately.
     */
    public static InternetGatewayDevice g_upnpInternetGatewayDevice = null;
    public static boolean g_upnpTCPMapped = false;
    public static boolean g_upnpUDPMapped = false;
    //系统时间提示标志
    public static boolean g_systemTimeTip = false;
    /**
     * These have no initializer, so the references stay null until assigned and readers must check
     * for null.
     */
    public static String g_mac_address;
    public static Map<String, Long> g_userChannelWatchedTimeMap;
    public static List<Channel> g_userChannelList;
    public static List<String> g_userChannelGroupNameList;
    public static List<List<Channel>> g_userChannelListByGroup;
    public static Activity g_currentRunningActivity;
    public static List<Program> g_appointmentProgramList;
    // 用户名和密码登录的token
    public static String g_UId = "";
    /**
     * Session strings start as empty text, not null, so they can be compared or concatenated
     * before they are filled in.
     */
    public static String g_expireTime = "";
    public static String g_bufferSize = "";
    public static String g_remainDay = "";
    public static String g_userFlag = "";
    public static String g_lastServerTime = "";
    public static Map<String, Boolean> g_userChanelProgramDownloadFlagMap;
    /**
     * Both are zero until set; an int ratio of the two computed before then throws
     * ArithmeticException.
     */
    public static int g_screenHeight;
    public static int g_screenWidth;
    public static int g_login_type = 0;
    public static Bitmap g_paymentQRCodeBitmap = null;
    public static String g_version = "";
    public static boolean g_isPad = false;
    public static String g_userId = "";
    public static boolean g_userVodAccess;
    public static boolean g_userUdpAccess;
    public static boolean g_userIn7Days;
    public static String g_allChannelIDs = "";
    public static String g_agentStoreId = "";
    public static String g_userType = "";
    public static String g_userNotice = "";
    //当前音轨
    public static int g_audioChannel = 0;
    //用户的网络状况
    public static boolean g_userBadNetworkFlag = false;
    //分别是采集时段开始的年月日和时分秒
    public static int g_vodLastDate;
    public static int g_vodLastTime;

    /**
     * Each server list stays null until its setter runs; each get*Url helper treats null and empty
     * alike and returns "".
     */
    private static ArrayList<String> m_cfg_tracker_urls = null;
    private static ArrayList<String> m_cfg_program_urls = null;
    private static ArrayList<String> m_cfg_update_urls = null;
    /**
     * An empty m_apk_path makes getApkPath compute a path, and m_buildVersion stays null until
     * getBuildVersionRelease first runs.
     */
    private static String m_device_id = "";
    private static String m_apk_path = "";
    private static String m_buildVersion = null;
    private static SharedPreferences m_settings;
    private static Properties m_property_garlavel;

    public static void setDeviceId(String deviceId) {
        m_device_id = deviceId;
    }

    public static String getDeviceId() {
        return m_device_id;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getTrackerUrls and getTrackerUrl.
     */
    public static void setTrackerUrls(ArrayList<String> tracker_urls) {
        m_cfg_tracker_urls = tracker_urls;
    }

    public static ArrayList<String> getTrackerUrls() {
        return m_cfg_tracker_urls;
    }

    public static String getTrackerUrl() {
        if((m_cfg_tracker_urls==null) || (m_cfg_tracker_urls.size()<=0))
            return "";

        String ret_str = m_cfg_tracker_urls.get(0);

        if(!ret_str.startsWith("http://"))
            ret_str = "http://" + ret_str;

        return ret_str;
    }

    public static void setProgramUrls(ArrayList<String> program_urls) {
        m_cfg_program_urls = program_urls;
    }

    public static ArrayList<String> getProgramUrls() {
        return m_cfg_program_urls;
    }

    public static String getProgramUrl() {
        if((m_cfg_program_urls==null) || (m_cfg_program_urls.size()<=0))
            return "";

        String ret_str = m_cfg_program_urls.get(0);

        if(!ret_str.startsWith("http://"))
            ret_str = "http://" + ret_str;

        return ret_str;
    }

    public static void setUpdateUrls(ArrayList<String> updateUrls) {
        m_cfg_update_urls = updateUrls;
    }

    public static ArrayList<String> getUpdateUrls() {
        return m_cfg_update_urls;
    }

    /**
     * Same rule applied to the update server list; an empty or unset list gives "" rather than
     * null.
     */
    public static String getUpdateUrl() {
        if((m_cfg_update_urls==null) || (m_cfg_update_urls.size()<=0))
            return "";

        String ret_str = m_cfg_update_urls.get(0);

        if(!ret_str.startsWith("http://"))
            ret_str = "http://" + ret_str;

        return ret_str;
    }

    /**
     * Passing null or "" makes the next getApkPath call work the path out again from the Android
     * release.
     */
    public static void setApkPath(String apk_path) {
        m_apk_path = apk_path;
    }
    
    /**
     * Picks the data directory from the release string. "6.x", "7.x" and any release beginning
     * with "10" give /data/user/0/..., and every other release, such as "5.1" or "9", gives
     * /data/data/.... The path ends in a slash because file names are appended to it directly, as
     * loadGarlaVelProperty does.
     */
    public static String getApkPath() {
        if(m_apk_path == null || "".equals(m_apk_path)) {
	        String buildVersion = getBuildVersionRelease();

		    if(buildVersion.startsWith("10") || buildVersion.startsWith("7.") || buildVersion.startsWith("6.") ) {
		        m_apk_path = "/data/user/0/garlavel.snowplayerhd/";
	        } else if(buildVersion.startsWith("5.") || buildVersion.startsWith("4.")) {
		        m_apk_path = "/data/data/garlavel.snowplayerhd/";
	        } else {
		        m_apk_path = "/data/data/garlavel.snowplayerhd/";
	        }
        }

        return m_apk_path;
    }

	/**
	 * Prefers CommonUtil.getAndroidVersion and falls back to Build.VERSION.RELEASE when that is
	 * null or empty. The result is cached, so later calls skip both lookups unless the stored
	 * value is empty.
	 */
	public static String getBuildVersionRelease() {
        if(m_buildVersion == null || "".equals(m_buildVersion)) {
	        String buildVersion = CommonUtil.getAndroidVersion();

	        if(buildVersion == null || "".equals(buildVersion)) {
		        buildVersion = Build.VERSION.RELEASE;
	        }

            m_buildVersion = buildVersion;
        }

        return m_buildVersion;
    }

    /**
     * Returns "" both when no preferences object is set and when the key is absent, so callers
     * cannot tell the two cases apart.
     */
    public static String getStringConfig(String name) {
        if(m_settings == null) {
            return "";
        }

        return m_settings.getString(name, "");
    }

    /**
     * A result of 0 means unset preferences, a missing key or a stored zero alike; a key stored
     * with another type makes SharedPreferences throw ClassCastException.
     */
    public static int getIntConfig(String name) {
        if(m_settings == null) {
            return 0;
        }

        return m_settings.getInt(name, 0);
    }

    public static long getLongConfig(String name) {
        if(m_settings == null) {
            return 0;
        }

        return m_settings.getLong(name, 0);
    }

    /**
     * false is the result both for a missing key and for unset preferences.
     */
    public static boolean getBooleanConfig(String name) {
        if (m_settings == null) {
            return false;
        }

        return m_settings.getBoolean(name, false);
    }

    /**
     * There is no null guard here, so this throws NullPointerException if m_settings is unset.
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public static void removeConfig(String name) {
        SharedPreferences.Editor ed = m_settings.edit();

        ed.remove(name);

        ed.commit();
    }

    /**
     * Each setter opens its own editor and commits at once, so several changes made in a row are
     * written one at a time.
     */
    public static void setStringConfig(String name, String newVal) {
        SharedPreferences.Editor ed = m_settings.edit();

        ed.putString(name, newVal);

        ed.commit();
    }

    public static void setIntConfig(String name, int newVal) {
        SharedPreferences.Editor ed = m_settings.edit();

        ed.putInt(name, newVal);

        ed.commit();
    }

    public static void setLongConfig(String name, long newVal) {
        SharedPreferences.Editor ed = m_settings.edit();

        ed.putLong(name, newVal);

        ed.commit();
    }

    public static void setBooleanConfig(String name, boolean newVal) {
        SharedPreferences.Editor ed = m_settings.edit();

        ed.putBoolean(name, newVal);

        ed.commit();
    }

    /**
     * Must be called before any setter or removeConfig; until then the getters return their
     * defaults.
     */
    public static void setSharedPreferences(SharedPreferences settings) {
        m_settings = settings;
    }

    /**
     * Reuses an existing Properties object, so a second load adds or overwrites keys rather than
     * replacing the whole set. If the file cannot be opened or read, the earlier values stay and
     * the error is dropped.
     */
    public static void loadGarlaVelProperty() {
        if (m_property_garlavel == null)
            m_property_garlavel = new Properties();

        try (FileInputStream fis = new FileInputStream(getApkPath() + DynamicSetting.GARLAVEL_CONFIG)) {
            m_property_garlavel.load(fis);
        } catch (IOException ioe) {
            // 配置文件读取失败时忽略
        }
    }

    /**
     * A null or empty key gives "". The file is read only when no Properties object exists yet. If
     * that read fails, this call returns "", but the empty object is kept, so later calls skip the
     * read and getProperty returns null for absent keys.
     */
    public static String getGarlaVelProperty(String key) {
        if (key != null && !"".equals(key)) {
            if (m_property_garlavel == null) {
                m_property_garlavel = new Properties();

                try (FileInputStream fis = new FileInputStream(getApkPath() + DynamicSetting.GARLAVEL_CONFIG)) {
                    m_property_garlavel.load(fis);
                } catch (IOException ioe) {
                    return "";
                }
            }

            return m_property_garlavel.getProperty(key);
        }

        return "";
    }
}
