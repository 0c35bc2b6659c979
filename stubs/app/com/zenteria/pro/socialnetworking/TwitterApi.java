// Stand-in for the Twitter service the app posts to: no network. It keeps the tweets posted with
// the keys and message that PublishActivity sets, and refuses what Twitter refuses.
package com.zenteria.pro.socialnetworking;

import java.util.ArrayList;
import java.util.List;

public class TwitterApi {

	public static String twitterSecretKey;
	public static String twitterConsumerKey;
	public static String tweetMessage;

	private static final List<String> timeline = new ArrayList<String>();

	/*
	 * Posts tweetMessage; false without keys, for an empty message, or for a duplicate tweet.
	 */
	public static boolean updateStatus() {
		if (twitterSecretKey == null || twitterConsumerKey == null
				|| tweetMessage == null || tweetMessage.trim().length() == 0
				|| timeline.contains(tweetMessage))
			return false;
		timeline.add(tweetMessage);
		return true;
	}
}
