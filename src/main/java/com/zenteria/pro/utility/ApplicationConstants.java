/*
 * Preference keys and fixed texts the application's screens share.
 */
package com.zenteria.pro.utility;

/**
 * Preference keys and fixed texts of the application.
 */
public class ApplicationConstants {

	// shared preference keys
	public static final String SHRD_PREF_APPLICATION_STATUS = "application_status";
	/**
	 * MainMenuActivity stores "Canvas", "Camera" or "Gallery" under this key before opening a
	 * note.
	 */
	public static final String SHRD_PREF_FLIPPER_BACKGROUND = "flipper_background";
	public static final String SHRD_PREF_APPLICATION_FONT = "application_font";
	public static final String SHRD_PREF_MAIN_MENU_VISIT_COUNTER = "main_menu_visit_counter";
	public static final String SHRD_PREF_MAIN_MENU_APPLICATION_START = "main_menu_application_start";

	// shown by the upgrade screen
	public final String ADVERTISMENT_URL = "<html><body style='text-align:center'>"
			+ "<h2>Tired of ads?</h2><p>Upgrade to Zenteria Pro: no ads, every font.</p></body></html>";

	// shared with the uploaded note's URL
	public static final String ZENTERIA_MESSAGE = "My note, made with Zenteria: ";
	public static final String[] EXTENDED_FACEBOOK_PERMISSIONS = { "publish_stream" };
}
