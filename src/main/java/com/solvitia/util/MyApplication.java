/*
 * Static registry of open activities. addActivity ignores an activity already listed, and exit
 * finishes each listed one and empties the list, so a second exit with no new additions does
 * nothing.
 */
package com.solvitia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities so that exit can close them all.
 */
public class MyApplication {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public static synchronized void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
