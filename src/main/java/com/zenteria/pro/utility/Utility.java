/*
 * Network and alert helpers, plus the app's uploads and social posts. callWebService sends the raw
 * picture bytes with its name and params in the query, and returns the reply text, or null when
 * the status is not 200 or I/O fails. twitterCall and fbPost publish through TwitterApi and the
 * signed-in FaceBookActivity session and tell the user the outcome with a toast or an alert.
 */
package com.zenteria.pro.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.zenteria.pro.R;
import com.zenteria.pro.activities.FaceBookActivity;
import com.zenteria.pro.socialnetworking.TwitterApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network checks, alerts, the picture upload and the Twitter and Facebook posts.
 */
public class Utility {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network counts only when one is active and connected; no active network gives null,
		// which reads as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void showInternetAlertDialog(Context context) {
		showAlertDialog(context, "No internet connection. Please connect and try again.");
	}

	public static void showAlertDialog(Context context, String message) {
		// A null listener on OK means the button only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/*
	 * Posts the picture as the request body, with the params and the file name in the query
	 * string, and returns the reply's body; null when the call fails.
	 */
	public static String callWebService(List<NameValuePair> params, String url,
			byte[] data, String fileName) {
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		if (params != null)
			query.addAll(params);
		query.add(new BasicNameValuePair("fileName", fileName));
		// For example, params [a=1] and fileName "n.png" give url?a=1&fileName=n.png; values are
		// URL-encoded as UTF-8.
		HttpPost post = new HttpPost(url + "?" + URLEncodedUtils.format(query, "UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(data);
		// The body is labelled image/png whatever bytes are passed in.
		entity.setContentType("image/png");
		post.setEntity(entity);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// execute blocks until the reply arrives, so this method must run off the main thread,
			// where Android refuses network calls.
			HttpResponse response = httpClient.execute(post);
			// Any status other than 200 returns null without reading the body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after both success and failure, and closes the client's connections; each call
			// builds and discards its own client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/*
	 * Tweets TwitterApi.tweetMessage.
	 */
	public static void twitterCall(Activity activity) {
		// updateStatus's boolean result picks which message the toast shows.
		int outcome = TwitterApi.updateStatus() ? R.string.shared_ok : R.string.shared_canceled;
		Toast.makeText(activity, outcome, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Posts the message and the picture's URL to the signed-in user's wall.
	 */
	public static void fbPost(Activity activity, String url) {
		Bundle parameters = new Bundle();
		parameters.putString("message", ApplicationConstants.ZENTERIA_MESSAGE);
		parameters.putString("link", url);
		// Uses the Facebook object held by the FaceBookActivity instance, so a user must be signed
		// in before this runs.
		String response = FaceBookActivity.getInstance().getmFacebook()
				.request("me/feed", parameters, "POST");
		try {
			JSONObject json = new JSONObject(response);
			// A reply with "id" is a success. Otherwise the error object decides: code 506 shows
			// the duplicate-post text, and any other code shows the service's own message.
			if (json.has("id"))
				Toast.makeText(activity, R.string.LinkShareSuccessful, Toast.LENGTH_SHORT).show();
			else if (json.getJSONObject("error").getInt("code") == 506)
				showAlertDialog(activity, activity.getString(R.string.FacebookDuplicateStatusPost));
			else
				showAlertDialog(activity, json.getJSONObject("error").getString("message"));
		} catch (JSONException e) {
			// A reply that does not parse, or has neither "id" nor "error", ends here: the error
			// is printed and the user sees nothing.
			e.printStackTrace();
		}
	}
}
