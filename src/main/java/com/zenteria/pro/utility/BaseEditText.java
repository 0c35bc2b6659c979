/*
 * An EditText that calls back into its PageFlipperActivity when Back is released while the
 * keyboard is open. Key events are still passed on to EditText after the callback.
 */
package com.zenteria.pro.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenteria.pro.activities.PageFlipperActivity;

/**
 * The note's text field: closing the keyboard with Back gives the note its touch layer back.
 */
public class BaseEditText extends EditText {

	private PageFlipperActivity sourceActivity;

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSourceActivity(PageFlipperActivity sourceActivity) {
		this.sourceActivity = sourceActivity;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back closes the keyboard
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// setSourceActivity must have been called before the user can press Back here.
			// Checking for ACTION_UP makes this run once per press, not on both down and up.
			sourceActivity.addTransperantLayer();
		}
		// Calling super keeps the normal handling, so Back still closes the keyboard.
		return super.onKeyPreIme(keyCode, event);
	}
}
