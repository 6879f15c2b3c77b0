/*
 * Stores every setting as a String in the private preferences file "xxt". Flags are therefore
 * saved as text such as "true" or "2" and read back with getData.
 */
package com.solvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's saved settings, kept in one SharedPreferences file.
 */
public class SharedFileUtil {
	private SharedPreferences preferences = null;

	public SharedFileUtil(Context context) {
		preferences = context.getSharedPreferences("xxt", Context.MODE_PRIVATE);
	}

	public String getData(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Uses one editor and one commit for the whole map, so all entries are written together.
	 */
	public void saveData(Map<String, String> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
