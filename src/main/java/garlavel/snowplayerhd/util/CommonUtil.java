package garlavel.snowplayerhd.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;

import garlavel.snowplayerhd.setting.DynamicSetting;

public class CommonUtil {

	private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

	/**
	 * Shows a toast. Called from a worker thread, the toast is posted to the UI thread.
	 */
	public static void showMessage(final Context context, final String message, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	public static void showMessage(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		showMessage(context, context.getString(resId), duration);
	}

	/**
	 * Starts (shows and turns) or stops (stops and hides) the loading image.
	 */
	public static void loading(Context context, ImageView imageView, boolean start) {
		if (imageView == null) {
			return;
		}
		if (start) {
			RotateAnimation animation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setInterpolator(new LinearInterpolator());
			imageView.setVisibility(View.VISIBLE);
			imageView.startAnimation(animation);
		} else {
			imageView.clearAnimation();
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Full-screen window that keeps the screen on.
	 */
	public static void setFlags(Activity activity) {
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Hides the status and navigation bars; a swipe shows them for a while.
	 */
	public static void setSystemUiVisibility(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Translucent status and navigation bars over the content.
	 */
	public static void setHalfTransparent(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
				| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	/**
	 * Whether the content view leaves room for the system bars.
	 */
	public static void setFitSystemWindow(Activity activity, boolean fitSystemWindow) {
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		if (contentView != null && contentView.getChildCount() > 0) {
			contentView.getChildAt(0).setFitsSystemWindows(fitSystemWindow);
		}
	}

	public static Point getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		return point;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		return getSystemDimension(context, "status_bar_height");
	}

	public static int getNavigationBarHeight(Context context) {
		return getSystemDimension(context, "navigation_bar_height");
	}

	private static int getSystemDimension(Context context, String name) {
		int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The Wi-Fi MAC address. Android 6 and later answer a fixed address through WifiInfo, so
	 * the address of the wlan0 interface is taken then, when there is one.
	 */
	public static String getMacAddress(Context context) {
		String mac = null;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
			}
		}
		if (mac == null || DEFAULT_MAC_ADDRESS.equals(mac)) {
			try {
				for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
						continue;
					}
					byte[] address = networkInterface.getHardwareAddress();
					if (address == null || address.length == 0) {
						continue;
					}
					StringBuilder builder = new StringBuilder();
					for (byte b : address) {
						if (builder.length() > 0) {
							builder.append(':');
						}
						builder.append(String.format("%02X", b));
					}
					return builder.toString();
				}
			} catch (Exception e) {
				// fall back to the Wi-Fi answer
			}
		}
		return mac == null ? DEFAULT_MAC_ADDRESS : mac;
	}

	/**
	 * The device's IPv4 address: the Wi-Fi one, else the first of the network interfaces
	 * (a loopback one only when there is no other).
	 */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
			int ip = wifiManager.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
		}

		String loopback = "";
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address) {
						if (!address.isLoopbackAddress()) {
							return address.getHostAddress();
						} else if ("".equals(loopback)) {
							loopback = address.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			// no interface to read
		}
		return loopback;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The bitmap stored at the path, or null when there is none.
	 */
	public static Bitmap getLocalBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whether the storage holding the path has more than DynamicSetting.CACHE_FREE_SPACE MB free.
	 */
	public static boolean isFreeSpaceEnough(String path) {
		long freeMB = new File(path).getUsableSpace() / (1024 * 1024);
		return freeMB > DynamicSetting.CACHE_FREE_SPACE;
	}

	public static String floatToString(float value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}
}
