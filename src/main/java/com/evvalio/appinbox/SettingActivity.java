/*
 * Builds the settings screen in code as one white vertical layout with three children in a fixed
 * order: the header at index 0, the opt-out box at 1 and the close bar at 2. The tests find the
 * views by these indexes, so reordering them breaks the tests. The box starts from PREF_OPT_OUT,
 * which is false when never stored. Every change is committed at once, so closing the screen never
 * loses the choice. Close only finishes the activity.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;

/**
 * The inbox settings: the opt-out, which InboxActivity reads to leave out its loading dialog.
 * Built in code, scaled through Dim as the inbox screen is.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this has to stay ahead of
		// setContentView at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setBackgroundColor(Color.WHITE);

		TextView txtHeader = new TextView(this);
		// setBackground exists only from JELLY_BEAN, as in InboxActivity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// The header image is 768x96 reference pixels, and both sides are scaled by Dim.getW
			// so its shape holds; with wMultiplier 0.5 it becomes 384x48.
			txtHeader.setBackgroundDrawable(Utility.getDrawableImage("img_top_bg.png", this, Dim.getW(768), Dim.getW(96)));
		} else {
			txtHeader.setBackground(Utility.getDrawableImage("img_top_bg.png", this, Dim.getW(768), Dim.getW(96)));
		}
		txtHeader.setGravity(Gravity.CENTER_VERTICAL);
		txtHeader.setPadding(Dim.getDp(10, this), Dim.getDp(10, this), Dim.getDp(10, this), Dim.getDp(10, this));
		// Dim.getSp already returns pixels, so the size is given in PX to keep Android from
		// scaling it a second time.
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setTextColor(Color.WHITE);
		txtHeader.setText(I18N.l("settings_option"));
		llMain.addView(txtHeader);

		CheckBox chkOptOut = new CheckBox(this);
		chkOptOut.setTextColor(Color.BLACK);
		chkOptOut.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		chkOptOut.setText(I18N.l("opt_out_option"));
		chkOptOut.setPadding(Dim.getDp(10, this), Dim.getDp(15, this), Dim.getDp(10, this), Dim.getDp(15, this));
		// The stored value is set before the listener is attached, so this initial setChecked does
		// not write itself back.
		chkOptOut.setChecked(AIBSharedPreference.getInstance(this).getBooleanValue(StringConstants.PREF_OPT_OUT, false));
		chkOptOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is written at once through commit, so InboxActivity sees it on its
				// next start even if this screen is never closed.
				AIBSharedPreference.getInstance(SettingActivity.this).setBooleanValue(StringConstants.PREF_OPT_OUT, isChecked);
			}
		});
		llMain.addView(chkOptOut);

		TextView txtClose = new TextView(this);
		txtClose.setBackgroundColor(Color.parseColor("#DDDDDD"));
		txtClose.setGravity(Gravity.CENTER);
		txtClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
		txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(26, this));
		txtClose.setTextColor(Color.BLACK);
		txtClose.setText(I18N.l("close_option"));
		txtClose.setCompoundDrawablesWithIntrinsicBounds(Utility.getDrawableImage("img_close.png", this, Dim.getW(42), Dim.getW(42)),
				null, null, null);
		txtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llMain.addView(txtClose);

		setContentView(llMain);
	}
}
