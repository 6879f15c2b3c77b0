/*
 * Static values that the services and screens read and change at run time; they last as long as
 * the process and start again from these defaults. The check alarm's period is timing times unit
 * milliseconds, e.g. 5 × 60000 = 300000.
 */
package com.solvitia.util;

import android.content.Context;

/**
 * Shared state and defaults of the checking services.
 */
public class Constants {
	/** Whether a network is up now. */
	public static boolean iswork = false;
	/** Whether the repeating CheckService alarm is set. */
	public static boolean isswork = false;
	/** Minutes between two message checks. */
	public static int timing = 5;
	/** Milliseconds in one timing unit (a minute). */
	public static int unit = 60000;
	/** Seconds between two NetworkService runs. */
	public static int worktiming = 60;
	/** Where the update is downloaded from; app_version.jsp's reply replaces it. */
	public static String UPDATE_SERVER = "http://www.campus-notice.example/app/xxt.apk";
	public static boolean isvibration = true;
	public static boolean isring = true;

	/**
	 * Returns -1 instead of throwing when the package lookup fails; getVerName returns an empty
	 * string in the same case.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
