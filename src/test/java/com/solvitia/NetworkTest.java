/*
 * Checks that the network service and the connectivity receiver keep one repeating check alarm
 * while a network is up, and drop it with a single toast once the network is gone. Connectivity is
 * switched off through Robolectric's shadow ConnectivityManager. Alarms and toasts are read back
 * from Robolectric's shadows.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTest {

	List<ScheduledAlarm> alarms() {
		// Only alarms still scheduled are listed, so a cancel shows up as a shorter list.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	void offline() {
		// A null active network makes the app see no connection at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void serviceKeepsOneCheckAlarmInTheServersModeAndCancelsItOffline() {
		for (int i = 0; i < 2; i++) {
			Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);
		}
		// Two starts must still leave a single alarm. 5 * 60000 ms is a five-minute repeat.
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(CheckService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(5 * 60000, alarm.getIntervalMs());
		assertEquals(1, server.requests.size());
		assertEquals("/app/app_info.jsp", server.requests.get(0).get("path"));
		offline();
		for (int i = 0; i < 2; i++) {
			Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);
		}
		assertEquals(0, alarms().size());
		// Only one toast is allowed across both offline starts.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("网络连接不可用，请检查您的网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void receiverFollowsConnectivityChanges() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(1, alarms().size());
		assertEquals("/app/app_info.jsp", server.requests.get(0).get("path"));
		offline();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(0, alarms().size());
		assertEquals("网络连接不可用，请检查您的网络！", ShadowToast.getTextOfLatestToast());
	}
}
