/*
 * Downloads a zip file from a URL into the external storage root on a background thread, shows its
 * progress in a horizontal dialog, then unzips it into that same root. Callers construct the
 * manager and call downloadZipFile, which builds the dialog, shows it and starts the worker
 * thread. The worker writes the byte counters and the success flag, and posts status codes to a
 * Handler. The handler reads those shared fields when each message is handled, updates the dialog
 * and calls the listener. The Handler binds to the Looper of the thread that constructs the
 * manager, so construction must happen on a thread with a Looper, normally the UI thread.
 */
package garlavel.snowplayerhd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import garlavel.snowplayerhd.R;
import garlavel.snowplayerhd.setting.DynamicSetting;

public class DownloadZipFileManager {
    public static final String TAG = DownloadZipFileManager.class.getName();

    public static final int DOWNLOAD_STARTED = 0;
    //下载中。。。
    public static final int DOWNLOAD_PROCESSING = 1;
    //下载完成
    public static final int DOWNLOAD_COMPLETED = 2;
    //下载失败(网络原因)
    public static final int DOWNLOAD_NETWORKFAILED = 3;
    //下载失败（解压原因）
    public static final int DOWNLOAD_UNZIPFAILED = 4;

    private int downLoadFileSize;   // 已经下载好的大小

    private int fileSize;          // 原文件长度

    private boolean isDownloadSucceed = false;    // 文件下载结果

    private String targetFile;

    private String targetUrl = "";

    public ProgressDialog pBar;

    private final Activity activity;


    private ZipFileDownloadingListener listener = null;

    public DownloadZipFileManager(String targetUrl,  Activity activity, ZipFileDownloadingListener listener) {
        // Keeps the text after the last slash, so a URL ending in "a/b.zip" saves to "b.zip" in
        // the storage root.
        String fileName = targetUrl.substring(targetUrl.lastIndexOf("/") + 1);

        this.targetFile = Environment.getExternalStorageDirectory().getPath() + File.separator + fileName;
        this.targetUrl = targetUrl;
        this.activity =activity;
        this.listener = listener;
    }

    public void downloadZipFile() {
        prepareToDownload();
    }

    private void prepareToDownload() {
        pBar = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        pBar.setTitle(R.string.update_download_msg);
        pBar.setMessage(activity.getString(R.string.download_please_waiting));

        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        beginDownloading();
    }


    private void beginDownloading() {
        pBar.show();
        Thread t = new Thread() {
            public void run() {
                try {
                    // download catches its own exceptions, so this catch seldom runs; if it does,
                    // the flag keeps its false value and the error branch below runs.
                    isDownloadSucceed = download();
                } catch (Exception e) {
                    sendMsg(DOWNLOAD_NETWORKFAILED);
                    Log.e(TAG, e.getMessage(), e);
                }
                if (isDownloadSucceed) {
                    unzip();
                } else {
                    pBar.cancel();
                    // Toast needs a Looper on the calling thread, so the worker prepares one; loop
                    // then keeps this thread running that Looper.
                    Looper.prepare();
                    CommonUtil.showMessage(activity, activity.getString(R.string.download_error_msg), Toast.LENGTH_SHORT);
                    Looper.loop();
                }
            }
        };
        t.start();
    }

    private boolean download() {
        // Reset so that a failure part way through returns false.
        isDownloadSucceed = false;

        try {
            URL url = new URL(targetUrl);
            Log.i(TAG, targetUrl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);

            // getContentLength gives -1 when the server sends no length; the percentage code below
            // treats that as 0%.
            fileSize = conn.getContentLength();
            InputStream inputStream = conn.getInputStream();
            File file = new File(targetFile);
            OutputStream output = new FileOutputStream(file);
            if (inputStream != null) {
                byte[] buffer = new byte[1024];
                int ch = inputStream.read(buffer, 0, 1024);
                // The counter is reset before STARTED is posted, so the handler sets the dialog's
                // max and progress from fresh values.
                downLoadFileSize = 0;

                sendMsg(DOWNLOAD_STARTED);

                while (ch > 0) {
                    output.write(buffer, 0, ch);
                    downLoadFileSize += ch;
                    ch = inputStream.read(buffer);
                    // Posted after each chunk, including after the final read that returns -1; the
                    // handler shows whatever the counter holds when the message is handled.
                    sendMsg(DOWNLOAD_PROCESSING);
                }
            }
            output.close();
            inputStream.close();

            isDownloadSucceed = true;
        } catch (Exception e) {
            sendMsg(DOWNLOAD_NETWORKFAILED);
            Log.e(TAG, e.getMessage(), e);

        }
        return isDownloadSucceed;
    }

    private void unzip() {
        // Builds the source path again from the URL's last separator; with "/" as the separator
        // this gives the same path that download wrote.
        String src = Environment.getExternalStorageDirectory().getPath() + targetUrl.substring(targetUrl.lastIndexOf(File.separator));
        String dest = Environment.getExternalStorageDirectory().getPath();

        try {
            ZipUtil.unZipFile(src, dest);
            sendMsg(DOWNLOAD_COMPLETED);
        } catch (Exception e) {
            sendMsg(DOWNLOAD_UNZIPFAILED);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case DOWNLOAD_STARTED:
                        // No break: STARTED falls through so that it also sets the first progress
                        // and percentage.
                        pBar.setMax(fileSize);
                    case DOWNLOAD_PROCESSING:

                        pBar.setProgress(downLoadFileSize);
                        // The 100L multiply keeps the product in a long, since an int would
                        // overflow past about 21 MB; for example, 512 of 2048 bytes gives 51200 /
                        // 2048 = 25, shown as "25%".
                        int per = fileSize > 0 ? (int) (downLoadFileSize * 100L / fileSize) : 0;
                        pBar.setMessage(per+"%");
                        break;
                    case DOWNLOAD_COMPLETED:
                        pBar.dismiss();

                        listener.onCompleted();
                        break;
                    case DOWNLOAD_NETWORKFAILED:
                        listener.onNetworkFailed();
                        break;
                    case DOWNLOAD_UNZIPFAILED:
                        listener.onUnzipFailed();
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        handler.sendMessage(msg);
    }


    public interface ZipFileDownloadingListener {
        void onCompleted();
        void onNetworkFailed();
        void onUnzipFailed();
    }
}
