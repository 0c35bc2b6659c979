/*
 * Robolectric tests that drive AppInbox, InboxActivity and SettingActivity against a local
 * InboxServer started before each test and stopped after it. join registers the phone and waits
 * for the stored user id. add puts messages on the server, and open starts the inbox and waits
 * until its loading dialog closes. view walks child indexes from the content root: the tests read
 * (0,0) as the header text, (0,1) as the menu image, (1,0) as the WebView, (2,0) as the reply
 * panel, (2,1,0) and (2,1,2) as previous and next, and (3) as the close bar.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.views.ActionBarTextView;
import com.zenteria.host.InboxServer;
import com.zenteria.host.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppInboxTest {

	private Application app;
	private AIBSharedPreference prefs;
	private InboxServer server;
	private String userId;

	@Before
	public void setUp() {
		// Phone.prepare runs before anything else in each test, so every test starts from the same
		// device values.
		Phone.prepare();
		app = RuntimeEnvironment.getApplication();
		prefs = AIBSharedPreference.getInstance(app);
		server = InboxServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// Each round runs queued main-looper work and then sleeps 20 ms, for at most 250 rounds
		// (about five seconds). On timeout it returns quietly, so the assertion that follows
		// reports the failure.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private void join() throws InterruptedException {
		AppInbox.setDatapoint(app, "YOUR_APPINBOX_DATAPOINT_ID", null, null, null, null, null);
		// The id is written by the HTTP callback on the main looper, so waiting here is what makes
		// userId non-null.
		await(() -> prefs.getStringValue(StringConstants.PREF_USER_ID, null) != null);
		userId = prefs.getStringValue(StringConstants.PREF_USER_ID, null);
	}

	private String add(String owner, String subject, String accept) {
		// add returns the server's id for the new message. An accept value of "1" is passed as
		// true, and any other value as false.
		return server.addMessage(userId, owner, subject, "<p>About " + subject + "</p>", accept.equals("1"));
	}

	/** Opens the inbox as a notification would and waits until the fetch is answered. */
	private InboxActivity open(String messageId) throws InterruptedException {
		// The flag is set because the intent starts the inbox from the application context, as a
		// notification would.
		Intent intent = new Intent(app, InboxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (messageId != null) {
			intent.putExtra("put_ex_message_id", messageId);
		}
		InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The dialog is read right after setup, so this waits for that one to close. When no
		// dialog was shown, the loop runs until it times out.
		await(() -> loading != null && !loading.isShowing());
		return inbox;
	}

	private static View view(InboxActivity inbox, int... path) {
		// Paths start at the first child of the content frame, that is, the activity's own root
		// layout.
		View v = ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
		for (int i : path) {
			v = ((ViewGroup) v).getChildAt(i);
		}
		return v;
	}

	private static String header(InboxActivity inbox) {
		return ((TextView) view(inbox, 0, 0)).getText().toString();
	}

	private static void tap(View v) {
		// Only an ACTION_UP at 0,0 is sent, so the stepping bars must act on touch up, not on
		// click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static boolean shown(InboxActivity inbox, int... path) {
		return view(inbox, path).getVisibility() == View.VISIBLE;
	}

	/** Opens the menu through the action-bar image and lists its rows. */
	private List<ActionBarTextView> menu(InboxActivity inbox) {
		view(inbox, 0, 1).performClick();
		// The rows are read from the latest popup window the shadow application recorded, which is
		// the one just opened.
		ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		List<ActionBarTextView> items = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Children that are not ActionBarTextView are skipped, so only real menu rows are
			// returned.
			if (rows.getChildAt(i) instanceof ActionBarTextView) {
				items.add((ActionBarTextView) rows.getChildAt(i));
			}
		}
		return items;
	}

	private void choose(InboxActivity inbox, String key) {
		for (ActionBarTextView row : menu(inbox)) {
			// Rows are matched by their shown text, so a key missing from I18N matches no row and
			// nothing is clicked.
			if (row.getText().toString().equals(I18N.l(key))) {
				row.performClick();
			}
		}
	}

	private List<String> labels(InboxActivity inbox) {
		List<String> labels = new ArrayList<>();
		for (ActionBarTextView row : menu(inbox)) {
			labels.add(row.getText().toString());
		}
		return labels;
	}

	@Test
	public void setDatapointStoresTheUserIdTheServiceGivesThisDevice() throws Exception {
		join();
		// The stored id must be the one the server linked to this phone's device id and android
		// id.
		assertEquals(server.userOf(Phone.DEVICE_ID, Phone.ANDROID_ID), userId);
	}

	@Test
	public void inboxShowsTheCachedCopyAtOnceThenTheNewestMessage() throws Exception {
		join();
		add("1", "Welcome", "1");
		// The first open fills the cache with Welcome; "Sale" is added only after that, so the
		// second open has one cached and one new message.
		open(null).finish();
		String newest = add("1", "Sale", "1");
		// Only create runs here, so the watcher is attached before start and resume set the header
		// for the first time.
		ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).create();
		List<String> headers = new ArrayList<>();
		((TextView) view(controller.get(), 0, 0)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				headers.add(s.toString());
			}
		});
		controller.start().resume().visible();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		// The cached Welcome appears first, then Sale after the fetch, and the last-message id
		// moves to Sale's id.
		assertEquals(List.of("Welcome", "Sale"), headers);
		assertEquals(newest, prefs.getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null));
	}

	@Test
	public void mergeAppendsOnlyNewIdsAndKeepsTheLastId() throws Exception {
		join();
		String first = add("1", "Welcome", "1");
		String last = add("1", "Sale", "1");
		// The cached copy of the first message has the subject "Cached". The test checks that the
		// merge keeps this copy instead of replacing it with the server's.
		prefs.setStringValue(StringConstants.PREF_MESSAGES, "[{\"id\":\"" + first + "\",\"subject\":\"Cached\",\"body\":\"\"}]");
		open(null);
		JSONArray stored = new JSONArray(prefs.getStringValue(StringConstants.PREF_MESSAGES, null));
		// Two entries: the cached first message untouched at index 0 and the new last one appended
		// at index 1.
		assertEquals(2, stored.length());
		assertEquals("Cached", stored.getJSONObject(0).getString("subject"));
		assertEquals(last, stored.getJSONObject(1).getString("id"));
		assertEquals(last, prefs.getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null));
	}

	@Test
	public void messageIdOpensThatMessageAndTheBarStepsThroughTheList() throws Exception {
		join();
		add("1", "A", "1");
		String b = add("1", "B", "1");
		add("1", "C", "1");
		// Opening at B of A, B, C shows both stepping bars. Next to C hides next, and previous
		// twice to A hides previous; the close bar stays hidden while there are several messages.
		InboxActivity inbox = open(b);
		assertEquals("B", header(inbox));
		assertTrue(shown(inbox, 2, 1, 0) && shown(inbox, 2, 1, 2));
		tap(view(inbox, 2, 1, 2));
		assertEquals("C", header(inbox));
		assertTrue(shown(inbox, 2, 1, 0) && !shown(inbox, 2, 1, 2));
		tap(view(inbox, 2, 1, 0));
		tap(view(inbox, 2, 1, 0));
		assertEquals("A", header(inbox));
		assertTrue(!shown(inbox, 2, 1, 0) && shown(inbox, 2, 1, 2));
		assertFalse(shown(inbox, 3));
	}

	@Test
	public void comingBackKeepsTheMessageThatWasShown() throws Exception {
		join();
		add("1", "A", "1");
		add("1", "B", "1");
		add("1", "C", "1");
		ActivityController<InboxActivity> controller = Robolectric.buildActivity(InboxActivity.class,
				new Intent(app, InboxActivity.class)).setup();
		// The newest message, C, is shown first; the test waits for it and then steps back to B.
		await(() -> "C".equals(header(controller.get())));
		tap(view(controller.get(), 2, 1, 0));
		controller.pause().resume();
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		// After pause and resume, and the fetch that follows, the inbox still shows B, not the
		// newest message.
		assertEquals("B", header(controller.get()));
	}

	@Test
	public void shownMessagesAreMarkedReadAndTheUnreadCountBroadcast() throws Exception {
		join();
		add("1", "A", "1");
		add("1", "B", "1");
		InboxActivity inbox = open(null);
		// Two unread-count broadcasts are awaited after opening, and a third after stepping to the
		// other message.
		await(() -> shadowOf(app).getBroadcastIntents().size() == 2);
		tap(view(inbox, 2, 1, 0));
		await(() -> shadowOf(app).getBroadcastIntents().size() == 3);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(StringConstants.ACTION_UNREAD_MESSAGES, last.getAction());
		assertEquals(String.valueOf(server.unreadCount(userId)), last.getStringExtra(StringConstants.EXTRA_UNREAD_COUNT));
		// The last broadcast carries the server's own unread count, which is 0 once both messages
		// have been shown.
		assertEquals(0, server.unreadCount(userId));
	}

	@Test
	public void replyGoesToTheOwnerAndMessageIdAndTheAnswerIsToasted() throws Exception {
		join();
		add("1", "Sale", "1");
		InboxActivity inbox = open(null);
		// With a single message the close bar shows and the stepping bar is hidden.
		assertTrue(shown(inbox, 3) && !shown(inbox, 2, 1));
		choose(inbox, "reply_option");
		assertTrue(shown(inbox, 2, 0));
		((EditText) view(inbox, 2, 0, 1, 0)).setText("How long?");
		view(inbox, 2, 0, 1, 1).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		Map<String, String> reply = server.replies(userId).get(0);
		// The reply's message_id is compared with the cached entry's "message_id" field, not its
		// "id".
		String messageId = new JSONArray(prefs.getStringValue(StringConstants.PREF_MESSAGES, null)).getJSONObject(0).getString("message_id");
		assertEquals(messageId, reply.get("message_id"));
		assertEquals("1", reply.get("owner"));
		assertEquals("How long?", reply.get("body"));
		// The toast shown after sending contains the subject of the message replied to.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Sale"));
	}

	@Test
	public void menuSharesDeletesAndOpensMoreAppsSettingsAndClose() throws Exception {
		join();
		add("1", "A", "1");
		add("1", "B", "1");
		add("2", "C", "0");
		InboxActivity inbox = open(null);
		// C, added last by owner "2" with accept "0", is shown first, and its menu has no Reply
		// row.
		assertEquals(List.of(I18N.l("share_option"), I18N.l("delete_option"), I18N.l("moreapps_option"), I18N.l("settings_option"),
				I18N.l("close_option")), labels(inbox));
		choose(inbox, "share_option");
		Intent send = shadowOf(inbox).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The share text is the message body with its markup stripped, here "About C" once
		// trimmed.
		assertEquals("About C", send.getStringExtra(Intent.EXTRA_TEXT).trim());
		choose(inbox, "delete_option");
		assertEquals("B", header(inbox));
		// Deleting C shows B and leaves two cached messages. B's accept is "1", so Reply appears.
		assertEquals(2, new JSONArray(prefs.getStringValue(StringConstants.PREF_MESSAGES, null)).length());
		assertTrue(labels(inbox).contains(I18N.l("reply_option")));
		choose(inbox, "settings_option");
		assertEquals(SettingActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
		choose(inbox, "moreapps_option");
		assertTrue(shadowOf(inbox).getNextStartedActivity().getDataString().contains("device_id=" + Phone.DEVICE_ID));
		// More apps opens a page whose address carries the device id, and finishes the inbox.
		assertTrue(inbox.isFinishing());
		InboxActivity again = open(null);
		choose(again, "close_option");
		assertTrue(again.isFinishing());
	}

	@Test
	public void moreAppsOnlyOnTheFreePlan() throws Exception {
		join();
		server.setPricingPlan("Premium");
		add("2", "Ad", "1");
		List<String> labels = labels(open(null));
		assertFalse(labels.contains(I18N.l("moreapps_option")));
		// On the Premium plan More apps is left out; an owner "2" message that accepts replies
		// shows Ad feedback.
		assertTrue(labels.contains(I18N.l("ad_feedback")));
	}

	@Test
	public void emptyInboxShowsTheNoticeAndTheCloseBar() throws Exception {
		join();
		InboxActivity inbox = open(null);
		// With no messages the WebView is loaded with the no-messages notice, and only the close
		// bar is shown.
		assertTrue(shadowOf((android.webkit.WebView) view(inbox, 1, 0)).getLastLoadDataWithBaseURL().data
				.contains(I18N.l("no_messages_notice")));
		assertTrue(shown(inbox, 3));
		List<String> labels = labels(inbox);
		// Share and Delete are not offered when there is no message to act on.
		assertFalse(labels.contains(I18N.l("share_option")) || labels.contains(I18N.l("delete_option")));
	}

	@Test
	public void failuresLeaveTheInboxAsItIs() throws Exception {
		Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup();
		// Without a stored user id the inbox only toasts inbox_unavailable and shows no loading
		// dialog.
		assertEquals(I18N.l("inbox_unavailable"), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		prefs.setStringValue(StringConstants.PREF_USER_ID, "unknown-user");
		server.addMessage("unknown-user", "1", "Lost", "", true);
		InboxActivity inbox = open(null);
		assertNull(prefs.getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null));
		// An id the service does not know leaves no last-message id and an empty header, even
		// though the server holds a message for it.
		assertEquals("", header(inbox));
	}

	@Test
	public void optOutInSettingsHidesTheLoadingDialog() throws Exception {
		join();
		InboxActivity inbox = open(null);
		choose(inbox, "settings_option");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		((CheckBox) screen.getChildAt(1)).performClick();
		screen.getChildAt(2).performClick();
		assertTrue(settings.isFinishing());
		int dialogs = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup();
		// The count of shown dialogs is unchanged, so the new inbox showed no loading dialog once
		// opted out.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
