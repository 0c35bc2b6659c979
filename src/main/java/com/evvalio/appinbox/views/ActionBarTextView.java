/*
 * A menu row built entirely in its constructor: black text on white, sized through Dim, with its
 * image to the left of the text. Subclasses supply onTextViewClicked, and the click listener set
 * here calls it. The tests pick menu rows by this type and by their text.
 */
package com.evvalio.appinbox.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.Utility;

/**
 * A row of the inbox menu: its image at the left of the text. A click calls onTextViewClicked.
 */
public abstract class ActionBarTextView extends TextView {

	public ActionBarTextView(Context context, String text, String imageName) {
		super(context);
		setText(text);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(22, context));
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Dim.getDp(15, context), Dim.getDp(12, context), Dim.getDp(15, context), Dim.getDp(12, context));
		// The icon is 40x40 reference pixels, scaled by Dim.getW on both sides so it stays square.
		setCompoundDrawablesWithIntrinsicBounds(Utility.getDrawableImage(imageName, context, Dim.getW(40), Dim.getW(40)), null,
				null, null);
		setCompoundDrawablePadding(Dim.getDp(15, context));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTextViewClicked();
			}
		});
	}

	public abstract void onTextViewClicked();
}
