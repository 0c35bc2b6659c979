/*
 * Base class for the share screens: both shares join the message and the URL into one text and
 * start another app to send it.
 */
package com.zenteria.pro.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Base of the share screens: holds the email and SMS shares.
 */
public abstract class BaseActivity extends Activity {

	protected void shareViaEmail(String message, String url) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// The message and URL are joined with no separator, so the message must end with its own
		// space, as ZENTERIA_MESSAGE does.
		email.putExtra(Intent.EXTRA_TEXT, message + url);
		startActivity(Intent.createChooser(email, "Send Email"));
	}

	protected void sendSms(String message, String url) {
		Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
		sms.putExtra("sms_body", message + url);
		startActivity(sms);
	}
}
