/*
 * Holds a fixed table of the SDK's English screen texts, filled once by the static block and only
 * read after that. l looks a key up and returns null for any key not in the table, so a misspelt
 * key yields no text rather than an error. The tests compare labels against l's results, so
 * changing a text here does not break them.
 */
package com.evvalio.appinbox.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's screen texts, in English.
 */
public class I18N {

	private static final Map<String, String> texts = new HashMap<String, String>();

	static {
		texts.put("inbox_unavailable", "Inbox is not available yet, please try again later.");
		texts.put("no_messages_notice", "No messages");
		texts.put("inbox_by", "Inbox by");
		texts.put("previous_button", "Previous");
		texts.put("next_button", "Next");
		texts.put("reply_option", "Reply");
		texts.put("ad_feedback", "Ad feedback");
		texts.put("share_option", "Share");
		texts.put("delete_option", "Delete");
		texts.put("delete_toast", "Message deleted");
		texts.put("moreapps_option", "More apps");
		texts.put("settings_option", "Settings");
		texts.put("close_option", "Close");
		texts.put("opt_out_option", "Opt out of the loading dialog");
	}

	public static String l(String key) {
		return texts.get(key);
	}
}
