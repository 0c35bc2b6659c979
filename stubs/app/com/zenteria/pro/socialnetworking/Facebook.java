// Stand-in for the Facebook SDK's Facebook client: no network. The sign-in is the Facebook app's
// single sign-on activity, started for result; the wall keeps the posts made through this client.
package com.zenteria.pro.socialnetworking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private boolean sessionValid = false;
	private int authRequestCode = -1;
	private DialogListener authListener;
	private final List<String> wall = new ArrayList<String>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	/*
	 * Starts the sign-in for result; its answer comes back through authorizeCallback.
	 */
	public void authorize(Activity activity, String[] permissions,
			int requestCode, DialogListener listener) {
		authRequestCode = requestCode;
		authListener = listener;
		Intent intent = new Intent();
		intent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", TextUtils.join(",", permissions));
		// Always starts the Facebook app's activity; the SDK falls back to its web sign-in dialog
		// when that activity can't be used.
		activity.startActivityForResult(intent, requestCode);
	}

	/*
	 * Results of other request codes are not the sign-in's and are ignored.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != authRequestCode)
			return;
		authRequestCode = -1;
		if (resultCode == Activity.RESULT_OK) {
			// Any OK result makes the session valid without reading a token; the SDK takes the
			// access token from the result data.
			sessionValid = true;
			authListener.onComplete(data.getExtras());
		} else
			authListener.onCancel();
	}

	/*
	 * Answers as the Graph API does: {"id": ...} for a new post, an error without a session or for
	 * the same post twice.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!sessionValid)
			return error(190, "An active access token must be used.");
		String post = graphPath + " " + parameters.getString("message") + " "
				+ parameters.getString("link");
		if (wall.contains(post))
			return error(506, "(#506) Duplicate status message");
		wall.add(post);
		return "{\"id\":\"" + appId + "_" + wall.size() + "\"}";
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
	}
}
