/*
 * The launcher screen starts UpRise, marks a fresh install Free, and offers three ways to begin a
 * note. A new note goes straight to PageFlipperActivity. Camera and gallery go out for a picture
 * and come back through onActivityResult into doCrop. doCrop hands the picture to a crop app and
 * waits for the CROP_PHOTO result, or opens the note on the uncropped picture when no crop app
 * exists. Each button first records its source under SHRD_PREF_FLIPPER_BACKGROUND.
 */
package com.zenteria.pro.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.uprise.BaseActivity;
import com.zenteria.pro.R;
import com.zenteria.pro.utility.ApplicationConstants;
import com.zenteria.pro.utility.ZenteRiaSharedPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : Main menu, the launcher screen: a new note on the canvas, or on a
 * camera or gallery photo
 * 
 */
public class MainMenuActivity extends BaseActivity {

	// request codes
	private static final int PICK_FROM_CAMERA = 1;
	/**
	 * onActivityResult tells results apart only by these codes, so each must be distinct.
	 */
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_PHOTO = 3;

	// size of the cropped photo; the photo travels to the note as an intent extra
	private static final int OUTPUT_X = 320;
	/**
	 * The output size is also used as the aspect ratio in doCrop, 320:480, which is 2:3.
	 */
	private static final int OUTPUT_Y = 480;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		// UpRise is started here, before any screen requests an ad
		uprise.startUpRise("YOUR_UPRISE_AFFILIATE_ID", "YOUR_UPRISE_KEY", false,
				0, null, null, null);
		// nothing in the app buys the upgrade: a new install is Free
		if (ZenteRiaSharedPreference.getInstance(this).getStringValue(
				ApplicationConstants.SHRD_PREF_APPLICATION_STATUS) == null) {
			// Only a missing value is replaced, so a status stored on a later run survives the
			// next start; getStringValue returns null only for a key that was never stored.
			ZenteRiaSharedPreference.getInstance(this).setStringValue(
					ApplicationConstants.SHRD_PREF_APPLICATION_STATUS, "Free");
		}
	}// end of onCreate

	/**
	 * 
	 * @param v
	 */
	public void onClickNewNote(View v) {
		// setStringValue commits synchronously, so the source is on disk before the next screen
		// starts.
		ZenteRiaSharedPreference.getInstance(this).setStringValue(
				ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND, "Canvas");
		startActivity(new Intent(this, PageFlipperActivity.class));
	}// end of onClickNewNote

	/**
	 * 
	 * @param v
	 */
	public void onClickTakePhoto(View v) {
		ZenteRiaSharedPreference.getInstance(this).setStringValue(
				ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND, "Camera");
		// No EXTRA_OUTPUT is given, so the camera returns its picture as a small bitmap in the
		// "data" extra of the result.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				PICK_FROM_CAMERA);
	}// end of onClickTakePhoto

	/**
	 * 
	 * @param v
	 */
	public void onClickImportPhoto(View v) {
		ZenteRiaSharedPreference.getInstance(this).setStringValue(
				ApplicationConstants.SHRD_PREF_FLIPPER_BACKGROUND, "Gallery");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_FROM_FILE);
	}// end of onClickImportPhoto

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data ends here; no note opens and the stored
		// background stays as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// the camera gives a bitmap, which the crop app takes as its "data"
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				// The bitmap goes into the crop intent and is also passed as the fallback for when
				// no crop app is found.
				doCrop(new Intent().setType("image/*").putExtra("data", photo), photo);
				break;
			case PICK_FROM_FILE:
				// The crop app gets the gallery uri. The decoded picture, scaled to 320x480, is
				// only the fallback for opening the note directly.
				doCrop(new Intent().setDataAndType(data.getData(), "image/*"),
						Bitmap.createScaledBitmap(BitmapFactory.decodeStream(
								getContentResolver().openInputStream(data.getData())),
								OUTPUT_X, OUTPUT_Y, true));
				break;
			case CROP_PHOTO:
				// A crop result carries a bitmap in "data" because doCrop asks for return-data.
				openNote((Bitmap) data.getParcelableExtra("data"));
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}// end of onActivityResult

	/**
	 * Crops the photo (the intent holds it, by uri or as "data") with the crop app, or
	 * lets the user choose one when there are several; without a crop app the photo
	 * opens as it is.
	 */
	private void doCrop(Intent intent, Bitmap photo) {
		// The action is set here, so intents from both sources are queried for the same crop
		// action.
		intent.setAction("com.android.camera.action.CROP");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		// Without any crop app the note opens on the fallback picture, and no CROP_PHOTO result
		// follows.
		if (list.isEmpty()) {
			openNote(photo);
			return;
		}
		intent.putExtra("outputX", OUTPUT_X);
		intent.putExtra("outputY", OUTPUT_Y);
		// The aspect ratio equals the output size, so the crop frame matches the 320x480 result.
		intent.putExtra("aspectX", OUTPUT_X);
		intent.putExtra("aspectY", OUTPUT_Y);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		// The flag lets the crop app read the gallery uri; the camera intent has no uri to grant.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final List<CropOption> cropOptions = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = res.loadLabel(getPackageManager());
			co.icon = res.loadIcon(getPackageManager());
			// Each app gets its own copy, so setting the component does not change the shared
			// intent or the other options.
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			cropOptions.add(co);
		}
		// With exactly one crop app the chooser dialog is skipped.
		if (cropOptions.size() == 1) {
			startActivityForResult(cropOptions.get(0).appIntent, CROP_PHOTO);
			return;
		}
		ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this,
				R.layout.crop_selector, cropOptions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused when offered; otherwise a new one is inflated from
				// crop_selector.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.crop_selector, null);
				}
				((ImageView) convertView.findViewById(R.id.iv_icon))
						.setImageDrawable(getItem(position).icon);
				((TextView) convertView.findViewById(R.id.tv_name))
						.setText(getItem(position).title);
				return convertView;
			}
		};
		new AlertDialog.Builder(this).setTitle("Choose Crop App")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The dialog's item index is the adapter position, which is the index into
						// cropOptions, because the adapter was built from that list in order.
						startActivityForResult(cropOptions.get(item).appIntent,
								CROP_PHOTO);
					}
				}).show();
	}// end of doCrop

	/**
	 * Opens the note editor on the photo.
	 */
	private void openNote(Bitmap photo) {
		Intent intent = new Intent(this, PageFlipperActivity.class);
		// The Bitmap itself, not a path, goes into the extra named selectedImagePath.
		intent.putExtra("selectedImagePath", photo);
		startActivity(intent);
	}// end of openNote

}// end of MainMenuActivity
