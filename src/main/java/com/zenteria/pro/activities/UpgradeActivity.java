/*
 * Shows an upgrade screen with an HTML advert in a WebView and a nine-image countdown, then closes
 * itself and reports the share choice it was started with. onCreate copies the caller's choice
 * into the static intChoice, and onResume starts a timer that steps through imageArray and calls
 * finish at the end. finish always sets RESULT_OK with intChoice under returnKey1, which the
 * caller's result handler reads. The back key is ignored, so the timer is the way out.
 */
package com.zenteria.pro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenteria.pro.R;
import com.zenteria.pro.utility.ApplicationConstants;
import com.zenteria.pro.utility.BaseActivity;

public class UpgradeActivity extends BaseActivity {

	private ImageView imgCountdownTimer;
	private WebView webViewAdvertisemtent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		initializeViewControls();

		ApplicationConstants constants = new ApplicationConstants();
		// The ADVERTISMENT_URL string is loaded as HTML data, not fetched as a URL.
		webViewAdvertisemtent.getSettings().setJavaScriptEnabled(true);
		webViewAdvertisemtent.loadData(constants.ADVERTISMENT_URL, "text/html",
				"UTF-8");

		extras = getIntent().getExtras();

		if (extras != null) {
			// getInt gives 0 when the key is absent, which falls to the default branch.
			int choice = extras.getInt("choice");

			// Only 1 to 5 are copied; any other value, or null extras, leaves intChoice as it was,
			// and being static it may keep a value from an earlier screen.
			switch (choice) {
			case 1:
				intChoice = 1;
				break;
			case 2:
				intChoice = 2;
				break;
			case 3:
				intChoice = 3;
				break;
			case 4:
				intChoice = 4;
				break;
			case 5:
				intChoice = 5;
				break;
			default:
				break;
			}
		}

	};

	/*
	 * declaring name of image in arrray in array order.
	 */

	private final static int imageArray[] = { R.drawable.img_countdowntimer_eight, R.drawable.img_countdowntimer_seven,
			R.drawable.img_countdowntimer_six, R.drawable.img_countdowntimer_five, R.drawable.img_countdowntimer_four,
			R.drawable.img_countdowntimer_three, R.drawable.img_countdowntimer_two, R.drawable.img_countdowntimer_one,
			R.drawable.img_countdowntimer_zero };

	// image counter take 0 as first value.
	private static int imgCounter = 0;
	public static int intChoice = 0;

	private Bundle extras;

	private CountDownTimer countDownTimer;

	/*
	 * This method used to intialize the all controls placed on screen.
	 */
	private void initializeViewControls() {
		imgCountdownTimer = (ImageView) findViewById(R.id.imgCountdownTimer);
		webViewAdvertisemtent = (WebView) findViewById(R.id.webViewDisplayAdvertisemtent);

	}

	public void imgUpgrade(View v) {
		try {
			// Tries the market: scheme first; when no app handles it, the web store page opens
			// instead.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.sa.utility.applicationfinder.free.one")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.sa.utility.applicationfinder.free.one")));
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Reset on each resume, since the field is static and an earlier run left it advanced.
		imgCounter = 0;
		// A 9000 ms timer with 1000 ms ticks gives at most nine ticks, one for each of the nine
		// imageArray entries (index 0–8). onPause stops it, so one runs per resume.
		countDownTimer = new CountDownTimer(9000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				imgCountdownTimer.setImageResource(imageArray[imgCounter]);
				imgCounter = imgCounter + 1;

			}

			@Override
			public void onFinish() {
				// Clears the last countdown image before finish sends the result.
				imgCountdownTimer.setImageResource(R.drawable.img_trasprent);
				finish();

			}

		}.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume always runs before onPause, so the timer is set here.
		countDownTimer.cancel();
	}

	/**
	 * Empty on purpose: the screen closes only through the timer's onFinish.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void finish() {

		// Every finish reports RESULT_OK, whether reached by the timer or any other path.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("returnKey1", intChoice);
		setResult(RESULT_OK, returnIntent);

		super.finish();
	}

}
