package com.zenteria.pro.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.zenteria.host.InboxServer;
import com.zenteria.host.Phone;
import com.zenteria.host.UploadServer;
import com.zenteria.pro.R;
import com.zenteria.pro.socialnetworking.TwitterApi;
import com.zenteria.pro.utility.ApplicationConstants;
import com.zenteria.pro.utility.ZenteRiaSharedPreference;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The publish screen as PageFlipperActivity.onClickShare opens it, against the stand-in upload server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	/**
	 * Eight fixed bytes passed as the picture extra; assertShared compares what the shared URL
	 * returns against them byte for byte.
	 */
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

	private UploadServer server;
	private InboxServer inbox;
	private PublishActivity publish;

	@Before
	public void setUp() throws Exception {
		Phone.prepare();
		server = UploadServer.start();
		// Its start points the inbox SDK's base URL at itself, so the app's inbox calls during the
		// tests stay on this machine.
		inbox = InboxServer.start();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
	}

	@After
	public void tearDown() {
		server.stop();
		inbox.stop();
	}

	@Test
	public void emailSharesTheUploadedUrlAndSmsReusesIt() throws Exception {
		open("Paid", false);
		tap(R.id.imgbtnEmail);
		waitForUpload();
		// The email goes out wrapped in another intent, so the mail intent is read from its
		// EXTRA_INTENT.
		Intent email = shadowOf(publish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertShared(text);

		// The SMS text must equal the email text and the picture count stays 1, so the second
		// button reuses the URL from the first upload instead of uploading again.
		tap(R.id.imgbtnTextMessage);
		assertEquals(text, shadowOf(publish).getNextStartedActivity().getStringExtra("sms_body"));
		assertEquals(1, server.pictureCount());
	}

	@Test
	public void twitterTweetsTheUploadedUrlAndRefusesTheSameTweetTwice() throws Exception {
		open("Paid", false);
		tap(R.id.imgbtnTwitter);
		waitForUpload();
		assertEquals(publish.getString(R.string.shared_ok), ShadowToast.getTextOfLatestToast());
		assertShared(TwitterApi.tweetMessage);

		tap(R.id.imgbtnTwitter);
		assertEquals(publish.getString(R.string.shared_canceled), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.pictureCount());
	}

	@Test
	public void facebookSignsInFirstThenPosts() throws Exception {
		open("Paid", false);
		tap(R.id.imgbtnFacebook);
		waitForUpload();
		IntentForResult signIn = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(3, signIn.requestCode);
		assertNull(ShadowToast.getLatestToast());

		shadowOf(publish).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		assertEquals(publish.getString(R.string.LinkShareSuccessful), ShadowToast.getTextOfLatestToast());

		tap(R.id.imgbtnFacebook);
		assertEquals(publish.getString(R.string.FacebookDuplicateStatusPost), alertMessage());
		assertEquals(1, server.pictureCount());
	}

	@Test
	public void cancelledFacebookSignInPostsNothingAndAsksAgain() throws Exception {
		open("Paid", false);
		tap(R.id.imgbtnFacebook);
		waitForUpload();
		IntentForResult signIn = shadowOf(publish).getNextStartedActivityForResult();
		shadowOf(publish).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(FaceBookActivity.getInstance().getmFacebook().isSessionValid());

		tap(R.id.imgbtnFacebook);
		assertEquals(signIn.intent.getComponent(), shadowOf(publish).getNextStartedActivityForResult().intent.getComponent());
	}

	@Test
	public void instagramOffersTheStoreUntilInstalledThenSharesTheFile() {
		open("Paid", false);
		tap(R.id.imgbtnInstaGram);
		AlertDialog install = shownDialog();
		assertEquals(publish.getString(R.string.app_not_found), shadowOf(install).getTitle());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's click reaches its listener through a message on the main looper,
		// so the looper must run before the store intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Uri store = shadowOf(publish).getNextStartedActivity().getData();
		assertEquals("market", store.getScheme());
		assertEquals("com.instagram.android", store.getQueryParameter("id"));

		// Once the package is installed, the share passes the uri extra itself as EXTRA_STREAM,
		// and nothing is uploaded.
		installInstagram();
		tap(R.id.imgbtnInstaGram);
		Intent share = shadowOf(publish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(publish.getIntent().getParcelableExtra("uri"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(0, server.pictureCount());

		// on a device with no store app, Install changes nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The last dialog id asked for is still the install dialog's, so shownDialog rebuilds that
		// dialog.
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(publish).getNextStartedActivity());
	}

	@Test
	public void freeStatusShowsTheUpgradeScreenThenShares() throws Exception {
		open(null, false);
		// With no status stored the screen treats the user as free, so the tap first starts the
		// upgrade screen and the share only follows its result.
		tap(R.id.imgbtnTextMessage);
		upgrade();
		waitForUpload();
		assertShared(shadowOf(publish).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void upgradeResultOnAnHdpiScreenSharesTheFile() {
		open(null, true);
		tap(R.id.imgbtnTwitter);
		upgrade();
		// On an HDPI screen, with no picture extra, the upgrade result leads to the file share;
		// Instagram is not installed, so the install dialog shows and nothing is uploaded.
		assertEquals(publish.getString(R.string.app_not_found), shadowOf(shownDialog()).getTitle());
		assertEquals(0, server.pictureCount());
	}

	@Test
	public void upgradeResultReachesAnHdpiScreenRelaunchedBehindTheUpgradeScreen() {
		open(null, true);
		installInstagram();
		// rotated while the upgrade screen showed: the result comes before the relaunched screen resumes
		ActivityController<PublishActivity> relaunched = Robolectric.buildActivity(PublishActivity.class,
				publish.getIntent()).create().start();
		publish = relaunched.get();
		// onActivityResult is protected, so it is called by reflection with request code 1, the
		// code upgrade() asserts. It comes before resume, as Android delivers results to a
		// relaunched activity.
		ReflectionHelpers.callInstanceMethod(publish, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, new Intent().putExtra("returnKey1", 2)));
		relaunched.resume();
		Intent share = shadowOf(publish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(publish.getIntent().getParcelableExtra("uri"), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(0, server.pictureCount());
	}

	@Test
	public void upgradeButtonOpensTheStoreAndTheCountdownRestartsOnReturn() {
		open(null, false);
		tap(R.id.imgbtnEmail);
		ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class,
				shadowOf(publish).getNextStartedActivityForResult().intent).setup();
		UpgradeActivity screen = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		screen.findViewById(R.id.imgUpgrade).performClick();
		assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());
		// The countdown runs 9 seconds from the latest resume: 4 seconds pass, then pause and
		// resume restart it. It is still running 8 seconds later and finished after 9, whereas a
		// countdown kept from the first start would have ended 5 seconds after the resume.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void offlineTapShowsTheInternetAlert() {
		open("Paid", false);
		// No active network makes the screen show the internet alert before any upload or share.
		shadowOf(publish.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(R.id.imgbtnEmail);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(publish).getNextStartedActivity());
		assertEquals(0, server.pictureCount());
	}

	@Test
	public void failedUploadShowsServerDown() throws Exception {
		open("Paid", false);
		// Stopping the upload server before the tap makes the upload fail, which the screen
		// reports with the server-down alert.
		server.stop();
		tap(R.id.imgbtnTwitter);
		waitForUpload();
		assertEquals(publish.getString(R.string.ServerDownMessage), alertMessage());
	}

	/** Opens the publish screen with the extras PageFlipperActivity.onClickShare gives it. */
	private void open(String status, boolean isHDPI) {
		// A null status leaves the stored preference unset, which the free-status tests rely on.
		if (status != null)
			ZenteRiaSharedPreference.getInstance(RuntimeEnvironment.getApplication())
					.setStringValue(ApplicationConstants.SHRD_PREF_APPLICATION_STATUS, status);
		Intent intent = new Intent().putExtra("uri", Uri.parse("file:///sdcard/Zenteria.jpg"))
				.putExtra("isHDPI", isHDPI);
		// The HDPI path gets no picture bytes, only the uri.
		if (!isHDPI)
			intent.putExtra("picture", PICTURE);
		publish = Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
		// lets the interstitial ad that the screen requests when it opens go first
		CountDownLatch drained = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this countdown has run,
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		waitUntil(() -> drained.getCount() == 0);
		// Drops the intents started while opening, so each test's getNextStartedActivity returns
		// the share's intent first.
		shadowOf(publish).clearNextStartedActivities();
	}

	/**
	 * The dialog that the screen's showDialog asked for. Robolectric's showDialog calls only the
	 * one-argument onCreateDialog, so the dialog is made here as Android makes it.
	 */
	private AlertDialog shownDialog() {
		AlertDialog dialog = (AlertDialog) publish.onCreateDialog(shadowOf(publish).getLastShownDialogId(), null);
		// show() builds the dialog's views; without it getButton has no button to return.
		dialog.show();
		return dialog;
	}

	private void installInstagram() {
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		instagram.versionCode = 0x16;
		// Registering the package with the shadow package manager is what makes the screen find
		// Instagram installed.
		shadowOf(publish.getPackageManager()).installPackage(instagram);
	}

	private void tap(int id) {
		publish.findViewById(id).performClick();
	}

	/** Runs the upgrade screen that the tap started to its end and hands its result back. */
	private void upgrade() {
		IntentForResult started = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, started.intent).setup().get();
		// Nine seconds of main-looper time runs the upgrade screen's countdown out, after which it
		// finishes with its result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(screen.isFinishing());
		// receiveResult hands the upgrade screen's result code and data to the publish screen's
		// onActivityResult.
		shadowOf(publish).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private void waitForUpload() {
		// Takes the latest dialog right after the tap, which must be the upload's progress dialog;
		// the wait ends once that dialog closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	private static void waitUntil(BooleanSupplier done) {
		// At most 250 rounds of an idle main looper and a 20 ms sleep, about 5 seconds. Running
		// out does not fail here; the caller's next assertion does.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs whatever the final round of work posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text shared is the message and a URL that serves the uploaded picture. */
	private static void assertShared(String text) throws Exception {
		assertTrue(text.startsWith(ApplicationConstants.ZENTERIA_MESSAGE));
		// The URL is everything after the message prefix, so the shared text must be exactly the
		// message followed by the URL.
		String url = text.substring(ApplicationConstants.ZENTERIA_MESSAGE.length());
		assertArrayEquals(PICTURE, new URL(url).openStream().readAllBytes());
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
