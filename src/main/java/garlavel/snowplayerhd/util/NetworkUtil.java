/*
 * Blocking HTTP GET helpers that share openConnection for the timeouts and method, and disconnect
 * in every case. Text answers are decoded as UTF-8 by FileUtil.readText, with "" for any failure;
 * images come back as null on failure and the checks as false. Each call waits until an answer or
 * a timeout.
 */
package garlavel.snowplayerhd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import garlavel.snowplayerhd.setting.DynamicSetting;

public class NetworkUtil {

	public static final String TAG = NetworkUtil.class.getName();

	/**
	 * The server sends these answers gzip-compressed: they are inflated to UTF-8 text.
	 * Any failure answers "".
	 */
	public static String getZipedContentsFromUrl(String url) {
		return getText(url, true);
	}

	/**
	 * The plain-text answer, or "" on any failure.
	 */
	public static String getContentsFromUrlEx(String url) {
		return getText(url, false);
	}

	/**
	 * A single path for both kinds: zipped wraps the body in GZIPInputStream, whose constructor
	 * throws on a body that is not gzip, which then answers "".
	 */
	private static String getText(String url, boolean zipped) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			if (zipped) {
				// Asking for gzip ourselves keeps the answer compressed, as it is read below.
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			// A non-200 status gives "", the same as an empty body or an error, so callers cannot
			// tell them apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream inputStream = connection.getInputStream();
			// readText closes the stream; closing the gzip wrapper also closes the stream beneath
			// it.
			return FileUtil.readText(zipped ? new GZIPInputStream(inputStream) : inputStream);
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The image at the url, or null.
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream inputStream = connection.getInputStream();
			try {
				// decodeStream answers null for data it cannot decode, and that null is returned
				// as is.
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Only reports whether the active network is connected, not whether any server answers.
	 */
	public static boolean isNetworkAvalible(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Whether the server at the url answers an HTTP GET at all.
	 */
	public static boolean isReachable(String url) {
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			// Any status, even 404 or 500, counts as reachable; getResponseCode answers -1 for a
			// reply that is not valid HTTP, which counts as not reachable, and a timeout or
			// refused connection throws and gives false.
			return connection.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The timeout applies separately to connecting and to each read.
	 */
	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
		connection.setReadTimeout(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
		connection.setRequestMethod("GET");
		return connection;
	}
}
