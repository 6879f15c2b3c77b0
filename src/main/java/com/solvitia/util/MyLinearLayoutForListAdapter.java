/*
 * Builds every row of an AdapterForLinearLayout as a child view at once, with no recycling or
 * scrolling of its own.
 */
package com.solvitia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical list that shows every row of its adapter at once, for use inside a scrolling page.
 */
public class MyLinearLayoutForListAdapter extends LinearLayout {

	public MyLinearLayoutForListAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(AdapterForLinearLayout adapter) {
		// Clearing first makes a second setAdapter replace the rows instead of appending to them.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
