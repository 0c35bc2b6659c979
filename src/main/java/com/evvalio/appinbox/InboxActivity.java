/*
 * Shows an in-app message inbox one message at a time, with every view built in code. Messages are
 * cached as a JSON array string in shared preferences. onResume shows the cached copy at once,
 * then posts get_messages, merges the new items into the cache and redraws. The fields messages
 * and currentIndex hold the parsed cache and the shown position. Navigation, delete and read
 * marking all pass through loadMessageAtIdex, which writes the array back to preferences. The
 * header icon opens a popup menu whose items depend on the current message and the account plan.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import org.apache.commons.lang3.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.views.ActionBarTextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends Activity {

	private WebView webContent;
	private LinearLayout llBottom;
	private LinearLayout llBottomClose;
	/**
	 * Bottom-aligned overlay inside the content area holding the attribution text;
	 * loadMessageAtIdex makes it visible only when isFreeAccount is true.
	 */
	private RelativeLayout llMessage;
	private LinearLayout llReplyParent;
	private LinearLayout llPreviousNextParent;
	private LinearLayout llNext;
	private LinearLayout llPrivious;
	private TextView txtHeader;
	private TextView txtHorizontalLine;
	private EditText edtReplyMessage;
	private LinearLayout llReplyMessage;
	private TextView txtMessage;
	/**
	 * Replaced on every displayPopWindow call; each menu item handler dismisses the instance that
	 * was current when it was clicked.
	 */
	private PopupWindow popupWindow;
	/**
	 * Parsed copy of the cached message array, rebuilt from preferences by loadMessageInWebView
	 * and replaced by deleteMessageAtIdex; it stays null until the first of those runs.
	 */
	JSONArray messages = null;
	private ImageView imgReplySend;

	/**
	 * Position in messages that is on screen; -1 means nothing chosen yet, and it stays -1 after
	 * loading when the cache is empty.
	 */
	int currentIndex = -1;
	
	/**
	 * Set only by a successful get_messages response, so the first draw of a fresh activity treats
	 * the account as not free.
	 */
	private boolean isFreeAccount = false;

	/***
	 * Saves the current message index
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putInt("current_index", currentIndex);
	}

	/***
	 * Initiated on the first pass when the activity is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity receives a bundle; the restored position survives into
		// onResume, which keeps it when no message id is passed.
		if (savedInstanceState != null) {
			// Restores global values
			currentIndex = savedInstanceState.getInt("current_index");
		}

		// Getting screen dimension to determine the screen density and orientation.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float w, h;
		// In landscape both sizes take the shorter side, so scaling follows a square area; a
		// 1280x720 landscape screen gives w = h = 720, while 720x1280 portrait gives w = 720 and h
		// = 1280.
		if(displaymetrics.heightPixels < displaymetrics.widthPixels) {
			w = h = displaymetrics.heightPixels;
			Dim.isLandscape = true;
		}
		else {
			w = displaymetrics.widthPixels;
			h = displaymetrics.heightPixels;
			Dim.isLandscape = false;
		}
		
		// Ratios of the screen to the reference sizes, stored statically in Dim before setupUI
		// runs, because setupUI requests its sizes through Dim.
		Dim.hMultiplier = h/Dim.hReference;
		Dim.wMultiplier = w/Dim.wReference;
		setupUI();
		// The transparent window background lets whatever is behind the activity show around the
		// content.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the following onResume read the new message id instead
		// of the one from the original launch.
		setIntent(intent);
	}

	/***
	 * Loads the messages, starting at the requested or current one
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The extra stays on the intent, so each resume, such as returning from settings, selects
		// that message again.
		if (this.getIntent().hasExtra("put_ex_message_id")) {
			String msgId = this.getIntent().getStringExtra("put_ex_message_id");
			loadMessages(msgId);
		} else {
			// No message id: currentIndex is left as it is, so the restored position is shown.
			loadMessages(null);
		}
	}

	private void loadMessages(final String msgId) {

		RequestParams params = new RequestParams();
		String userId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null);

		// Without a stored user id only a toast is shown; no request is made and the cache is not
		// loaded.
		if (userId == null) {
			Toast.makeText(this, I18N.l("inbox_unavailable"), Toast.LENGTH_LONG).show();
		} else {
			String last_message_id = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);

			params.put("user_id", userId);
			// The last seen id is sent only after one has been stored, so the very first request
			// carries only the user id.
			if (last_message_id != null) {
				params.put("last_message_id", last_message_id);
			}
			// Cached messages are drawn right away so the screen is filled before the network
			// reply arrives.
			loadMessageInWebView(msgId);

			boolean isOptout = AIBSharedPreference.getInstance(this).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
			// The dialog is created even for opted-out users so both response handlers can hide
			// and dismiss it without checks.
			final ProgressDialog mDialog = new ProgressDialog(this);
			if (isOptout == false) {
				mDialog.setMessage("Loading...");
				mDialog.setCancelable(false);
				mDialog.show();
			}

			AppInBoxWS.post(this, "get_messages", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					try {
						JSONObject res = new JSONObject(content);
						// BooleanUtils.toBoolean(int) gives true for any non-zero value; a missing
						// success key throws JSONException and skips straight to dismissing the
						// dialog.
						boolean isSuccess = BooleanUtils.toBoolean(res.getInt("success"));

						if (isSuccess) {
							String sMessages = AIBSharedPreference.getInstance(InboxActivity.this)
									.getStringValue(StringConstants.PREF_MESSAGES, "[]");
							// New items are appended to the cached array. With cached ids [a, b]
							// and response ids [b, c], the cache becomes [a, b, c] and lastID
							// becomes c.
							JSONArray messages = new JSONArray(sMessages);
							JSONArray responseMessages = res.getJSONArray("messages");
							
							String lastID = AIBSharedPreference.getInstance(InboxActivity.this)
									.getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);
							for (int i = 0; i < responseMessages.length(); i++) {
								JSONObject message = responseMessages.getJSONObject(i);

								// An item is appended only when Utility.hasMessage reports false
								// for its id. lastID still advances for every response item,
								// including ones already cached.
								if (!Utility.hasMessage(messages, message.getString("id"))) {
									messages.put(message);
								}

								lastID = message.getString("id");
							}
							
							if(res.has("unread_count")){
								Utility.sendMessageUnreadBroadcast(res.getString("unread_count"), InboxActivity.this);
							}
							
							// Reset before the check, so a later response without the "Free" plan
							// turns the free-account views off again; the match is exact and
							// case-sensitive.
							isFreeAccount = false;
							if(res.has("pricing_plan") && res.getString("pricing_plan").equals("Free")){
								isFreeAccount = true;
							}

							// Both values are stored before the redraw because
							// loadMessageInWebView reads the array from preferences, not from this
							// response.
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
								StringConstants.PREF_LAST_MESSAGE_ID, lastID);
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(
								StringConstants.PREF_MESSAGES, messages.toString());
							
							// A requested id wins; otherwise the last received message is shown.
							// With an empty response, passing null keeps the current position.
							if (msgId != null) {
								loadMessageInWebView(msgId);
							} else if (responseMessages.length() > 0) {
								loadMessageInWebView(lastID);
							} else {
								loadMessageInWebView(msgId);
							}
						}
						
					} catch (JSONException ex) {

					}
					// Runs in its own try after the JSON handling, so the dialog closes even when
					// the response could not be parsed; exceptions here are swallowed.
					try {
						mDialog.hide();
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Guarded as in onSuccess: the screen may have closed meanwhile.
					try {
						mDialog.hide();
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Reloads messages from the cache and picks the index to show, then delegates drawing to
	 * loadMessageAtIdex.
	 */
	private void loadMessageInWebView(String msgId) {
		try {
			String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_MESSAGES,
					"[]");
			messages = new JSONArray(sMessages);
			if (msgId != null) {
				for (int i = 0; i < messages.length(); i++) {
					// Matches only when the stored id is a JSON string equal to msgId; the first
					// match wins, and on no match currentIndex keeps its previous value.
					if (msgId.equals(((JSONObject) messages.get(i)).get("id"))) {
						currentIndex = i;
						break;
					}
				}
			}
			// With no chosen index the last array entry, the most recently appended, is shown; an
			// empty array yields -1, which draws the no-messages notice.
			if (currentIndex == -1) {
				currentIndex = messages.length() - 1;
			}
			loadMessageAtIdex(currentIndex);
		} catch (JSONException e) {

		}
	}

	/**
	 * The parameter shadows the field; the field is updated first so touch handlers and the menu
	 * see the new position.
	 */
	private void loadMessageAtIdex(int currentIndex) {

		this.currentIndex = currentIndex;
		try {
			// Default body used when the index is negative, centred in a table cell whose width
			// comes from Dim.getW(765).
			String body = "<h1 style='text-align: center;vertical-align: middle;display: table-cell;width: "
					+ Dim.getW(765) + "px;'>" + I18N.l("no_messages_notice") + "</h1>";
			String subject = "";

			if(isFreeAccount){
				llMessage.setVisibility(View.VISIBLE);
			}
			else{
				llMessage.setVisibility(View.INVISIBLE);
			}
			
			if (currentIndex >= 0) {
				JSONObject message = ((JSONObject) messages.get(currentIndex));
				body = message.getString("body");
				subject = message.getString("subject");

				// Index 0 shows only Next, the last index shows only Previous, and any index
				// between shows both. Because hidden buttons receive no touches, navigation stays
				// within the array.
				llPrivious.setVisibility(View.INVISIBLE);
				llNext.setVisibility(View.INVISIBLE);
				if (currentIndex == 0) {
					llNext.setVisibility(View.VISIBLE);
				} else if (currentIndex == messages.length() - 1) {
					llPrivious.setVisibility(View.VISIBLE);
				} else {
					llNext.setVisibility(View.VISIBLE);
					llPrivious.setVisibility(View.VISIBLE);
				}

				// With exactly one message the navigation bar is replaced by the close bar. The
				// same happens in the else branch when no message exists.
				if (currentIndex == 0 && messages.length() == 1) {
					llBottomClose.setVisibility(View.VISIBLE);
					llPreviousNextParent.setVisibility(View.GONE);
				} else {
					llBottomClose.setVisibility(View.GONE);
					llPreviousNextParent.setVisibility(View.VISIBLE);
				}
				
				// A message without an is_read key is reported once to the server and flagged
				// locally; the write at the end of this method persists the flag, so later visits
				// skip the request.
				if (!message.has("is_read")) {
					final String msgId = message.getString("id");
					markMessageAsRead(msgId);
					message.put("is_read", true);
				}
			} else {
				llBottomClose.setVisibility(View.VISIBLE);
				llPreviousNextParent.setVisibility(View.GONE);
			}

			// JavaScript is turned off before the message HTML is loaded. The body is passed as a
			// string with a null base URL.
			webContent.getSettings().setJavaScriptEnabled(false);
			webContent.loadDataWithBaseURL(null, body, StringConstants.MIME_TEXT_HTML, StringConstants.ENC_UTF_8, null);
			txtHeader.setText(subject);
		} catch (JSONException e) {

		}

		// Runs outside the try, so the array is written back even after a JSON error, keeping read
		// flags and any deletion in preferences.
		AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
	}

	/**
	 * Removes the entry, stores the shorter array and shows a neighbour. With 3 messages, deleting
	 * index 2 leaves 2 and shows index 1; deleting the only message loads index -1 and the
	 * no-messages notice.
	 */
	private void deleteMessageAtIdex(int currentIndex) {
		messages = Utility.removeFromJSONArray(currentIndex, messages);
		AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
		if (currentIndex >= messages.length()) {
			loadMessageAtIdex(currentIndex - 1);
		} else {
			loadMessageAtIdex(currentIndex);
		}
	}

	/**
	 * Returns null when no entry exists at that index, for example -1, because JSONArray.get
	 * throws JSONException for an out-of-range index.
	 */
	private JSONObject getMessageAtIndex(int currentIndex) {
		JSONObject message = null;
		try {
			message = ((JSONObject) messages.get(currentIndex));
		} catch (JSONException e) {
		}
		return message;
	}

	/**
	 * Reports a read message without waiting for the result; a failure is ignored, and the local
	 * is_read flag is already set by the caller.
	 */
	private void markMessageAsRead(String msgId) {
		String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_USER_ID,
				null);
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("message_id", msgId);

		AppInBoxWS.post(InboxActivity.this, "markasread", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				try {
					JSONObject json = new JSONObject(content);
					// The unread count from the reply is broadcast through Utility so other parts
					// of the app can update their display.
					if (json.has("unread_count")) {
						Utility.sendMessageUnreadBroadcast(json.getString("unread_count"), InboxActivity.this);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

			}
		});
	}

	/**
	 * Builds the whole view tree in code: a header row, a content area of fixed height, a bottom
	 * block with the reply and navigation bars, and a close bar. requestWindowFeature must run
	 * before setContentView at the end of this method. Only the views stored in fields are changed
	 * afterwards.
	 */
	private void setupUI() {
		// Hide the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout llMain = new LinearLayout(InboxActivity.this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llMainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llMain.setLayoutParams(llMainParam);

		LinearLayout llHeader = new LinearLayout(InboxActivity.this);
		llHeader.setPadding(Dim.getDp(10, this), Dim.getDp(0, this), Dim.getDp(10, this), Dim.getDp(0, this));
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
		// setBackgroundDrawable with the same drawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			llHeader.setBackgroundDrawable(Utility.getDrawableImage("img_top_bg.png", InboxActivity.this, Dim.getW(768),
					Dim.getW(96)));
		} else {
			llHeader.setBackground(Utility.getDrawableImage("img_top_bg.png", InboxActivity.this, Dim.getW(768), Dim.getW(96)));
		}
		llHeader.setOrientation(LinearLayout.HORIZONTAL);
		llHeader.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams llHeaderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llHeader.setLayoutParams(llHeaderParam);

		txtHeader = new TextView(InboxActivity.this);
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setSingleLine();
		txtHeader.setTextColor(Color.WHITE);
		txtHeader.setText("");
		txtHeader.setEllipsize(TextUtils.TruncateAt.END);
		// A weight of 1 lets the subject take the remaining width and end in an ellipsis, keeping
		// the menu icon at the right edge.
		LinearLayout.LayoutParams txtHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		txtHeader.setLayoutParams(txtHeaderParams);

		ImageView imgActionBarIcon = new ImageView(this);
		imgActionBarIcon.setImageDrawable(Utility.getDrawableImage("img_actionbar.png", this, Dim.getW(40), Dim.getW(40)));
		LinearLayout.LayoutParams imgActionBarIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgActionBarIcon.setPadding(Dim.getDp(10, this), 0, Dim.getDp(10, this), 0);
		imgActionBarIcon.setLayoutParams(imgActionBarIconParams);
		// The menu is rebuilt on every tap so its items reflect the current message and plan.
		imgActionBarIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayPopWindow(v);
			}
		});

		llHeader.addView(txtHeader);
		llHeader.addView(imgActionBarIcon);

		RelativeLayout rlContentView = new RelativeLayout(InboxActivity.this);
		rlContentView.setBackgroundColor(Color.WHITE);
		rlContentView.setGravity(Gravity.BOTTOM);

		// The content height is fixed through Dim.getH(600) rather than filling the screen, so the
		// bottom bars sit directly below it.
		RelativeLayout.LayoutParams llContentViewParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Dim.getH(600));
		rlContentView.setLayoutParams(llContentViewParam);

		webContent = new WebView(InboxActivity.this);
		LinearLayout.LayoutParams webContentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webContent.setLayoutParams(webContentParam);
		rlContentView.addView(webContent);

		llBottom = new LinearLayout(InboxActivity.this);
		llBottom.setOrientation(LinearLayout.VERTICAL);
		llBottom.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams llBottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottom.setLayoutParams(llBottomParam);

		llReplyParent = new LinearLayout(InboxActivity.this); /*Reply area*/
		// The reply area starts hidden. The reply menu item shows it, and navigation, delete and
		// sending a reply hide it again.
		llReplyParent.setVisibility(View.GONE);
		llReplyParent.setOrientation(LinearLayout.VERTICAL);
		llReplyParent.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LinearLayout.LayoutParams llReplyParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llReplyParent.setLayoutParams(llReplyParam);

		txtHorizontalLine = new TextView(InboxActivity.this);
		LinearLayout.LayoutParams txtHorizontalLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Dim.getDp(2, this));
		txtHorizontalLine.setLayoutParams(txtHorizontalLineParam);
		txtHorizontalLine.setBackgroundColor(Color.parseColor("#33b5e5"));

		llReplyMessage = new LinearLayout(InboxActivity.this);
		LinearLayout.LayoutParams llReplyMessageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llReplyMessage.setLayoutParams(llReplyMessageParam);
		llReplyMessage.setGravity(Gravity.CENTER_VERTICAL);
		llReplyMessage.setPadding(0, Dim.getDp(7, this), 0, Dim.getDp(5, this));
		llReplyMessage.setOrientation(LinearLayout.HORIZONTAL);

		edtReplyMessage = new EditText(InboxActivity.this);
		LinearLayout.LayoutParams edtReplyMessageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		edtReplyMessageParam.setMargins(Dim.getDp(5, this), 0, 0, 0);
		edtReplyMessage.setLayoutParams(edtReplyMessageParam);
		edtReplyMessage.setHint("Type message");

		imgReplySend = new ImageView(InboxActivity.this);
		LinearLayout.LayoutParams btnReplySendParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		btnReplySendParam.setMargins(Dim.getDp(18, this), 0, Dim.getDp(10, this), 0);
		imgReplySend.setLayoutParams(btnReplySendParam);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			imgReplySend.setBackgroundDrawable(Utility.getDrawableImage("img_reply_send_btn.png", InboxActivity.this,
					Dim.getW(60), Dim.getW(60)));
		} else {
			imgReplySend.setBackground(Utility.getDrawableImage("img_reply_send_btn.png", InboxActivity.this, Dim.getW(60),
					Dim.getW(60)));
		}

		// Sends the typed text as a reply to the message shown at click time, then closes the
		// reply area without waiting for the server.
		imgReplySend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(
					StringConstants.PREF_USER_ID, null);
				JSONObject message = getMessageAtIndex(currentIndex);

				RequestParams params = new RequestParams();
				params.put("user_id", userId);
				// owner and message_id are copied from the cached message only when present;
				// user_id and body are always sent.
				if (message.has("owner")) {
					try {
						params.put("owner", message.getString("owner"));
					} catch (JSONException e1) {
					}
				}
				if (message.has("message_id")) {
					try {
						params.put("message_id", message.getString("message_id"));
					} catch (JSONException e1) {
					}
				}
				// Appending an empty string turns the Editable into a String for the request.
				params.put("body", edtReplyMessage.getText() + "");

				AppInBoxWS.post(InboxActivity.this, "reply_message", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						try {
							JSONObject res = new JSONObject(content);
							boolean isSuccess = BooleanUtils.toBoolean(res.getInt("success"));

							if (isSuccess) {
								// Only a successful reply shows the server-supplied message as a
								// toast; a failed request gives no feedback here.
								String message = res.getString("message");
								Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				// The keyboard is hidden right after posting, while the request is still in
				// progress.
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(edtReplyMessage.getWindowToken(), 0);
				llReplyParent.setVisibility(View.GONE);
			}
		});

		llReplyMessage.addView(edtReplyMessage); /*Edittext for reply the message*/
		llReplyMessage.addView(imgReplySend); /*Button for the reply the message*/

		llReplyParent.addView(txtHorizontalLine);
		llReplyParent.addView(llReplyMessage);

		// Aligned to the bottom of the content RelativeLayout so it overlays the lower edge of the
		// WebView.
		llMessage = new RelativeLayout(InboxActivity.this);
		RelativeLayout.LayoutParams llMessageParentParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llMessageParentParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		llMessage.setLayoutParams(llMessageParentParam);
		llMessage.setGravity(Gravity.RIGHT);
		llMessage.setPadding(0, 0, Dim.getDp(5, this), Dim.getDp(5, this));
		llMessage.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout.LayoutParams txtMessageParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtMessage = new TextView(InboxActivity.this);
		txtMessage.setLayoutParams(txtMessageParentParam);
		// The colour carries an alpha of 0x99, so the message shows faintly through the label.
		txtMessage.setBackgroundColor(Color.parseColor("#99ffffff"));
		txtMessage.setGravity(Gravity.LEFT);
		txtMessage.setPadding(Dim.getSp(0, this), Dim.getSp(10, this), Dim.getSp(30, this), Dim.getSp(10, this));
		txtMessage.setText(I18N.l("inbox_by"));
		
		txtMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, Utility.getDrawableImage("img_logo_without_eb.png",
				InboxActivity.this, Dim.getW(160), Dim.getW(32)));
		txtMessage.setCompoundDrawablePadding(Dim.getDp(5, this));
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(32, this));
		txtMessage.setTextColor(Color.BLACK);

		// Tapping the attribution opens a browser page with this app's package name as the ref
		// parameter.
		txtMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = "http://inbox-vendor.example?ref=" + getApplicationContext().getPackageName();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(browserIntent);

			}
		});

		llMessage.addView(txtMessage);
		rlContentView.addView(llMessage);

		llPreviousNextParent = new LinearLayout(InboxActivity.this); /*Previous and Next Button Area*/
		llPreviousNextParent.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llPreviousNextParent.setGravity(Gravity.CENTER_VERTICAL);
		llPreviousNextParent.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llPreviousNextParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llPreviousNextParent.setLayoutParams(llPreviousNextParentParam);

		llPrivious = new LinearLayout(InboxActivity.this);
		llPrivious.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llPrivious.setGravity(Gravity.CENTER);
		llPrivious.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llPriviousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llPrivious.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
		llPrivious.setLayoutParams(llPriviousParam);

		ImageView imgPrivous = new ImageView(InboxActivity.this);
		imgPrivous.setImageDrawable(Utility.getDrawableImage("img_previous.png", InboxActivity.this, Dim.getW(25), Dim.getW(42)));
		LinearLayout.LayoutParams imgPrivousParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgPrivous.setLayoutParams(imgPrivousParams);

		TextView txtPrivous = new TextView(InboxActivity.this);
		txtPrivous.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtPrivous.setTypeface(null, Typeface.BOLD);
		txtPrivous.setTextColor(Color.BLACK);
		txtPrivous.setText(I18N.l("previous_button"));
		LinearLayout.LayoutParams txtPrivousParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtPrivousParam.setMargins(Dim.getDp(30, this), 0, 0, 0);
		txtPrivous.setLayoutParams(txtPrivousParam);

		llPrivious.addView(imgPrivous);
		llPrivious.addView(txtPrivous);

		llNext = new LinearLayout(InboxActivity.this);
		llNext.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llNext.setGravity(Gravity.CENTER);
		llNext.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llNext.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
		llNext.setLayoutParams(llNextParam);

		TextView txtNext = new TextView(InboxActivity.this);
		txtNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtNext.setTypeface(null, Typeface.BOLD);
		txtNext.setTextColor(Color.BLACK);
		txtNext.setText(I18N.l("next_button"));
		LinearLayout.LayoutParams txtNextParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtNextParam.setMargins(0, 0, Dim.getDp(30, this), 0);
		txtNext.setLayoutParams(txtNextParam);

		ImageView imgNext = new ImageView(InboxActivity.this);
		imgNext.setImageDrawable(Utility.getDrawableImage("img_next.png", InboxActivity.this, Dim.getW(25), Dim.getW(42)));
		LinearLayout.LayoutParams imgNextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgNext.setLayoutParams(imgNextParams);

		llNext.addView(txtNext);
		llNext.addView(imgNext);

		// Returning true consumes ACTION_DOWN, which is needed to receive the matching ACTION_UP.
		// DOWN highlights the bar, and UP restores it and moves one message forward.
		llNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llNext.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llNext.setBackgroundColor(Color.parseColor("#DDDDDD"));
						loadMessageAtIdex(currentIndex + 1);
						llReplyParent.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});

		// Mirrors the Next handler, moving one message back; the bar is visible only when
		// currentIndex is above 0.
		llPrivious.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llPrivious.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llPrivious.setBackgroundColor(Color.parseColor("#DDDDDD"));
						loadMessageAtIdex(currentIndex - 1);
						llReplyParent.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});

		ImageView imgDeviderNP = new ImageView(InboxActivity.this);
		imgDeviderNP.setImageDrawable(Utility.getDrawableImage("img_devider.png", InboxActivity.this, Dim.getW(2), Dim.getW(55)));
		LinearLayout.LayoutParams imgDeviderParamsNP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDeviderNP.setLayoutParams(imgDeviderParamsNP);

		llPreviousNextParent.addView(llPrivious);
		llPreviousNextParent.addView(imgDeviderNP);
		llPreviousNextParent.addView(llNext);

		llBottom.addView(llReplyParent); /*Add the Reply Area*/
		llBottom.addView(llPreviousNextParent); /*Add the Left and Right Previous Next Button Area*/

		// Shown instead of the navigation bar when there are no messages or exactly one.
		llBottomClose = new LinearLayout(InboxActivity.this); /*Close bar, shown when there is at most one message*/
		llBottomClose.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llBottomClose.setGravity(Gravity.CENTER_VERTICAL);
		llBottomClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBottomCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llBottomClose.setLayoutParams(llBottomCloseParam);

		// An empty weighted half that keeps the close button in the right half, where Next would
		// sit.
		LinearLayout llBlank = new LinearLayout(InboxActivity.this);
		llBlank.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llBlank.setGravity(Gravity.CENTER);
		llBlank.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llBlankParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llBlank.setLayoutParams(llBlankParam);

		ImageView imgDevider = new ImageView(InboxActivity.this);
		imgDevider.setImageDrawable(Utility.getDrawableImage("img_devider.png", InboxActivity.this, Dim.getW(2), Dim.getW(55)));
		LinearLayout.LayoutParams imgDeviderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgDevider.setLayoutParams(imgDeviderParams);

		final LinearLayout llClose = new LinearLayout(InboxActivity.this);
		llClose.setBackgroundColor(Color.parseColor("#DDDDDD"));
		llClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
		llClose.setGravity(Gravity.CENTER);
		llClose.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		llClose.setLayoutParams(llCloseParam);

		ImageView imgClose = new ImageView(InboxActivity.this);
		imgClose.setImageDrawable(Utility.getDrawableImage("img_close.png", InboxActivity.this, Dim.getW(42), Dim.getW(42)));
		LinearLayout.LayoutParams imgCloseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgClose.setLayoutParams(imgCloseParams);

		TextView txtClose = new TextView(InboxActivity.this);
		txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtClose.setTypeface(null, Typeface.BOLD);
		txtClose.setTextColor(Color.BLACK);
		txtClose.setText(I18N.l("close_option"));
		LinearLayout.LayoutParams txtCloseParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		txtCloseParam.setMargins(Dim.getW(26), 0, 0, 0);
		txtClose.setLayoutParams(txtCloseParam);

		llClose.addView(imgClose);
		llClose.addView(txtClose);

		// Uses the same press highlight as the navigation bars; releasing closes the activity.
		llClose.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llClose.setBackgroundColor(Color.parseColor("#77c5dd"));
						break;

					case MotionEvent.ACTION_UP:
						llClose.setBackgroundColor(Color.parseColor("#DDDDDD"));
						finish();
						break;
				}
				return true;
			}
		});

		llBottomClose.addView(llBlank);
		llBottomClose.addView(imgDevider);
		llBottomClose.addView(llClose);

		// The order of addView sets the vertical order. llBottom and llBottomClose are both added,
		// and loadMessageAtIdex decides which bar is visible.
		llMain.addView(llHeader);
		llMain.addView(rlContentView);
		llMain.addView(llBottom);
		llMain.addView(llBottomClose);

		setContentView(llMain);

	}

	/**
	 * Builds a fresh vertical menu and shows it as a dropdown below the header icon. Reply and
	 * share need a current message, and delete needs a valid index. More apps needs a free
	 * account, while settings and close are always present.
	 */
	private void displayPopWindow(View v) {
		LinearLayout mLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(mParams);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(Dim.getW(600), LinearLayout.LayoutParams.WRAP_CONTENT);
		// Dividers are fixed 2-pixel lines, while item widths come from Dim.getW(600).
		LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(Dim.getW(600), 2);
		// Null when no message exists at the current index, in which case the reply and share
		// items are left out.
		final JSONObject message = getMessageAtIndex(currentIndex);

		if (message != null) {
			
			String replyText = I18N.l("reply_option");
			String replyImage = "img_reply.png";
			
			try {
				// An owner of "2" swaps the reply label and icon. A missing owner key throws, and
				// the default reply label is kept.
				if(message.getString("owner").equals("2")){
					replyText = I18N.l("ad_feedback");
					replyImage = "img_ad_feedback.png";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// 1. Reply / ad feedback option
			ActionBarTextView txtReply = new ActionBarTextView(InboxActivity.this, replyText, replyImage) {
				@Override
				public void onTextViewClicked() {
					edtReplyMessage.setText("");
					llReplyParent.setVisibility(View.VISIBLE);
					popupWindow.dismiss();
				}
			};
			try {
				// The reply item is added only when accept_response is the string "1"; the divider
				// below is added either way.
				if (message.getString("accept_response").equals("1")) {
					mLinearLayout.addView(txtReply, textParams);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			TextView txtDevider = new TextView(InboxActivity.this);
			txtDevider.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider, deviderParams);

			// 2. share
			ActionBarTextView txtShare = new ActionBarTextView(InboxActivity.this, I18N.l("share_option"), "img_share.png") {
				@Override
				public void onTextViewClicked() {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					String shareMsg = "";
					try {
						// Html.fromHtml removes the markup so the shared text is plain; if the
						// body is missing, an empty string is shared.
						shareMsg = message.getString("body");
						shareMsg = Html.fromHtml(shareMsg).toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, "Sharing Message..."));
					popupWindow.dismiss();
				}
			};
			mLinearLayout.addView(txtShare, textParams);

			TextView txtDevider2 = new TextView(InboxActivity.this);
			txtDevider2.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider2, deviderParams);
		}

		// Delete appears only for a valid position. Opening the menu in that state also hides any
		// open reply area.
		if (currentIndex >= 0) {
			// 3. Delete option
			ActionBarTextView txtDelete = new ActionBarTextView(InboxActivity.this, I18N.l("delete_option"), "img_delete.png") {
				@Override
				public void onTextViewClicked() {
					// Reads the field when clicked, which is the position still shown because the
					// popup is dismissed right after.
					deleteMessageAtIdex(currentIndex);
					Toast.makeText(InboxActivity.this, I18N.l("delete_toast"),200).show();
					popupWindow.dismiss();
				}
			};
			mLinearLayout.addView(txtDelete, textParams);
			
			TextView txtDevider3 = new TextView(InboxActivity.this);
			txtDevider3.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider3, deviderParams);
			llReplyParent.setVisibility(View.GONE);
		}
		
		// Offered only while the last successful response reported a "Free" pricing plan.
		if(isFreeAccount){
			// 4. More Apps option
			ActionBarTextView txtMoreApps = new ActionBarTextView(InboxActivity.this, I18N.l("moreapps_option"), "img_moreapps.png") {
				@Override
				public void onTextViewClicked() {
					DeviceInfo deviceInfo = new DeviceInfo(InboxActivity.this);
					
					// Query built from DeviceInfo values; only the carrier is URL-encoded, and the
					// other values are inserted as they are.
					String url = "http://apps-catalog.example/PUBLISHER_ID?device_id="
					        + deviceInfo.getDeviceID()
					        + "&androidId="
					        + deviceInfo.getDeviceAndroidID()
					        + "&car="
					        + Uri.encode(deviceInfo.getCarrier())
					        + "&os_ver="
					        + deviceInfo.getDeviceOSVersion()
					        + "&source=more_apps_option&package_name="
					        + getApplicationContext().getPackageName();
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(browserIntent);
					popupWindow.dismiss();
					// The inbox closes after the browser is launched, so going back does not
					// return to it.
					finish();
				}
			};
			mLinearLayout.addView(txtMoreApps, textParams);
			
			TextView txtDevider3 = new TextView(InboxActivity.this);
			txtDevider3.setBackgroundColor(Color.parseColor("#d7d7d7"));
			mLinearLayout.addView(txtDevider3, deviderParams);
		}
		
		// 5. Settings option
		ActionBarTextView txtSetting = new ActionBarTextView(InboxActivity.this, I18N.l("settings_option"), "img_settings.png") {
			@Override
			public void onTextViewClicked() {
				popupWindow.dismiss();
				// Settings opens on top of the inbox; on return, onResume reloads messages with
				// the same intent extras.
				Intent setting = new Intent(InboxActivity.this, SettingActivity.class);
				startActivity(setting);
			}
		};
		mLinearLayout.addView(txtSetting, textParams);

		TextView txtDevider4 = new TextView(InboxActivity.this);
		txtDevider4.setBackgroundColor(Color.parseColor("#d7d7d7"));
		mLinearLayout.addView(txtDevider4, deviderParams);
		
		// 6. Close option
		ActionBarTextView txtClose = new ActionBarTextView(InboxActivity.this, I18N.l("close_option"), "img_close_menu.png") {
			@Override
			public void onTextViewClicked() {
				popupWindow.dismiss();
				finish();
			}
		};
		mLinearLayout.addView(txtClose, textParams);

		// A focusable popup with a transparent background drawable closes when the user touches
		// outside it.
		popupWindow = new PopupWindow(mLinearLayout, Dim.getW(424), Dim.getW(700), true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup is placed below the icon, shifted by Dim.getW(327) horizontally and
		// Dim.getH(37) vertically.
		popupWindow.showAsDropDown(v, Dim.getW(327), Dim.getH(37));
	}
}
