/*
 * Turns text into a 32-character hex MD5 string.
 */
package com.solvitia.util;

import java.security.MessageDigest;

public class Md5File {
	/** Lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255 and %02x pads it, so -1 gives
				// "ff" and 5 gives "05".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
