/*
 * Registers this device with the inbox service and keeps the user id the service gives back. The
 * form gathers the DeviceInfo readings, the package name and the caller's five values, and
 * AppInBoxWS posts it to the "datapoint" action. The call returns at once. The answer is handled
 * later on the caller's looper, and the id is saved under PREF_USER_ID only when the answer's
 * success flag is nonzero.
 */
package com.evvalio.appinbox;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.StringConstants;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInbox {

	/**
	 * Makes this device known to the inbox service under the given datapoint. The user id in the
	 * answer is stored, and the inbox screen needs it to fetch messages. The five values are
	 * optional; a null one is not sent.
	 */
	public static void setDatapoint(Context context, String datapointId, String value1, String value2, String value3,
			String value4, String value5) {
		// The application context is kept because the callback can run after the calling activity
		// has gone; both DeviceInfo and the preference write use it.
		final Context appContext = context.getApplicationContext();
		DeviceInfo deviceInfo = new DeviceInfo(appContext);

		RequestParams params = new RequestParams();
		params.put("datapoint_id", datapointId);
		params.put("device_id", deviceInfo.getDeviceID());
		params.put("android_id", deviceInfo.getDeviceAndroidID());
		params.put("carrier", deviceInfo.getCarrier());
		params.put("os_ver", deviceInfo.getDeviceOSVersion());
		params.put("package_name", appContext.getPackageName());
		params.put("value1", value1);
		params.put("value2", value2);
		params.put("value3", value3);
		params.put("value4", value4);
		params.put("value5", value5);

		AppInBoxWS.post(appContext, "datapoint", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				try {
					JSONObject res = new JSONObject(content);
					// BooleanUtils.toBoolean(int) is true for any nonzero value, so "success":1
					// stores the id and "success":0 keeps the old one. A missing field or a body
					// that does not parse throws JSONException, which is swallowed: nothing is
					// stored and the caller is not told.
					if (BooleanUtils.toBoolean(res.getInt("success"))) {
						AIBSharedPreference.getInstance(appContext).setStringValue(StringConstants.PREF_USER_ID,
								res.getString("user_id"));
					}
				} catch (JSONException e) {
				}
			}
		});
	}
}
