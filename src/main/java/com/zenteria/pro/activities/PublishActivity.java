package com.zenteria.pro.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import com.talleria.uprise.UpRise;
import com.zenteria.pro.R;
import com.zenteria.pro.socialnetworking.DialogError;
import com.zenteria.pro.socialnetworking.Facebook;
import com.zenteria.pro.socialnetworking.FacebookError;
import com.zenteria.pro.socialnetworking.TwitterApi;
import com.zenteria.pro.utility.ApplicationConstants;
import com.zenteria.pro.utility.BaseActivity;
import com.zenteria.pro.utility.Utility;
import com.zenteria.pro.utility.ZenteRiaSharedPreference;
import com.zenteria.pro.webservices.ZenteRiaApi;
import com.evvalio.appinbox.AppInbox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the image through Instagram, Twitter, Facebook, email or SMS. Images that are not HDPI
 * are uploaded first, and the returned URL is what gets shared.
 */
public class PublishActivity extends BaseActivity {

	private static final int DIALOG_NOT_INSTALLED = 0;
	private static final Uri MARKET_URI = Uri.parse("market://details?id="
			+ "com.instagram.android");

	private byte[] imageByteArray = null;
	private Uri uri = null;
	/**
	 * Cached after the first successful upload, so later share taps reuse the URL instead of
	 * uploading again.
	 */
	private String imageUrl = null;

	/**
	 * Holds one of the *_SHARE values. The upload task reads it only when the upload finishes, so
	 * the last tapped button decides which share runs.
	 */
	private int choice = 0;
	private static final int INSTAGRAM_SHARE = 1;
	private static final int TWITTER_SHARE = 2;
	private static final int FACEBOOK_SHARE = 3;
	private static final int EMAIL_SHARE = 4;
	private static final int SMS_SHARE = 5;

	private boolean isHDPI = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_screen);
		
		UpRise.upRise.requestInterstitialAd("note publish screen open", null, null);
		
		AppInbox.setDatapoint(this, "YOUR_APPINBOX_DATAPOINT_ID", null,null,null,null,null);

		TwitterApi.twitterSecretKey = "YOUR_TWITTER_CONSUMER_KEY";
		TwitterApi.twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		final Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras. The picture bytes are read only when isHDPI is
		// false, because HDPI images are shared from the uri instead. Read on start, so the
		// upgrade result, which comes before onResume, finds them after a relaunch too.
		isHDPI = extras.getBoolean("isHDPI");
		if(!isHDPI){
			this.imageByteArray = extras.getByteArray("picture");
		}
		this.uri = (Uri) extras.get("uri");
	}

	public void onClickClose(View v) {
		
		onBackPressed();
	}

	/*
	 * Callback event on click of InstaGram method.
	 */
	public void onClickInstaGram(View v) {
		if (upgradeFirst(INSTAGRAM_SHARE))
			return;
		choice = INSTAGRAM_SHARE;
		// Instagram shares the uri directly and never uploads. When offline, nothing happens and
		// no alert is shown.
		if (Utility.isNetworkAvailable(this))
			sharePhoto(uri);
	}

	/*
	 * Callback event on click of Twitter method.
	 */
	public void onClickTwitter(View v) {
		if (upgradeFirst(TWITTER_SHARE))
			return;
		choice = TWITTER_SHARE;
		if (Utility.isNetworkAvailable(this)) {
			if(!isHDPI){
				// On the first tap the image is uploaded, and onPostExecute then runs the share
				// for the stored choice.
				if (imageUrl == null)
					new UploadImageAsyncTask().execute(null, null, null);
				else {
					TwitterApi.tweetMessage = ApplicationConstants.ZENTERIA_MESSAGE
							+ imageUrl;
					Utility.twitterCall(this);
				}
			}
			else{
				//if Image is available in HDPI resolution.
				sharePhoto(uri);
			}
		} else
			Utility.showInternetAlertDialog(this);
	}

	/*
	 * Callback event on click of Facebook method.
	 */
	public void onClickFacebook(View v) {
		if (upgradeFirst(FACEBOOK_SHARE))
			return;
		choice = FACEBOOK_SHARE;
		if (Utility.isNetworkAvailable(this)) {
			if(!isHDPI){
				if (imageUrl == null)
					new UploadImageAsyncTask().execute(null, null, null);
				else {
					if (FaceBookActivity.getInstance().getmFacebook()
							.isSessionValid()) {
						Utility.fbPost(this, imageUrl);
					} else {
						login(this, imageUrl);
					}
				}
			}
			else{
				//if Image is available in HDPI resolution.
				sharePhoto(uri);
			}
		} else {
			Utility.showInternetAlertDialog(this);
		}
	}

	/*
	 * Callback event for Email method.
	 */
	public void onClickEmail(View v) {
		if (upgradeFirst(EMAIL_SHARE))
			return;
		choice = EMAIL_SHARE;
		if (Utility.isNetworkAvailable(this)) {
			if(!isHDPI){
				if (imageUrl == null)
					new UploadImageAsyncTask().execute(null, null, null);
				else {
					shareViaEmail(ApplicationConstants.ZENTERIA_MESSAGE,imageUrl);
				}
			}
			else{
				//if Image is available in HDPI resolution.
				sharePhoto(uri);
			}
		} else
			Utility.showInternetAlertDialog(this);
	}

	/*
	 * Callback event for SMS method.
	 */
	public void onClickSMS(View v) {
		if (upgradeFirst(SMS_SHARE))
			return;
		choice = SMS_SHARE;
		if (Utility.isNetworkAvailable(this))
			{
			if(!isHDPI){
				if (imageUrl == null)
					new UploadImageAsyncTask().execute(null, null, null);
				else {
					sendSms(ApplicationConstants.ZENTERIA_MESSAGE, imageUrl);
				}
			}
			else{
				//if Image is available in HDPI resolution.
				sharePhoto(uri);
			}
			}
		else
			Utility.showInternetAlertDialog(this);
	}

	/*
	 * In the Free status the upgrade screen shows first, and its result (request code 1) runs the
	 * share.
	 */
	private boolean upgradeFirst(int choice) {
		if (!"Free".equals(ZenteRiaSharedPreference.getInstance(this).getStringValue(
				ApplicationConstants.SHRD_PREF_APPLICATION_STATUS)))
			return false;
		startActivityForResult(new Intent(this, UpgradeActivity.class).putExtra("choice", choice), 1);
		return true;
	}

	/*
	 * Shares the photo through a chooser if a compatible Instagram is
	 * installed, otherwise offers to install it.
	 */
	private void sharePhoto(Uri uri) {

		// The generic image chooser opens only when a compatible Instagram is present; otherwise
		// the install dialog is shown.
		if (isCompatibleInstagramInstalled(getApplicationContext())) {
			// The other apps that are able to open images.
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			PublishActivity.this.startActivity(Intent.createChooser(share,
					"Share Image"));

		} else {
			showDialog(DIALOG_NOT_INSTALLED);
		}

	}

	/*
	 * Asynchronous class to upload the image to the web service and then
	 * share the returned image URL for the current choice.
	 */
	public class UploadImageAsyncTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created when the task is constructed, which happens on the UI thread at the click
		 * handler.
		 */
		ProgressDialog progressDialog = new ProgressDialog(
				PublishActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Uploading Pic...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			return uploadImage();
		}

		@Override
		protected void onPostExecute(String response) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			// A null response means the call failed and shows the server-down alert. A reply
			// without success "true", or malformed JSON, shares nothing and only logs.
			if (response != null) {
				try {
					JSONObject jsobject = new JSONObject(response);
					if (jsobject.has("success")) {
						if ("true".equalsIgnoreCase(jsobject
								.getString("success"))) {
							// The field is set here, so every later tap skips the upload.
							imageUrl = jsobject.getString("message");
							Log.d("Image url is:: ", imageUrl);								
							performActionOnChoice(choice, imageUrl,PublishActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utility.showAlertDialog(PublishActivity.this, getResources()
						.getString(R.string.ServerDownMessage));
			}
			Log.d("response of upload image", String.valueOf(response));
		}
	}

	/**
	 * Any value other than the five *_SHARE constants does nothing. Facebook logs in first when
	 * there is no valid session.
	 */
	private void performActionOnChoice(int choice, String url, Activity currentInstance) {
		switch (choice) {
		case INSTAGRAM_SHARE:
			sharePhoto(uri);
			break;
		case TWITTER_SHARE:
			TwitterApi.tweetMessage = ApplicationConstants.ZENTERIA_MESSAGE
					+ url;
			Utility.twitterCall(currentInstance);
			break;
		case FACEBOOK_SHARE:
			if (FaceBookActivity.getInstance().getmFacebook().isSessionValid()) {
				Utility.fbPost(currentInstance, url);
			} else {
				login(currentInstance, url);
			}
			break;
		case EMAIL_SHARE:
			shareViaEmail(ApplicationConstants.ZENTERIA_MESSAGE, url);
			break;
		case SMS_SHARE:
			sendSms(ApplicationConstants.ZENTERIA_MESSAGE, url);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (resultCode == Activity.RESULT_OK
				&& imageReturnedIntent != null) {
			switch (requestCode) {
			// This result carries returnKey1, the choice that UpgradeActivity.finish puts in its
			// result. As in the click handlers, an HDPI screen shares the uri instead of uploading.
			case 1:
				if (imageReturnedIntent.hasExtra("returnKey1")) {
					Bundle extras = imageReturnedIntent.getExtras();
					choice = extras.getInt("returnKey1");
					if (Utility.isNetworkAvailable(PublishActivity.this)) {
						if (isHDPI)
							sharePhoto(uri);
						else if (imageUrl == null)
							new UploadImageAsyncTask().execute(null, null, null);
						else {
							performActionOnChoice(choice, imageUrl, PublishActivity.this);
						}
					} else
						Utility.showInternetAlertDialog(PublishActivity.this);
				}
				break;
			// FACEBOOK_SHARE is the request code passed to authorize, so its result only needs
			// forwarding below.
			case FACEBOOK_SHARE:
				break;
			// Other request codes return here and never reach the Facebook callback.
			default:
				return;
			}
			// Both request code 1 and FACEBOOK_SHARE reach this point.
			FaceBookActivity.getInstance().getmFacebook()
					.authorizeCallback(requestCode, resultCode,
							imageReturnedIntent);
			Log.d("Inside facbook callback = ", resultCode + "");
		}
	}

	/**
	 * Logs in to Facebook if there is no valid session and posts the image
	 * URL once authorization completes.
	 */

	private void login(final Activity activity, final String url) {
		// If a session is already valid, nothing is posted here; callers post directly in that
		// case.
		if (!FaceBookActivity.getInstance().getmFacebook().isSessionValid()) {
			FaceBookActivity
					.getInstance()
					.getmFacebook()
					.authorize(
							this,
							ApplicationConstants.EXTENDED_FACEBOOK_PERMISSIONS,
							FACEBOOK_SHARE, new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									Utility.fbPost(activity,
											url);
								}

								@Override
								public void onFacebookError(FacebookError e) {
									e.printStackTrace();
								}

								@Override
								public void onError(DialogError e) {
									e.printStackTrace();
								}

								@Override
								public void onCancel() {
									Log.d("PublishActivity",
											"Facebook cancel called");
								}
							});
		}

	}

	/*
	 * Method to upload the image to the web service to get the image URL
	 * shared over Email, SMS, Twitter and Facebook.
	 */
	private String uploadImage() {
		// Runs on the background thread. It requires imageByteArray, which is filled only when
		// isHDPI is false.
		Log.d("Image byte array::", imageByteArray.toString());
		return Utility.callWebService(null, ZenteRiaApi.put, imageByteArray,
				"ZenteRiaImage.png");
	}

	private static boolean isCompatibleInstagramInstalled(Context context) {
		boolean isInstalled = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.instagram.android", PackageManager.GET_META_DATA);
			if (info != null) {
				// Instagram builds with a versionCode below this value count as not installed.
				if (info.versionCode >= 0x16) {
					isInstalled = true;
				}
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return isInstalled;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_NOT_INSTALLED:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.app_not_found)
					.setMessage(R.string.app_not_found_message)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									final Intent intent = new Intent(
											Intent.ACTION_VIEW, MARKET_URI);
									try {
										PublishActivity.this.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										// No store app: the dialog just closes.
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// do nothing and close the dialog
									dialog.cancel();
								}
							}).create();
		}
		// Any id other than DIALOG_NOT_INSTALLED creates no dialog.
		return null;
	}

}
