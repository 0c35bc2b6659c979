/*
 * Reads the device values fresh from the context on every call and caches nothing; AppInbox sends
 * them with the datapoint form.
 */
package com.evvalio.appinbox.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device values the inbox service is told about.
 */
public class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceID() {
		// Both telephony readings fetch TelephonyManager on each call rather than keeping it in a
		// field.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	public String getDeviceAndroidID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getCarrier() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	public String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
