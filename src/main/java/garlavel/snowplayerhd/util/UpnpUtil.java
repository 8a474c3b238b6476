package garlavel.snowplayerhd.util;

import android.util.Log;

import net.sbbi.upnp.impls.InternetGatewayDevice;

import garlavel.snowplayerhd.setting.DynamicSetting;
import garlavel.snowplayerhd.setting.GlobalVariable;

public class UpnpUtil {

	public static final String TAG = UpnpUtil.class.getName();

	/**
	 * Looks for an Internet gateway on the network and keeps the first one found.
	 */
	public static boolean discover() {
		try {
			InternetGatewayDevice[] devices = InternetGatewayDevice.getDevices(DynamicSetting.TIME_HTTP_CONNECTION_TIMEOUT);
			if (devices != null && devices.length > 0) {
				GlobalVariable.g_upnpInternetGatewayDevice = devices[0];
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "discover: " + e);
		}
		return false;
	}

	/**
	 * Maps the external port of the gateway to the internal port of ip for the protocol ("TCP"
	 * or "UDP"). Callers run on the UI thread, so the gateway is asked on a worker thread.
	 */
	public static void addPortMapping(final int externalPort, final int internalPort, final String ip, final String protocol) {
		final InternetGatewayDevice device = GlobalVariable.g_upnpInternetGatewayDevice;
		if (device == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				boolean mapped = false;
				try {
					mapped = device.addPortMapping(DynamicSetting.APP_PACKAGENAME, protocol, null, externalPort, ip, internalPort, 0);
				} catch (Exception e) {
					Log.e(TAG, "addPortMapping " + protocol + " " + externalPort + ": " + e);
				}
				if ("TCP".equalsIgnoreCase(protocol)) {
					GlobalVariable.g_upnpTCPMapped = mapped;
				} else if ("UDP".equalsIgnoreCase(protocol)) {
					GlobalVariable.g_upnpUDPMapped = mapped;
				}
			}
		}.start();
	}
}
