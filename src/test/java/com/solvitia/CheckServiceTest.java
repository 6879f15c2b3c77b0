/*
 * Follows a message from a teacher's post on the server to the parent's phone. NetworkService
 * schedules the repeating check, CheckService is run with that alarm's own intent, and the tests
 * then read what it stored, showed and notified.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.ListView;

import com.solvitia.service.MessageService;
import com.solvitia.util.Md5File;
import com.solvitia.util.ServerCon;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class CheckServiceTest extends AppTest {

	/** Sends one message to the first student's parent, as a teacher does. */
	void teacherSends(String content) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sendName", "王老师");
		params.put("content", content);
		params.put("sendAccount", "wang");
		// The password is sent as the MD5 hex of its text.
		params.put("sendPassword", Md5File.md5("123456"));
		params.put("userAuthtyCode", "1001");
		params.put("type", "1");
		ServerCon.sendMessage("http://www.school-sms.example/app/app_sendsms.jsp", "post", params);
	}

	/** Runs CheckService from the repeating alarm that NetworkService sets. */
	void runCheckFromAlarm() {
		Robolectric.buildService(NetworkService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Uses the intent NetworkService actually scheduled, so the test fails if that alarm stops
		// targeting CheckService.
		Intent check = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(CheckService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(CheckService.class, check).create().startCommand(0, 1);
		idle();
	}

	@Test
	public void queuedMessagesAreStoredListedAndNotified() throws Exception {
		registerParent("imei-1");
		teacherSends("明天开会");
		XiaoxuntongActivity inbox = Robolectric.buildActivity(XiaoxuntongActivity.class).setup().get();
		idle();
		// The inbox is already open, so the list count checked below shows that it picked up the
		// new message without being reopened.
		runCheckFromAlarm();
		// Stored content is the sender's name, a colon, the text and a bracketed suffix.
		assertEquals("王老师：明天开会[校讯通]", new MessageService(app).getMessageAll("imei-1").get(0).get("contents"));
		assertEquals(1, ((ListView) inbox.findViewById(R.id.resListView)).getAdapter().getCount());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("您有新的消息，请点击查看！", shadowOf(notification).getContentText().toString());
		assertEquals(XiaoxuntongActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// With the default settings on, the notification carries the default sound bit and the
		// vibrator runs.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void soundAndVibrationFollowSettingsAndEmptyReplyDoesNothing() throws Exception {
		registerParent("imei-1");
		prefs.saveData("isring", "false");
		prefs.saveData("isvibration", "false");
		teacherSends("明天开会");
		runCheckFromAlarm();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getNotification(1).defaults & Notification.DEFAULT_SOUND);
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The second check finds nothing new: no notification is posted again and the stored count
		// stays at 1, so nothing is stored twice.
		manager.cancelAll();
		runCheckFromAlarm();
		assertNull(shadowOf(manager).getNotification(1));
		assertEquals(1, new MessageService(app).getMessageAll("imei-1").size());
	}
}
