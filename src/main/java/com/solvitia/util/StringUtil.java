/*
 * Small static helpers for phone numbers, digit strings, shortening text and the clipboard.
 */
package com.solvitia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isMobileNO(String mobiles) {
		// matches requires the whole string to fit, so "+8613800000002" fails while "13800000002"
		// passes.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/** The first n characters and the tail when the text is longer, else the text. */
	public static String subString(String str, int n, String tail) {
		if (str == null || str.length() <= n) {
			return str;
		}
		// E.g. subString("abcdef", 3, "...") gives "abc..."; a null str returns null.
		return str.substring(0, n) + tail;
	}

	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	/** The runs of digits in the text, in order. */
	public static ArrayList<String> extract_number(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// E.g. "a12b345" gives ["12", "345"]; text with no digits gives an empty list.
		Matcher matcher = Pattern.compile("\\d+").matcher(str);
		while (matcher.find()) {
			list.add(matcher.group());
		}
		return list;
	}
}
