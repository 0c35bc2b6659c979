/*
 * Names shared across the SDK: the preference file and its keys, the unread-count broadcast action
 * and its extra, and the MIME type and encoding strings.
 */
package com.evvalio.appinbox.utils;

public class StringConstants {
	public static String SHRD_PREF_APP_INBOX = "appinbox";
	public static String PREF_USER_ID = "user_id";
	public static String PREF_LAST_MESSAGE_ID = "last_message_id";
	public static String PREF_OPT_OUT = "opt_out";
	public static String PREF_MESSAGES = "messages";

	// Sent with the unread count whenever the service reports it.
	public static String ACTION_UNREAD_MESSAGES = "com.evvalio.appinbox.UNREAD_MESSAGES";
	public static String EXTRA_UNREAD_COUNT = "unread_count";

	public static String MIME_TEXT_HTML = "text/html";
	public static String ENC_UTF_8 = "utf-8";
}
