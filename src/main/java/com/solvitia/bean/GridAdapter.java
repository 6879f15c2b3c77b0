/*
 * Feeds the main screen's GridView with five cells. Each grid position picks its text from titles
 * and its top icon from images at the same index, so the two static tables must keep the same
 * length and order.
 */
package com.solvitia.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvitia.R;

/**
 * The main screen's five cells, in the order MainTypeActivity handles them: log off, register
 * again, settings, version check, about.
 */
public class GridAdapter extends BaseAdapter {
	/**
	 * Parallel to images; its length is the cell count that getCount reports.
	 */
	private static final int[] titles = { R.string.index_imagelist_str1, R.string.index_imagelist_str2,
			R.string.index_imagelist_str3, R.string.index_imagelist_str4, R.string.index_imagelist_str5 };
	private static final int[] images = { android.R.drawable.ic_menu_close_clear_cancel,
			android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_manage, android.R.drawable.ic_menu_upload,
			android.R.drawable.ic_menu_help };
	private Context context;

	public GridAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled cell when the grid passes one, so only the text and icon are set again;
	 * the second drawable argument puts the icon above the text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.maintypegrid, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.activity_name);
		name.setText(titles[position]);
		name.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);
		return convertView;
	}
}
