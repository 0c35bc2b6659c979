/*
 * Runs an Android ad and offer wall flow from one shared instance. startUpRise fills instance
 * fields with URL-encoded device, locale and telephony values, stores the instance in the static
 * upRise and sets the static isSDKInitialized flag last. Each request method checks that flag and
 * then either shows a Toast or starts an AsyncTask. CustomAdDialogTask posts those values to a
 * custom ad service and builds a dialog from the first offer in the JSON reply. DialogDetailTask
 * either fetches localized confirmation texts and asks first, or builds the wall URL at once and
 * launches WebViewActivity.
 */
package com.talleria.uprise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talleria.uprise.utils.StringConstants;
import com.talleria.uprise.utils.Utility;
import com.talleria.uprise.webservice.HttpRequestResponse;
import com.talleria.uprise.webservice.NameValueListGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  <pre>
 *  Sample usage :
 *  UpRise upRise = new UpRise(Context context);
 *  upRise.startUpRise(String AFFILIATEID,String UPRISEKEY,boolean FAMILY_FRIENDLY_ONLY,int CATEGORY,String AFF_SUB,String AFF_SUB2,String AFF_SUB3);
 *  
 *  1.AFFILIATEID - Affiliate Id
 *  2.UPRISEKEY - UpRise key
 *  3.FAMILY_FRIENDLY_ONLY - Use this flag to display family friendly content only.
 *  4.CATEGORY - Category of the requested offers.
 *  
 *  To show Dialog Ad use following method on event occurence (For example : On click of a button)
 *  upRise.requestDialogAd(aff_sub, aff_sub2, aff_sub3);
 *  To show the offer wall (interstitial)
 *  upRise.requestInterstitialAd(aff_sub, aff_sub2, aff_sub3);
 *  </pre>
 *    
 */
public class UpRise{
	
	/**
	 * Holds the instance whose startUpRise ran most recently; it is assigned only after device and
	 * telephony details are gathered.
	 */
	public static UpRise upRise = null;
	
	// Base64-encoded values sent with the offer wall URL
	private  String deviceId = null;
	/**
	 * Stays null until getTelephonyDetails runs with a connection and the device reports an id.
	 */
	private  String encryptedIMEI = null;
	/**
	 * Filled only in openGamesandAppsWall, which recomputes it on every wall opening.
	 */
	private  String encryptedCarrierName = null;
	private  String encryptededUid = null;
	private  String encryptedOsVersion = null;
	private  String encryptedPhoneModel = null;
	private  String encryptedDeviceId = null;
	/**
	 * Recomputed from pn each time the wall opens, so it follows the application context's package
	 * name.
	 */
	private  String encryptedPn = null;
	
	// Variables for Phone details
	private String PhoneModel = null;
	/**
	 * URL-encoded operator name; it stays null if startUpRise ran without a connection.
	 */
	private String carrierName = null;
	/**
	 * Reassigned from the application package name before each request, so it never depends on
	 * startUpRise.
	 */
	private String pn = null;
	private String osVersion = null;
	/**
	 * From the SIM country when the device has a phone radio, otherwise from the resource locale;
	 * null when started offline.
	 */
	private String countryCode = null;
	private int category = 0;
	private String language = null;
	/**
	 * Fetched only when countryCode comes back empty, so it is null in the common case.
	 */
	private String mobileIp = null;
	/**
	 * URL-encoded copy of the affiliate id for the custom ad API; set to "1" if encoding fails.
	 */
	private String affId = null;
	/**
	 * "1" marks a device with no phone radio; it selects where countryCode comes from and is sent
	 * to the custom ad API.
	 */
	private String tablet ="0";
	/**
	 * Replaced by the raw affiliateID in startUpRise and sent Base64-encoded as the eduid
	 * parameter of the wall URL.
	 */
	private String edUid ="1";
	/**
	 * The "none" default stays only when startUpRise runs offline; otherwise it takes
	 * getDeviceId's result, which can be null.
	 */
	private String imei ="none";
	/**
	 * URL-encoded sub-ids from startUpRise; they stay null for empty input and are read by the
	 * confirmation path of DialogDetailTask.
	 */
	private String aff_sub = null;
	private String aff_sub2 = null;
	private String aff_sub3 = null;
	/**
	 * Sent unencoded as the key query parameter of the confirmation-text request.
	 */
	private String upRiseKey = null;
	/**
	 * Read once at startup and sent as raw integers in the wall URL.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	// Dialog Object
	Dialog adDialog = null;
	
	/**
	 * Sent as "1" or "0" to both the custom ad API and the wall URL.
	 */
	private boolean isFamilyFriendlyOnly = false;
	
	// Context saved in instance of UpRise
	private Context context = null;
	
	// sdk initialization
	private static boolean isSDKInitialized = false;
	
	// Constructor
	public UpRise(Context ctx){
		// Only stores the context. Nothing else works until startUpRise runs, and the confirmation
		// dialog's dismiss button needs this context to be an Activity.
		this.context = ctx;
	}
	
	// returns whether the SDK has been initialized
	public static boolean isSDKInitialized(){
		// The flag is static, so after any instance has started, the checks in every instance
		// pass.
		return isSDKInitialized;
	}
	
	/**
	 * Order matters: fields and device details are filled before upRise and the flag are
	 * published. The same affiliateID becomes both edUid (raw) and affId (URL-encoded).
	 */
	public void startUpRise(String affiliateID,String upRiseKey,boolean familyFriendlyOnly,int category ,String aff_sub,String aff_sub2,String aff_sub3){
		this.edUid = affiliateID;
		this.upRiseKey = upRiseKey;
		isFamilyFriendlyOnly = familyFriendlyOnly;
		this.category = category;
		// An empty sub-id keeps the field null; a value such as "a b&c" is stored as "a+b%26c".
		if(!Utility.testEmpty(aff_sub)){
			this.aff_sub = URLEncoder.encode(aff_sub);
		}
		if(!Utility.testEmpty(aff_sub2)){
			this.aff_sub2 = URLEncoder.encode(aff_sub2);
		}
		if(!Utility.testEmpty(aff_sub3)){
			this.aff_sub3 = URLEncoder.encode(aff_sub3);
		}
		
		getDeviceDetails(affiliateID);
		getTelephonyDetails();
		upRise = this;
		isSDKInitialized = true;
	}
	
	/**
	 * These sub-ids apply only to this request. Each call starts a new task, so repeated calls
	 * each fetch and show their own dialog.
	 */
	public void requestDialogAd(String aff_sub_da,String aff_sub2_da,String aff_sub3_da){
		if(isSDKInitialized){
			new CustomAdDialogTask(aff_sub_da, aff_sub2_da, aff_sub3_da).execute();
		}
		else{
			Toast.makeText(context,"SDK is not initialized. Call startUpRise with appropriate parameters", Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	/**
	 * Displays confirmation dialog box
	 */
	 void displayConfirmationDialog(){
		// Passes null sub-ids because the confirmation path reads the instance's own sub-ids from
		// startUpRise.
		if(isSDKInitialized){
			new DialogDetailTask(true,null,null,null).execute();
		}
		else{
			Toast.makeText(context, "SDK is not initialized. Call startUpRise with appropriate parameters", Toast.LENGTH_LONG).show();
		}
	 	
	}
	
	public void requestInterstitialAd(String aff_sub_i, String aff_sub2_i,String aff_sub3_i){
		if(isSDKInitialized){
			// With isConfirmation false the task's doInBackground does no network work and
			// onPostExecute opens the wall at once.
			new DialogDetailTask(false,aff_sub_i,aff_sub2_i,aff_sub3_i).execute();
		}
		else{
			Toast.makeText(context, "SDK is not initialized. Call startUpRise with appropriate parameters", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * getDeviceDetails is called in startup of SDK and is used to get device's specifications 
	 * like language,os version,phone model,affid ,screen dimensions 
	 */
	private void getDeviceDetails(String affId){
		// Every value is URL-encoded with the named encoding. If that encoding is rejected, only
		// affId and osVersion get fallbacks, and fields after the failing line keep their previous
		// values.
		try {
			language = URLEncoder.encode(Locale.getDefault().getLanguage(), StringConstants.ENC_UTF_8);
			osVersion = URLEncoder.encode(Build.VERSION.RELEASE, StringConstants.ENC_UTF_8);
			PhoneModel = URLEncoder.encode(Build.MODEL, StringConstants.ENC_UTF_8);
			this.affId = URLEncoder.encode(affId, StringConstants.ENC_UTF_8);
			screenHeight = Utility.getScreenHeight(context);
			screenWidth = Utility.getScreenWidth(context);
		} catch (UnsupportedEncodingException e) {
			Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
			this.affId = "1";
			this.osVersion = "2.2";
			e.printStackTrace();
		}
	}
	
	/**
	 * getTelephonyDetails is also a part of startup of SDK.
	 * It is used to get telephony details like IMEI, carrierName and countryCode
	 * IP address is fetched if countryCode is empty
	 */
	private void getTelephonyDetails(){
		// Without a connection nothing here runs: imei stays "none", carrierName and countryCode
		// stay null and tablet stays "0".
		if(Utility.checkConnection(context)){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission and returns null on devices
			// without a telephony id.
			imei = tm.getDeviceId();
			// A device without a phone radio has no device id, and the encoded IMEI then stays null.
			encryptedIMEI = (imei == null) ? null : Base64.encodeBytes(imei.getBytes());

			try {
				carrierName = URLEncoder.encode(tm.getNetworkOperatorName(), StringConstants.ENC_UTF_8);
			} catch (UnsupportedEncodingException e) {
				Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
			}
			// PHONE_TYPE_NONE marks a device without a phone radio, so it is treated as a tablet.
			if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
				tablet = "1";
			// Example: a phone with a SIM from Germany gives "de" here, while a tablet takes the
			// country from its locale, such as "DE".
			if(tablet.equals("0")){
				countryCode = tm.getSimCountryIso();
				Log.d("countryCode ::", countryCode);
			}else{
				countryCode =  context.getResources().getConfiguration().locale.getCountry();
				Log.d("countryCode ::", countryCode);
			}

			if(Utility.testEmpty(countryCode)){
				mobileIp = Utility.getLocalIpAddress();
				Log.d("mobile ip::", mobileIp);
			}
		}
	}
	
	/**
	 * Fetches one custom offer in the background and, on the UI thread, builds and shows a dialog
	 * for it.
	 */
	private class CustomAdDialogTask extends AsyncTask<String, Void, Void>{
		/**
		 * Starts empty, so a request that yields nothing makes onPostExecute show no dialog.
		 */
		private String webServiceResponse = "";
		private String aff_sub1 = null;
		private String aff_sub2 = null;
		private String aff_sub3 = null;
		/**
		 * Encodes its own sub-ids the same way startUpRise does; empty ones stay null.
		 */
		public CustomAdDialogTask(String aff_sub1,String aff_sub2,String aff_sub3){
			if(!Utility.testEmpty(aff_sub1)){
				this.aff_sub1 = URLEncoder.encode(aff_sub1);
			}
			if(!Utility.testEmpty(aff_sub2)){
				this.aff_sub2 = URLEncoder.encode(aff_sub2);
			}
			if(!Utility.testEmpty(aff_sub3)){
				this.aff_sub3 = URLEncoder.encode(aff_sub3);
			}
		}
		@Override
		protected Void doInBackground(String... arg0) {
			// Refreshed here so the ad API always receives the current application package name.
			pn = context.getApplicationContext().getPackageName();
			List<NameValuePair> nameValuePairs =  NameValueListGenerator.getNameValuePairForIconAdAPI(affId,mobileIp,countryCode,encryptedIMEI,carrierName,tablet,osVersion,(isFamilyFriendlyOnly) ? "1" : "0", category,pn,"4",aff_sub1,aff_sub2,aff_sub3);
			HttpRequestResponse httpRequestResponse = new HttpRequestResponse(StringConstants.CUSTOM_AD_URL,nameValuePairs);
			// Every exception is logged and swallowed, and the response is read afterwards anyway,
			// so after a failure onPostExecute sees whatever HttpRequestResponse still holds.
			try {
				httpRequestResponse.execute();
			} catch (ClientProtocolException e) {
				Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
			} catch (Exception e) {
				Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
			}
			webServiceResponse = httpRequestResponse.getResponse();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where the dialog can be built; an empty reply ends here
			// silently.
			boolean isResponseEmpty = Utility.testEmpty(webServiceResponse);
			try{
				if(!isResponseEmpty){
					// The reply must be an object whose data key holds an offer array. Only the
					// first offer is used, and any missing key throws JSONException, which is
					// logged and means no dialog.
					JSONObject jObject = new JSONObject(webServiceResponse);
					
					JSONObject resultsObject = jObject.getJSONObject(StringConstants.JSON_DATA);
					JSONArray resultsitemArray = resultsObject.getJSONArray(StringConstants.JSON_OFFER);
					if (resultsitemArray.length() > 0)
					{
						final String thumbnailUrl = resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_THUMBNAIL_URL);
						String publicName = resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_PUBLIC_NAME);
						final String offerUrl = resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_OFFER_URL);
						String languageButtonConfirm = resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_LANGUAGE_BUTTON_CONFIRM);
						String languageButtonDismiss = resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_LANGUAGE_BUTTON_DISMISS);
						
						// Kept in the shared adDialog field, which every click listener below
						// reads at the moment it is clicked.
						adDialog = new Dialog(context);
						adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						ViewGroup.LayoutParams wrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						ViewGroup.LayoutParams fillWraps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						
						final LinearLayout mainLayout = new LinearLayout(context);
						mainLayout.setOrientation(LinearLayout.VERTICAL);
						// Example: if the width factor is 2, padding is 14 pixels, used around the
						// image row and beside the text.
						final int padding = Utility.getDimensionWidthFactor(context) * 7; 
						// The outer layout has no padding, so the orange background and the gray
						// button bar reach the dialog edges.
						mainLayout.setPadding(0, 0, 0, 0);
						mainLayout.setLayoutParams(fillWraps);
						mainLayout.setBackgroundColor(Color.rgb(255, 103, 1));
						
						final LinearLayout imageViewLayout = new LinearLayout(context);
						imageViewLayout.setGravity(Gravity.CENTER_VERTICAL);
						imageViewLayout.setPadding(padding, padding, padding, padding);
						imageViewLayout.setOrientation(LinearLayout.HORIZONTAL);
						imageViewLayout.setLayoutParams(fillWraps);
						
						// These sizes are replaced just below, so only the rotation branch decides
						// the final image size.
						ViewGroup.LayoutParams wrapContentForImage = new ViewGroup.LayoutParams(95 * Utility.getDimensionWidthFactor(context),95 * Utility.getDimensionHeightFactor(context));
						final ImageView imgAvtar = new ImageView(context);	
						imgAvtar.setMinimumHeight(100);
						imgAvtar.setMinimumWidth(100);
						imgAvtar.setLayoutParams(wrapContentForImage);
						// Landscape keeps the image smaller. With a width factor of 2 it is 90 by
						// 90 pixels in landscape and 190 by 190 in portrait, both scaled by the
						// width factor so the image stays square.
						if(Utility.getRotation(context).equals("landscape") || Utility.getRotation(context).equals("reverse landscape")){
							imgAvtar.getLayoutParams().height = 45 * Utility.getDimensionWidthFactor(context);
							imgAvtar.getLayoutParams().width = 45 * Utility.getDimensionWidthFactor(context);
						}
						else{
							imgAvtar.getLayoutParams().height = 95 * Utility.getDimensionWidthFactor(context);
							imgAvtar.getLayoutParams().width = 95 * Utility.getDimensionWidthFactor(context);
						}
						
						// The download runs asynchronously, so the dialog appears first and the
						// thumbnail fills in later.
						drawableFromUrl(thumbnailUrl,imgAvtar);
						// The image, the text and the confirm button each open offerUrl in a
						// viewer through ACTION_VIEW and then dismiss the dialog.
						imgAvtar.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Intent.ACTION_VIEW); 
								intent.setData(Uri.parse(offerUrl));
								context.startActivity(intent);
								adDialog.dismiss();
							}
						});
						
						
						TextView txtContent = new TextView(context);
						txtContent.setLayoutParams(wrapContent);
						txtContent.setTextSize(18);
						txtContent.setPadding(padding, 0, padding, padding);
						txtContent.setTextColor(Color.WHITE);
						txtContent.setText(publicName);
						txtContent.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(offerUrl));
								context.startActivity(intent);
								adDialog.dismiss();
								
							}
						});
						
						imageViewLayout.addView(imgAvtar);
						imageViewLayout.addView(txtContent);
						mainLayout.addView(imageViewLayout);
						LinearLayout bottomLayout = new LinearLayout(context);
						bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
						bottomLayout.setGravity(Gravity.CENTER);
						bottomLayout.setBackgroundColor(Color.DKGRAY);
						bottomLayout.setPadding(0, 7 * Utility.getDimensionWidthFactor(context), 0, 7 * Utility.getDimensionWidthFactor(context));
						bottomLayout.setLayoutParams(fillWraps);

						// Rounded green fill with a dark gray border that blends into the dark
						// gray bottom bar.
						GradientDrawable btnStroke = new GradientDrawable();
						btnStroke.setShape(GradientDrawable.RECTANGLE);
						btnStroke.setCornerRadius(16);
						btnStroke.setStroke(5, Color.DKGRAY);
						btnStroke.setColor(Color.rgb(2, 174, 0));


						Button btnOK = new Button(context);
						btnOK.setMinWidth(130);
						btnOK.setLayoutParams(wrapContent);
						btnOK.setText(languageButtonConfirm);
						btnOK.setTextColor(Color.WHITE);
						btnOK.setShadowLayer(2, 0, 0, Color.BLACK);
						btnOK.setBackgroundDrawable(btnStroke);
						btnOK.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(offerUrl));
								context.startActivity(intent);
								adDialog.dismiss();

							}

						});


						// Same shape as the confirm button but filled with the bar's color, so
						// only the dismiss text stands out.
						GradientDrawable btnStroke2 = new GradientDrawable();
						btnStroke2.setShape(GradientDrawable.RECTANGLE);
						btnStroke2.setCornerRadius(16);
						btnStroke2.setStroke(5, Color.DKGRAY);
						btnStroke2.setColor(Color.DKGRAY);

						Button btnCancel = new Button(context); 
						btnCancel.setLayoutParams(wrapContent);
						btnCancel.setMinWidth(130);
						btnCancel.setTextColor(Color.WHITE);
						btnCancel.setText(languageButtonDismiss);
						btnCancel.setBackgroundDrawable(btnStroke2);
						btnCancel.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {

								// Dismissing opens nothing and leaves the host screen as it was.
								adDialog.dismiss();

							}

						});


						bottomLayout.addView(btnOK);
						bottomLayout.addView(btnCancel);
						mainLayout.addView(bottomLayout);
						// The content view is set after every child has been added, then the
						// dialog is shown.
						adDialog.setContentView(mainLayout);
						adDialog.show();
					
					}
				}	
			}
			catch(JSONException e){
				// A malformed reply is only logged, and the user sees nothing.
				Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + " callIconAdAPI " + e.getMessage());
			}
		}
		
	}
	
	/**
	 * With isConfirmation true, this fetches localized confirmation texts and asks before opening
	 * the wall. With false, it opens the wall directly with the task's own sub-ids.
	 */
	private class DialogDetailTask extends AsyncTask<String, Void, Void>{
		private boolean isConfirmation = true;
		private String aff_sub_i = null;
		private String aff_sub2_i = null;
		private String aff_sub3_i = null;
		/**
		 * Stays empty when the confirmation request fails, which skips the dialog in
		 * onPostExecute.
		 */
		private String webServiceResponse = "";
		public DialogDetailTask(boolean isConfirmation,String aff_sub,String aff_sub2,String aff_sub3) {
			this.isConfirmation = isConfirmation;
			if(!Utility.testEmpty(aff_sub)){
				this.aff_sub_i = URLEncoder.encode(aff_sub);
			}
			if(!Utility.testEmpty(aff_sub2)){
				this.aff_sub2_i = URLEncoder.encode(aff_sub2);	
			}
			if(!Utility.testEmpty(aff_sub3)){
				this.aff_sub3_i = URLEncoder.encode(aff_sub3);
			}
		}
		@Override
		protected Void doInBackground(String... arg0) {
			// Example: language "en", key "K" and package "com.app" give the base URL followed by
			// "en?key=K&pn=com.app".
			if(isConfirmation){
				pn = context.getApplicationContext().getPackageName();
				String qURL = StringConstants.GET_UP_RISE_CONFIRMATION_DIALOG_DETAILS_URL + language + "?key="+upRiseKey+"&pn="+pn;
				
				try {
					// Sent without name-value pairs; unlike CustomAdDialogTask, the response is
					// read only when execute returns normally.
					HttpRequestResponse httpRequestResponse = new HttpRequestResponse(qURL,null);
					httpRequestResponse.execute();
					webServiceResponse = httpRequestResponse.getResponse();
				} catch (ClientProtocolException e) {
					Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
				} catch (HttpException e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(isConfirmation){
				if(!Utility.testEmpty(webServiceResponse)){
					try{				
						// Expects data.language[0] to hold the yes and no labels, the message and
						// the title; each "**newline**" marker in the message becomes
						// StringConstants.NEWLINE.
						JSONObject jObject = new JSONObject(webServiceResponse);
						JSONObject resultsObject = jObject.getJSONObject(StringConstants.JSON_DATA);
						JSONArray resultsitemArray = resultsObject.getJSONArray(StringConstants.JSON_LANGUAGE);
						if (resultsitemArray.length() > 0)
						{
							DialogDetail dialogDetail = new DialogDetail();
							dialogDetail.setYesOption(resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_ANSWER_YES));
							dialogDetail.setNoOption(resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_ANSWER_NO));
							dialogDetail.setMessage(resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_DIALOG_MESSAGE).replace("**newline**",StringConstants.NEWLINE));
							dialogDetail.setTitle(resultsitemArray.getJSONObject(0).getString(StringConstants.JSON_DIALOGTITLE));
				            // Both buttons are attached to the returned dialog before it is shown
				            // further down.
				            final AlertDialog alertDialog =  Utility.showAlertDialog(context, dialogDetail.getTitle(), dialogDetail.getMessage());
				            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialogDetail.getNoOption(), new DialogInterface.OnClickListener() {
	            				
	            				@Override
	            				public void onClick(DialogInterface arg0, int arg1) {
	            					alertDialog.dismiss();
	            					// The cast requires the constructor's context to be an
	            					// Activity, and the back press that follows also leaves the
	            					// host screen.
	            					Activity activity = (Activity)context;
	            					activity.onBackPressed();
	            				}
	            			});
		            
			            
				            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogDetail.getYesOption(), new DialogInterface.OnClickListener() {
					            			            	
				            	@Override
				            	public void onClick(DialogInterface arg0, int arg1) {	    
				            		// These are the outer UpRise sub-ids from startUpRise, not the
				            		// task's aff_sub_i fields, and isConfirmation is true here, so
				            		// the wall type becomes "e".
				            		openGamesandAppsWall(isConfirmation, aff_sub, aff_sub2, aff_sub3);
				            	}
				            });                
					        alertDialog.show();
						}
					}
					catch(JSONException e){
						Log.e(StringConstants.SDK_NAME,StringConstants.ERR_MSG + e.getMessage());
					}
				}
				
			}
			else{
				// The interstitial path uses the sub-ids passed to requestInterstitialAd, with
				// wall type "i".
				openGamesandAppsWall(isConfirmation, aff_sub_i, aff_sub2_i, aff_sub3_i);
			}
		}
		
		/**
		 * Base64-encodes the device values, appends them to the wall URL in a fixed order and
		 * opens the URL in WebViewActivity. A null value is appended by StringBuilder as the text
		 * "null".
		 */
		private void openGamesandAppsWall(boolean isConfirmation, String aff_sub, String aff_sub2, String aff_sub3){
			pn = context.getApplicationContext().getPackageName();
            encryptedPn = Base64.encodeBytes(pn.getBytes());
            encryptededUid = Base64.encodeBytes(edUid.getBytes());
            // ANDROID_ID is read again on every wall opening.
            deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            encryptedDeviceId = Base64.encodeBytes(deviceId.getBytes());
            // carrierName stays null when UpRise started offline, and the wall then gets no carrier
            encryptedCarrierName = (carrierName == null) ? null : Base64.encodeBytes(carrierName.getBytes());
            // osVersion and PhoneModel are already URL-encoded, so the Base64 step encodes that
            // text; "Pixel 5", for example, becomes "Pixel+5" before Base64.
            encryptedOsVersion = Base64.encodeBytes(osVersion.getBytes());
            encryptedPhoneModel = Base64.encodeBytes(PhoneModel.getBytes());
            
            // "i" marks a direct interstitial opening, and "e" an opening after the confirmation
            // dialog.
            String type = "i";
            
            if(isConfirmation){
            	type = "e";
            }
            
            StringBuilder builder = new StringBuilder();
    		
    		builder.append("https://offerwall.example/gp_m?eduid=");
    		builder.append(encryptededUid);
    		builder.append("&did=");
    		builder.append(encryptedIMEI);
    		builder.append("&anid=");
    		builder.append(encryptedDeviceId);
    		builder.append("&ver=");
    		builder.append(encryptedOsVersion);
    		builder.append("&car=");
    		builder.append(encryptedCarrierName);
    		builder.append("&mod=");
    		builder.append(encryptedPhoneModel);
    		builder.append("&pn=");
    		builder.append(encryptedPn);
    		builder.append("&family_friendly=");
    		builder.append((isFamilyFriendlyOnly) ? "1" : "0");
    		builder.append("&type=");
    		builder.append(type);
    		builder.append("&aff_sub=");
    		builder.append(aff_sub);
    		builder.append("&aff_sub2=");
    		builder.append(aff_sub2);
    		builder.append("&aff_sub3=");
    		builder.append(aff_sub3);
    		// Screen sizes go out as plain integers and language as its URL-encoded form, without
    		// Base64.
    		builder.append("&screen_width=");
    		builder.append(screenWidth);
    		builder.append("&screen_height=");
    		builder.append(screenHeight);
    		builder.append("&lang=");
    		builder.append(language);
            
    		String bookmark = builder.toString();
    		
    		// WebViewActivity receives the finished URL under the INTENT_DATA_URL extra key.
    		Intent intent = new Intent(context, WebViewActivity.class);
    		intent.putExtra(StringConstants.INTENT_DATA_URL, bookmark);
    		context.startActivity(intent);
		}
	
	}
	/**
	 * Holds the four confirmation texts parsed from the reply; each starts as an empty string.
	 */
	private class DialogDetail{
	    private String yesOption = "";
		private String noOption = "";
		private String title = "";
		private String message = "";
		public String getYesOption() {
			return yesOption;
		}
		public void setYesOption(String yesOption) {
			this.yesOption = yesOption;
		}
		public String getNoOption() {
			return noOption;
		}
		public void setNoOption(String noOption) {
			this.noOption = noOption;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}
	/**
	 * @param url
	 * @param imgAvtar
	 */
	private void drawableFromUrl(String url,ImageView imgAvtar){
		// Returns at once; the image is set later, when the download task finishes on the UI
		// thread.
		new DownloadImageFromURL(url,imgAvtar).execute();
	}
	
	/**
	 * In this class we make a http request to download image from given url, 
	 * image is scaled according to screen dimensions and set as the ImageView background once downloaded
	 *
	 */
	private class DownloadImageFromURL extends AsyncTask<String, Void, Void> {
		/**
		 * Both the URL and the target view are fixed per task, so each thumbnail needs its own
		 * task.
		 */
		private String url = "";
		private ImageView imgAvtar = null;
		private Drawable drawable = null;
		public DownloadImageFromURL(String url,ImageView imgAvtar) {
			this.url = url;
			this.imgAvtar = imgAvtar;  
		}
		
		@Override
		protected Void doInBackground(String... arg0) {
			// Declared outside the try so the finally block can disconnect it after success or
			// failure.
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.connect();
				InputStream input = connection.getInputStream();
				
				// Both dimensions use the 95 base, so in landscape the bitmap is larger than the
				// 45-based image view it fills.
				int height = Utility.getDimensionHeightFactor(context) * 95;
				int width = Utility.getDimensionWidthFactor(context) * 95;
			    // decodeStream returns null for data it cannot decode, and the view then keeps no
			    // background.
			    Bitmap localBitmap = BitmapFactory.decodeStream(input);

			    if(localBitmap != null){
			    	// The bitmap is scaled from the same 95-unit base as the avatar view, width first.
			    	Bitmap scaledImage = Bitmap.createScaledBitmap(localBitmap,width,height, false);
			    	drawable = new BitmapDrawable(scaledImage);
			    }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the stream and the connection, after a failed read too.
				if (connection != null)
					connection.disconnect();
			}
			// The result is passed through the drawable field, not the return value.
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the view can be changed here; a failed download leaves the
			// view unchanged.
			if(drawable != null){
				imgAvtar.setBackgroundDrawable(drawable);
			}
		}
		
	}
}
