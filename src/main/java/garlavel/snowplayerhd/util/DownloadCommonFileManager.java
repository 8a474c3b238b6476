/*
 * Fetches a URL with a GET on a fresh thread per call, reads the whole body into memory, decodes
 * it with DynamicSetting.ENCODING and trims it, then posts the outcome to the main thread. A
 * non-null text goes to onNetworkReceivedData; otherwise onNetworkFailed gets the status code as
 * far as it was read.
 */
package garlavel.snowplayerhd.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import garlavel.snowplayerhd.setting.DynamicSetting;

/**
 * Fetches a small text file (version, notice) on a worker thread and hands the trimmed text,
 * or the failure, to the listener on the UI thread.
 */
public class DownloadCommonFileManager {
    public static final String TAG = DownloadCommonFileManager.class.getName();

    public interface CommonHttpListener {
        void onNetworkReceivedData(String data);

        /**
         * @param statusCode the HTTP status, or -1 when no answer came
         */
        void onNetworkFailed(int statusCode);
    }

    public static void sendRequest(final String targetUrl, final CommonHttpListener listener) {
        // Created on the caller's thread but tied to the main looper, so sendRequest can be called
        // from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                // Stays -1 when opening the connection or reading the status throws, so no answer
                // came.
                int statusCode = -1;
                String data = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(targetUrl).openConnection();
                    conn.setConnectTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
                    conn.setReadTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
                    statusCode = conn.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int ch;
                        while ((ch = inputStream.read(buffer)) > 0) {
                            output.write(buffer, 0, ch);
                        }
                        inputStream.close();
                        // Trimming drops surrounding whitespace, e.g. a body of "1.2\n" arrives as
                        // "1.2".
                        data = new String(output.toByteArray(), DynamicSetting.ENCODING).trim();
                    }
                } catch (Exception e) {
                    Log.e(TAG, targetUrl + ": " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Final copies so the anonymous Runnable can capture them.
                final String result = data;
                final int code = statusCode;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty 200 body arrives here as "", not as a failure; a read that
                        // throws after a 200 arrives as onNetworkFailed(200).
                        if (result != null) {
                            listener.onNetworkReceivedData(result);
                        } else {
                            listener.onNetworkFailed(code);
                        }
                    }
                });
            }
        }.start();
    }
}
