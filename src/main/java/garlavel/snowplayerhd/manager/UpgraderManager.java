/*
 * Checks a remote version text against the running app's version name and, if the remote one is
 * newer, starts an APK download through DownloadApkFileManager. upgrade sends the version request;
 * its callback compares the two versions part by part, tells the listener, and picks a downloader
 * constructor depending on whether an Activity was supplied. The silence flag suppresses the
 * failure and completion callbacks, but isOldVersion and isLatestVersion are sent regardless of
 * it.
 */
package garlavel.snowplayerhd.manager;

import android.app.Activity;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;
import garlavel.snowplayerhd.util.DownloadApkFileManager;
import garlavel.snowplayerhd.util.DownloadCommonFileManager;

/**
 * 应用程序升级管理类
 */
public class UpgraderManager {

    /**
     * 升级操作的回调函数接口
     */
    public interface UpgraderListener {
        /**
         * 已是最新版本
         */
        void isLatestVersion();

        /**
         * 获取新版本信息失败
         */
        void onNewVersionFailed();

        /**
         * 发生旧版本，有新版本可用
         */
        void isOldVersion();

        /**
         * 网络传输错误
         */
        void onNetworkFailed();

        /**
         * 安装新版本失败
         */
        void onInstallFailed();

        /**
         * 已开始下载安装新版本
         */
        void onCompleted();
    }

    /**
     * Read from the version_name string of the activity held in
     * GlobalVariable.g_currentRunningActivity, so that activity must be set before either
     * constructor runs.
     */
    final String curVersion; // 当前版本号
    private String apk_url = ""; // 用来获取最新版本的二进制文件URL
    private String version_url = "";
    /**
     * Raw body of the last version reply, stored exactly as received.
     */
    private String newVersion;
    UpgraderListener listener = null;
    /**
     * Null when the one-argument constructor is used; the downloader is then built without an
     * Activity.
     */
    final Activity activity;

    public UpgraderManager(UpgraderListener l) {
        this.curVersion = GlobalVariable.g_currentRunningActivity.getString(R.string.version_name);
        this.listener = l;
        this.activity = null;
        this.apk_url = DynamicSetting.UPDATE_WEBSITE + "/AndroidPhone/update/SnowPlayer.apk";
        this.version_url = "http://update.example/AndroidPhone/update/version_admin.txt";
    }

    public UpgraderManager(Activity activity, UpgraderListener l) {
        this.curVersion = GlobalVariable.g_currentRunningActivity.getString(R.string.version_name);
        this.listener = l;
        this.activity = activity;
        this.apk_url = DynamicSetting.UPDATE_WEBSITE + "/AndroidPhone/update/SnowPlayer.apk";
        this.version_url = "http://update.example/AndroidPhone/update/version_admin.txt";
    }


    /**
     * Starts the asynchronous check and returns at once. When silence is true, the listener gets
     * no onNewVersionFailed, onNetworkFailed, onInstallFailed or onCompleted calls.
     */
    public void upgrade(final boolean silence) {
        // 获取最新的版本信息
        DownloadCommonFileManager.sendRequest(version_url,
                new DownloadCommonFileManager.CommonHttpListener() {

                    @Override
                    public void onNetworkReceivedData(String data) {
                        newVersion = data;
                        boolean oldVersion = false;
                        // compare part by part as numbers: more digits, once leading zeros are gone, is newer
                        String[] newParts = null == newVersion ? new String[0] : newVersion.trim().split("\\.");
                        String[] curParts = curVersion.split("\\.");
                        for (int i = 0; i < newParts.length; i++) {
                            // Leading zeros are stripped but at least one digit is kept: "007"
                            // becomes "7" and "0" stays "0".
                            String newPart = newParts[i].replaceFirst("^0+(?=.)", "");
                            // A remote part with no current counterpart is compared against "".
                            // For example, remote 1.2.1 against current 1.2 is newer, because "1"
                            // is longer than "".
                            String curPart = i < curParts.length ? curParts[i].replaceFirst("^0+(?=.)", "") : "";
                            // Length decides first, so "10" against "9" gives 1. Equal lengths
                            // fall back to compareTo, so "12" against "13" gives -1, which matches
                            // numeric order for digit strings.
                            int diff = newPart.length() != curPart.length() ? newPart.length() - curPart.length() : newPart.compareTo(curPart);
                            // The first differing part decides. Remote 1.3 against current 1.10
                            // stops at "3" against "10" with a negative diff, so there is no
                            // upgrade. Extra current parts are never visited, so remote 1.2
                            // against current 1.2.5 is treated as latest.
                            if (diff != 0) {
                                oldVersion = diff > 0;
                                break;
                            }
                        }
                        if (oldVersion) {
                            listener.isOldVersion();
                            DownloadApkFileManager apkDownloader;
                            // Both downloader variants forward failures the same way under the
                            // silence flag; only the constructor differs.
                            if (activity != null) {
                                apkDownloader = new DownloadApkFileManager(apk_url,
                                        "garlavel.snowplayerhd", activity,
                                        new DownloadApkFileManager.ApkFileDownloadingListener() {

                                            @Override
                                            public void onNetworkFailed() {
                                                if (!silence && null != listener) {
                                                    listener.onNetworkFailed();
                                                }
                                            }

                                            @Override
                                            public void onInstallFailed() {
                                                if (!silence && null != listener) {
                                                    listener.onInstallFailed();
                                                }
                                            }
                                        });
                            } else {
                                apkDownloader = new DownloadApkFileManager(apk_url,
                                        "garlavel.snowplayerhd",
                                        new DownloadApkFileManager.ApkFileDownloadingListener() {

                                            @Override
                                            public void onNetworkFailed() {
                                                if (!silence && null != listener) {
                                                    listener.onNetworkFailed();
                                                }
                                            }

                                            @Override
                                            public void onInstallFailed() {
                                                if (!silence && null != listener) {
                                                    listener.onInstallFailed();
                                                }
                                            }
                                        });
                            }
                            // onCompleted is sent as soon as downloadApkFile returns, reporting
                            // that the download was started.
                            apkDownloader.downloadApkFile();
                            if (!silence && null != listener) {
                                listener.onCompleted();
                            }
                        } else {
                            listener.isLatestVersion();
                        }
                    }

                    @Override
                    public void onNetworkFailed(int statusCode) {
                        // Every failure of the version request, whatever the status code, maps to
                        // onNewVersionFailed.
                        if (!silence && null != listener) {
                            listener.onNewVersionFailed();
                        }
                    }
                });
    }
}
