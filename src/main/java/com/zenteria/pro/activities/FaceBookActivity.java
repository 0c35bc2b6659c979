/*
 * Application subclass that, as the process starts, stores itself in a static field and builds one
 * Facebook client, reached through getInstance and getmFacebook.
 */
package com.zenteria.pro.activities;

import android.app.Application;

import com.zenteria.pro.socialnetworking.Facebook;

public class FaceBookActivity extends Application {

	private Facebook mFacebook;

	public static FaceBookActivity fbInstance;

	public static FaceBookActivity getInstance() {
		return fbInstance;
	}

	public Facebook getmFacebook() {
		return mFacebook;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before the client is built, so getInstance is non-null once onCreate returns.
		fbInstance = this;
		fbInstance.initializeInstance();

	}

	protected void initializeInstance() {

		mFacebook = new Facebook(
				"YOUR_FACEBOOK_APP_ID");
	}

}
