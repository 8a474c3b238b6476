/*
 * Downloads an APK over HTTP on a worker thread and then, back on the main thread, opens the
 * package installer on it. downloadApkFile resolves the context once, runs download off the main
 * thread, and posts the result to the main-looper handler, where a null file reports
 * onNetworkFailed and a failed install reports onInstallFailed. A successful install gets no
 * callback: the installer screen opening is the only sign. The file is named after packageName in
 * the app's external cache, or its internal cache when that is absent, so each download for a
 * package overwrites the last one.
 */
package garlavel.snowplayerhd.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;

/**
 * Downloads the new APK on a worker thread and hands it to the package installer.
 */
public class DownloadApkFileManager {
    public static final String TAG = DownloadApkFileManager.class.getName();

    /**
     * The MIME type that makes the ACTION_VIEW intent go to the package installer instead of a
     * generic viewer.
     */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private final String targetUrl;

    private final String packageName;

    private final Activity activity;

    private final ApkFileDownloadingListener listener;

    /**
     * Bound to the main looper whatever thread builds this object, so listener callbacks and
     * startActivity both run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownloadApkFileManager(String targetUrl, String packageName, Activity activity, ApkFileDownloadingListener listener) {
        this.targetUrl = targetUrl;
        this.packageName = packageName;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * With no activity, downloadApkFile takes GlobalVariable.g_currentRunningActivity as it is at
     * the moment of that call.
     */
    public DownloadApkFileManager(String targetUrl, String packageName, ApkFileDownloadingListener listener) {
        this(targetUrl, packageName, null, listener);
    }

    public void downloadApkFile() {
        // Read once before the thread starts, so download and install use the same context even if
        // the running activity changes meanwhile.
        final Context context = activity != null ? activity : GlobalVariable.g_currentRunningActivity;
        new Thread() {
            public void run() {
                final File apkFile = download(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apkFile == null) {
                            listener.onNetworkFailed();
                        } else if (!install(context, apkFile)) {
                            listener.onInstallFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The downloaded file, in the external cache (or the cache) of the app; null on failure.
     */
    private File download(Context context) {
        HttpURLConnection conn = null;
        try {
            File dir = context.getExternalCacheDir();
            // getExternalCacheDir answers null when external storage is not available.
            if (dir == null) {
                dir = context.getCacheDir();
            }
            dir.mkdirs();
            File file = new File(dir, packageName + ".apk");

            conn = (HttpURLConnection) new URL(targetUrl).openConnection();
            conn.setConnectTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
            conn.setReadTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
            // Any status other than 200 counts as a network failure, and nothing is written to the
            // file then.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = conn.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int ch;
            // read returns -1 at the end of the stream; the loop also stops on a 0-byte read.
            while ((ch = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, ch);
            }
            output.close();
            inputStream.close();
            // the installer reads the file with its own rights
            file.setReadable(true, false);
            return file;
        } catch (Exception e) {
            Log.e(TAG, targetUrl + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the early return on a non-200 status and any
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * ACTION_VIEW with the APK's file Uri. Without a FileProvider, Android 7 and later would
     * refuse the file Uri (FileUriExposedException), so that check is lifted for the app first.
     */
    private boolean install(Context context, File apkFile) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An empty builder replaces the whole VM policy of the process, not only the file
                // Uri check.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), APK_MIME_TYPE);
            // Lets startActivity work even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // True only means an activity was started; whether the user actually installs is not
            // reported.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "install " + apkFile + ": " + e);
            return false;
        }
    }

    /**
     * Both callbacks run on the main thread, posted through the handler.
     */
    public interface ApkFileDownloadingListener {
        void onNetworkFailed();

        void onInstallFailed();
    }
}
