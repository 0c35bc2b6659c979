/*
 * Helpers for the inbox screens: searching and copying JSON message arrays, broadcasting the
 * unread count, and loading the SDK's bundled images.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

public class Utility {

	public static boolean hasMessage(JSONArray messages, String id) {
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			// id must not be null, because id.equals is called on it. Entries that are not objects
			// are skipped, and an object without "id" reads as "", so it matches only an empty id.
			if (message != null && id.equals(message.optString("id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a new array without the entry at index; the given array is left as it is.
	 */
	public static JSONArray removeFromJSONArray(int index, JSONArray array) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// For example, index 1 of [a,b,c] gives [a,c]; an index outside the array gives a full
			// copy.
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * Tells the host app the unread count, for example to show it on a badge.
	 */
	public static void sendMessageUnreadBroadcast(String count, Context context) {
		Intent intent = new Intent(StringConstants.ACTION_UNREAD_MESSAGES);
		// The count travels as a String extra under EXTRA_UNREAD_COUNT, so a receiver must read it
		// with getStringExtra.
		intent.putExtra(StringConstants.EXTRA_UNREAD_COUNT, count);
		context.sendBroadcast(intent);
	}

	/**
	 * Loads one of the SDK's images from the classpath, scaled to w x h. Returns null when the
	 * image is missing.
	 */
	public static BitmapDrawable getDrawableImage(String name, Context context, int w, int h) {
		// The image is looked up at the root of the classpath through the class loader, not in the
		// app's resources. Both a missing image and one that does not decode give null, and a null
		// drawable leaves the view without an image.
		InputStream istr = Utility.class.getClassLoader().getResourceAsStream(name);
		if (istr == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, w, h, true));
	}
}
