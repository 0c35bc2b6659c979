/*
 * Static scale state shared by every screen. getW and getH multiply reference pixels by the
 * multipliers and round the result, and the multipliers stay 1 until they are set. getDp and getSp
 * convert through the display metrics and truncate.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Scales sizes given for the reference screen (768x1280) by the multipliers the inbox screen sets
 * from the real screen.
 */
public class Dim {
	public static boolean isLandscape = false;
	public static float hMultiplier = 1;
	public static float wMultiplier = 1;
	public static float hReference = 1280;
	public static float wReference = 768;

	public static int getW(int px) {
		// Math.round rounds halves up: with wMultiplier 0.5, getW(42) is 21 and getW(45) is
		// round(22.5) = 23.
		return Math.round(px * wMultiplier);
	}

	public static int getH(int px) {
		return Math.round(px * hMultiplier);
	}

	public static int getDp(int dp, Context context) {
		// The int cast truncates: 10 dp at density 1.5 gives 15, and 15 dp at density 1.33 gives
		// 19.95, which becomes 19.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int getSp(int sp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
