/*
 * Binds a list of maps to rows: for each index i of from, the value under from[i] is written into
 * the TextView with id to[i]. from and to are parallel, and to must hold at least as many ids as
 * from has keys.
 */
package com.solvitia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows for MyLinearLayoutForListAdapter: each row inflates the layout and shows its "from"
 * values in the "to" views.
 */
public class AdapterForLinearLayout extends BaseAdapter {
	private LayoutInflater inflater;
	private int layout;
	private ArrayList<HashMap<String, Object>> data;
	private String[] from;
	private int[] to;

	public AdapterForLinearLayout(Context context, int layout, ArrayList<HashMap<String, Object>> data,
			String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.data = data;
		this.from = from;
		this.to = to;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Always inflates a new row and ignores convertView, because MyLinearLayoutForListAdapter
		// passes null and keeps every row. A missing key shows as the text "null" through
		// String.valueOf.
		View view = inflater.inflate(layout, parent, false);
		HashMap<String, Object> item = data.get(position);
		for (int i = 0; i < from.length; i++) {
			((TextView) view.findViewById(to[i])).setText(String.valueOf(item.get(from[i])));
		}
		return view;
	}
}
