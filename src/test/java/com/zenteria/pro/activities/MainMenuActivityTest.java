/*
 * Robolectric tests for the note app itself: the launcher menu, the canvas note with its nine
 * backgrounds, photos from camera or gallery with or without a crop app, and editing, closing and
 * sharing a note. setUp resets UpRise, starts the ad server and builds the menu, so every test
 * begins at the launcher screen with UpRise started. Tests act through clicks and touches, then
 * answer started screens through Robolectric's activity-result queue. started skips ad screens
 * until the wanted start, open builds the note editor from that start and stores it in note and
 * text, and pick and crop stand in for the camera, gallery and crop apps.
 */
package com.zenteria.pro.activities;

import static com.zenteria.pro.utility.ApplicationConstants.SHRD_PREF_APPLICATION_FONT;
import static com.zenteria.pro.utility.ApplicationConstants.SHRD_PREF_APPLICATION_STATUS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talleria.uprise.UpRise;
import com.zenteria.host.AdServer;
import com.zenteria.host.Phone;
import com.zenteria.pro.R;
import com.zenteria.pro.utility.BaseEditText;
import com.zenteria.pro.utility.ZenteRiaSharedPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main menu, and the note on a canvas or a photo: editing, closing and sharing it, as the app runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Used both as the intent filter action for the fake crop apps and as the action that started
	 * looks for.
	 */
	private static final String CROP = "com.android.camera.action.CROP";
	private AdServer adServer;
	private MainMenuActivity menu;
	private PageFlipperActivity note;
	private BaseEditText text;
	/**
	 * The one result every fake crop app returns, so assertSame can tell a cropped background from
	 * the original photo.
	 */
	private final Bitmap cropped = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() throws Exception {
		Phone.prepare();
		adServer = AdServer.start();
		// a new app process: UpRise not started yet
		UpRise.upRise = null;
		// Cleared before the menu is built, so the menu's start is what initializes UpRise.
		ReflectionHelpers.setStaticField(UpRise.class, "isSDKInitialized", false);
		menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		adServer.stop();
	}

	/** The last start of this class or action from that screen (ad screens may come between). */
	private static Intent started(Activity from, String what) {
		Intent intent;
		do {
			// Each call takes one queued start; a matching start has to be queued, since an empty
			// queue gives null, which the loop condition then dereferences.
			intent = shadowOf(from).getNextStartedActivity();
		} while (!what.equals(intent.getAction()) && !what.equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Opens the note editor that the screen started. */
	private void open(Activity from) {
		note = Robolectric.buildActivity(PageFlipperActivity.class, started(from, PageFlipperActivity.class.getName()))
				.setup().get();
		text = note.findViewById(R.id.edtComment);
	}

	private void newNote() {
		// Clicked through the real button so its click listener is tested as well.
		menu.findViewById(R.id.imgbtnNewNote).performClick();
		open(menu);
	}

	private static ZenteRiaSharedPreference prefs() {
		return ZenteRiaSharedPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startShowsTheMenuStartsUpRiseAndIsFree() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(menu.getPackageName());
		// The first activity for the launcher intent must be the main menu.
		assertEquals(MainMenuActivity.class.getName(),
				menu.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		for (int id : new int[] { R.id.imgbtnNewNote, R.id.imgbtnOr, R.id.imgbtnTakePhoto, R.id.imgbtnImportPhoto }) {
			assertTrue(menu.findViewById(id).isShown());
		}
		assertTrue(UpRise.isSDKInitialized() && UpRise.upRise != null);
		assertEquals("Free", prefs().getStringValue(SHRD_PREF_APPLICATION_STATUS));
		// A stored "Paid" has to survive a second start of the menu instead of being reset to
		// "Free".
		prefs().setStringValue(SHRD_PREF_APPLICATION_STATUS, "Paid");
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals("Paid", prefs().getStringValue(SHRD_PREF_APPLICATION_STATUS));
	}

	@Test
	public void newNoteFlingsThroughTheNineCanvasBackgrounds() {
		newNote();
		ViewFlipper flipper = note.findViewById(R.id.viewflipper);
		// A canvas note has nine backgrounds; a photo note has one, as background checks.
		assertEquals(9, flipper.getChildCount());
		assertEquals(note.getString(R.string.CanvasString), text.getText().toString());
		// A swipe from 300 to 100 goes forward to 1. Two back swipes then go 1, 0, then wrap to 8,
		// and the 100 px move below doesn't count.
		note.onFling(at(300), at(100), 0, 0);
		assertEquals(1, flipper.getDisplayedChild());
		note.onFling(at(100), at(300), 0, 0);
		note.onFling(at(100), at(300), 0, 0);
		note.onFling(at(100), at(200), 0, 0); // too short to flip
		assertEquals(8, flipper.getDisplayedChild());
	}

	@Test
	public void cameraPhotoOpensAsItIsOrThroughTheOnlyCropApp() {
		Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		// With no crop app installed the camera's "data" bitmap is shown as the same object.
		pick(R.id.imgbtnTakePhoto, new Intent().putExtra("data", photo));
		open(menu);
		assertSame(photo, background());
		assertEquals(note.getString(R.string.CameraString), text.getText().toString());
		// The text colour is checked to be opaque, because a zero alpha byte would hide it.
		assertEquals(0xffEFEFEF, text.getCurrentTextColor()); // the gray default, not invisible

		// With exactly one crop app its request is started directly, with no chooser, and carries
		// the photo as "data".
		addCropApp("com.crop.one");
		pick(R.id.imgbtnTakePhoto, new Intent().putExtra("data", photo));
		assertSame(photo, crop("com.crop.one").getParcelableExtra("data"));
		open(menu);
		assertSame(cropped, background());
	}

	@Test
	public void galleryPhotoOpensAsItIsOrThroughTheCropAppChosenFromTheList() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		Bitmap photo = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The content resolver serves the PNG bytes for this uri whenever it is opened.
		shadowOf(menu.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		pick(R.id.imgbtnImportPhoto, new Intent().setData(uri));
		open(menu);
		// (160, 240) lies outside the 160 by 240 photo, so this passes only on a larger shown
		// bitmap that kept the red.
		assertEquals(Color.RED, background().getPixel(160, 240));

		addCropApp("com.crop.one");
		addCropApp("com.crop.two");
		pick(R.id.imgbtnImportPhoto, new Intent().setData(uri));
		// With two crop apps a chooser dialog lists them, and each row shows the label that
		// addCropApp set to the package name.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = chooser.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		TextView name = rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_name);
		assertEquals("com.crop.two", name.getText().toString());
		// Picking row 1 must send the gallery uri as the data of com.crop.two's request.
		shadowOf(chooser).clickOnItem(1);
		assertEquals(uri, crop("com.crop.two").getData());
		open(menu);
		assertSame(cropped, background());
	}

	private static MotionEvent at(float x) {
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 100, 0);
	}

	/** Taps the menu button and answers the camera or gallery. */
	private void pick(int button, Intent result) {
		menu.findViewById(button).performClick();
		// The result goes back through the intent the menu started for result, which reaches the
		// menu's onActivityResult.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	/** Answers the crop app that the menu started with the cropped photo; gives its request. */
	private Intent crop(String cropApp) {
		Intent request = started(menu, CROP);
		assertEquals(cropApp, request.getComponent().getPackageName());
		// RESULT_OK with the shared cropped bitmap under "data".
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return request;
	}

	private void addCropApp(String app) {
		ComponentName crop = new ComponentName(app, app + ".Crop");
		// The label is the package name, so the chooser row can be matched by it.
		shadowOf(menu.getPackageManager()).addActivityIfNotPresent(crop).nonLocalizedLabel = app;
		shadowOf(menu.getPackageManager()).addIntentFilterForActivity(crop, IntentFilter.create(CROP, "image/*"));
	}

	private Bitmap background() {
		ViewFlipper flipper = note.findViewById(R.id.viewflipper);
		// A photo note holds only one child, its photo, so index 0 is the background.
		assertEquals(1, flipper.getChildCount());
		return ((BitmapDrawable) ((ImageView) flipper.getChildAt(0)).getDrawable()).getBitmap();
	}

	private View view(int id) {
		return note.findViewById(id);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private RelativeLayout.LayoutParams drag(float toX, float toY) {
		// The wrapper layer over the note takes the touches that move the text.
		View layer = view(R.id.dummyWrapperView);
		// Down is always at (5, 5), so the text moves by the target minus 5; drag(35, 45) gives
		// +30 and +40.
		touch(layer, MotionEvent.ACTION_DOWN, 5, 5);
		touch(layer, MotionEvent.ACTION_MOVE, toX, toY);
		touch(layer, MotionEvent.ACTION_UP, toX, toY);
		return (RelativeLayout.LayoutParams) text.getLayoutParams();
	}

	@Test
	public void tapTypesBackRestoresTheLayerAndDragMovesTheTextInsideThePadding() {
		newNote();
		View layer = view(R.id.dummyWrapperView);
		touch(layer, MotionEvent.ACTION_DOWN, 5, 5);
		touch(layer, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(View.INVISIBLE, layer.getVisibility());
		// The canvas placeholder is replaced by a single space on the first edit.
		assertEquals(" ", text.getText().toString()); // the placeholder goes on the first edit
		assertTrue(shadowOf(note.getSystemService(InputMethodManager.class)).isSoftInputVisible());
		text.setText("Hello");
		// Back before the input method brings the touch layer back; the edit button then keeps the
		// typed text.
		text.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, layer.getVisibility());
		view(R.id.btnEditText).performClick();
		assertEquals("Hello", text.getText().toString());

		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) text.getLayoutParams();
		int left = place.leftMargin, top = place.topMargin;
		place = drag(35, 45);
		assertEquals(left + 30, place.leftMargin);
		assertEquals(top + 40, place.topMargin);
		int width = view(R.id.viewflipper).getWidth(), height = view(R.id.viewflipper).getHeight();
		// A drag far outside is clamped to a 3% padding; with a height of 800 the top margin is
		// held between 24 and 776 minus the text height.
		place = drag(-1000, -1000);
		assertEquals(width * 3 / 100f, place.leftMargin, 1);
		assertEquals(height * 3 / 100f, place.topMargin, 1);
		assertEquals(height * 97 / 100f - text.getHeight(), drag(5, 5000).topMargin, 1);
	}

	@Test
	public void alignCyclesSizeStaysInBoundsPickerColoursTheText() {
		newNote();
		// Four clicks go through centre, right, left and back to centre.
		for (int gravity : new int[] { Gravity.CENTER_HORIZONTAL, Gravity.RIGHT, Gravity.LEFT, Gravity.CENTER_HORIZONTAL }) {
			view(R.id.imgTextAlign).performClick();
			assertEquals(gravity, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		}
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
		// From 100 px two zoom-out clicks end at 101, and from 6 px two zoom-in clicks end at 5,
		// so the size stays within those bounds.
		view(R.id.btnFontZoomOut).performClick();
		view(R.id.btnFontZoomOut).performClick();
		assertEquals(101, text.getTextSize(), 0);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6);
		view(R.id.imgZoomIn).performClick();
		view(R.id.imgZoomIn).performClick();
		assertEquals(5, text.getTextSize(), 0);
		View picker = view(R.id.color_picker_view);
		// A touch halfway along the strip gives a hue of about 180, within 2 degrees.
		touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 5);
		float[] hsv = new float[3];
		Color.colorToHSV(text.getCurrentTextColor(), hsv);
		assertEquals(180, hsv[0], 2); // the hue under the finger, halfway along the strip
		assertEquals(View.VISIBLE, view(R.id.imgWaterMark).getVisibility());
	}

	@Test
	public void fontListIsFreeOrPaidAndThePickIsStoredAndHighlighted() {
		newNote();
		String[] free = note.getResources().getStringArray(R.array.freefont_array);
		ListView list = note.getListView();
		// The note's list holds the free fonts before the list is shown.
		assertEquals(free.length, list.getAdapter().getCount());
		view(R.id.imgTextType).performClick();
		assertEquals(View.VISIBLE, view(R.id.rlFontListView).getVisibility());
		// Picking row 1 stores that font name and hides the list.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(free[1], prefs().getStringValue(SHRD_PREF_APPLICATION_FONT));
		assertEquals(View.INVISIBLE, view(R.id.rlFontListView).getVisibility());

		// With "Paid" stored, the next note lists the paid fonts and marks the stored free font's
		// row blue at its index in the paid list.
		prefs().setStringValue(SHRD_PREF_APPLICATION_STATUS, "Paid");
		newNote();
		String[] paid = note.getResources().getStringArray(R.array.paidfont_array);
		list = note.getListView();
		assertEquals(paid.length, list.getAdapter().getCount());
		View row = list.getAdapter().getView(Arrays.asList(paid).indexOf(free[1]), null, list);
		assertEquals(note.getResources().getColor(R.color.blue), ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void closeContinuesOrTrashesTheNoteWithADialogAd() throws InterruptedException {
		newNote();
		// Close shows the delete dialog; continue hides it and keeps the note open.
		view(R.id.imgClose).performClick();
		assertEquals(View.VISIBLE, view(R.id.rlDeleteDialog).getVisibility());
		view(R.id.imgbtnContinueNote).performClick();
		assertEquals(View.INVISIBLE, view(R.id.rlDeleteDialog).getVisibility());
		assertFalse(note.isFinishing());
		view(R.id.imgClose).performClick();
		view(R.id.imgbtnTrashIt).performClick();
		assertTrue(note.isFinishing());
		// Up to 50 rounds of 100 ms wait for the dialog ad request, running the main looper each
		// round.
		for (int i = 0; i < 50 && !adServer.requests.toString().contains("getdialogad"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(adServer.requests.toString().contains("getdialogad"));
	}

	@Test
	public void shareWritesZenteriaJpgAndOpensThePublishScreen() throws Exception {
		newNote();
		view(R.id.imgPublish).performClick();
		// Sharing writes the note as Zenteria.jpg in external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "Zenteria.jpg");
		assertTrue(file.length() > 0);
		Intent publish = started(note, PublishActivity.class.getName());
		// The publish screen gets the file's exact bytes, a uri to that file, and isHDPI as false;
		// the default of true keeps a missing extra from passing.
		assertArrayEquals(Files.readAllBytes(file.toPath()), publish.getByteArrayExtra("picture"));
		assertEquals(file, new File(((Uri) publish.getParcelableExtra("uri")).getPath()));
		assertFalse(publish.getBooleanExtra("isHDPI", true));
	}
}
