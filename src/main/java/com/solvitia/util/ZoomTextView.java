/*
 * Attaches itself to the TextView in the constructor. When a second finger lands, it records the
 * starting spread and text size, and each later move rescales from those two values. Only pointers
 * 0 and 1 are measured.
 */
package com.solvitia.util;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets two fingers zoom a TextView's text: spreading them enlarges it, pinching shrinks it. The
 * scale says how strongly the change of the fingers' distance acts on the size.
 */
public class ZoomTextView implements View.OnTouchListener {
	private TextView textView;
	private float scale;
	private float startDistance;
	private float startSize;

	public ZoomTextView(TextView textView, float scale) {
		this.textView = textView;
		this.scale = scale;
		textView.setOnTouchListener(this);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// One-finger events return false, so the view's own touch handling still runs.
		if (event.getPointerCount() < 2) {
			return false;
		}
		float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			startDistance = distance;
			startSize = textView.getTextSize();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDistance > 0) {
			// E.g. start at 20px with a 100px spread, spread now 150px, scale 0.5: 20 × (1 + 0.5 ×
			// 0.5) = 25px. getTextSize is in pixels, hence COMPLEX_UNIT_PX, and the size never
			// drops below 8px.
			float size = startSize * (1 + (distance / startDistance - 1) * scale);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, 8));
		}
		return true;
	}
}
