/*
 * Stand-in for the mColorPicker library's ColorPickerView: a hue strip across the view's width with
 * a border; a touch picks the fully saturated colour under the finger and hands it to the listener,
 * as it does the colour set in code; a marker shows the hue of that colour.
 */
package com.zenteria.pro.mColorPicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final Paint huePaint = new Paint();
	private final Paint linePaint = new Paint();
	private OnColorChangedListener listener;
	private int color = Color.WHITE;
	private int borderColor = Color.GRAY;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Here setting the colour in code also calls the listener; in mColorPicker, setColor(int) sets
	 * the colour without calling the listener back.
	 */
	public void setColor(int color) {
		pick(color);
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	private float hueAt(float x) {
		return 360f * Math.max(0, Math.min(x, getWidth() - 1)) / getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60 % 360, 1f, 1f });
		}
		huePaint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		float x = hsv[0] * getWidth() / 360f;
		linePaint.setColor(Color.WHITE);
		canvas.drawLine(x, 0, x, getHeight(), linePaint);
		linePaint.setColor(borderColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() == 0) {
			return false;
		}
		pick(Color.HSVToColor(new float[] { hueAt(event.getX()), 1f, 1f }));
		return true;
	}

	private void pick(int color) {
		this.color = color;
		invalidate();
		if (listener != null) {
			listener.onColorChanged(color);
		}
	}
}
