/*
 * Exercises the main screen and its settings screen: the message row's counts, the grid's log-off,
 * about, settings and version-check cells, the options menu, the back key, the update download,
 * and the alarms set or cancelled along the way. Alarms are read back as service name plus
 * interval, so a change of period shows directly in an assertion.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.CheckBox;

import com.solvitia.service.MessageService;
import com.solvitia.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainTypeActivityTest extends AppTest {

	MainTypeActivity open(Intent intent) {
		MainTypeActivity activity = Robolectric.buildActivity(MainTypeActivity.class, intent).setup().get();
		// Idles so that work posted during start-up has run before the test looks.
		idle();
		return activity;
	}

	List<String> alarmed() {
		List<String> services = new ArrayList<String>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// E.g. the check alarm at the default 5 minutes appears as ".CheckService 300000",
			// from 5 × 60000 ms.
			services.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + " " + alarm.getIntervalMs());
		}
		return services;
	}

	static AlertDialog shownWith(String text) {
		// Searches every shown dialog rather than only the latest, since another dialog may open
		// after the one sought; returns null when none matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void rowShowsCountsOpensInboxAndResumeSetsAlarms() throws Exception {
		receive("imei-1", "一", "二");
		// Sets message 1's state to 1, after which the row counts one unread of two.
		new MessageService(app).updateState(1, 1);
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class).putExtra("messageBack", "1"));
		ListView list = activity.findViewById(R.id.resListView);
		assertEquals("信息(2)", ((TextView) list.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
		assertEquals("未读(1)", ((TextView) list.getChildAt(0).findViewById(R.id.numberText)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(XiaoxuntongActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(alarmed().containsAll(List.of(".CheckService 300000", ".NetworkService 60000")));
		receive("imei-1", "三");
		// This broadcast makes the open screen recount, so the row reads three without being
		// reopened.
		app.sendBroadcast(new Intent("android.intent.action.test"));
		idle();
		assertEquals("信息(3)", ((TextView) list.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
	}

	@Test
	public void unreadOpensInboxAndBackSavesStateAndExits() throws Exception {
		receive("imei-1", "一");
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class));
		assertEquals(XiaoxuntongActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Back saves startButton "2", finishes the screen and cancels the NetworkService alarm,
		// while the check alarm stays.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("2", prefs.getData("startButton", ""));
		assertTrue(activity.isFinishing());
		assertEquals(List.of(".CheckService 300000"), alarmed());
	}

	@Test
	public void gridLogsOffOpensSettingsAndShowsAbout() {
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class));
		GridView grid = activity.findViewById(R.id.my_grid);
		assertEquals("注销", ((TextView) grid.getChildAt(0)).getText().toString());
		// Positions follow GridAdapter's order: 0 log off, 2 settings, 3 version check, 4 about.
		grid.performItemClick(null, 4, 4);
		idle();
		TextView web = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webText);
		assertEquals("版本信息：1.0\n版权信息：示例公司",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.contentText)).getText().toString());
		web.performClick();
		assertEquals("http://www.campus-notice.example/", nextActivity().getDataString());
		grid.performItemClick(null, 0, 0);
		idle();
		// Confirming log off saves startButton "3", cancels every alarm and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3", prefs.getData("startButton", ""));
		assertTrue(alarmed().isEmpty());
		assertTrue(activity.isFinishing());
		activity = open(new Intent(app, MainTypeActivity.class));
		((GridView) activity.findViewById(R.id.my_grid)).performItemClick(null, 2, 2);
		assertEquals(SetXxtActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuRegistersAgain() {
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class));
		// Item 2 re-registers: it saves startButton "false", cancels the alarms and opens
		// LoginActivity. A later back still overwrites the flag with "2".
		menu(activity, 2);
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("false", prefs.getData("startButton", ""));
		assertTrue(alarmed().isEmpty());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("2", prefs.getData("startButton", ""));
	}

	static void download(AlertDialog newVersion) throws Exception {
		newVersion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Waits up to 200 rounds of 25 ms, about 5 s, for the progress dialog to close, idling the
		// looper each round so that posted results are handled.
		for (int i = 0; i < 200 && DialogUtil.progressdialog.isShowing(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertFalse(DialogUtil.progressdialog.isShowing());
	}

	@Test
	public void newerVersionIsDownloadedAndDroppedWhenUnsignedOrFailed() throws Exception {
		server.versionCode = 2;
		// A newer versionCode makes opening the screen offer the update. The payload is not an
		// APK, so the downloaded file is dropped and no install screen starts.
		server.updateFile = "not an apk".getBytes();
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class));
		download(shownWith("发现新版本:2.0"));
		assertEquals("/update.apk", server.requests.get(server.requests.size() - 1).get("path"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "hunheban.apk").exists());
		assertNull(nextActivity());
		((GridView) activity.findViewById(R.id.my_grid)).performItemClick(null, 3, 3);
		// The second try, from the version-check cell, has no server to reach and ends in the
		// download-failure dialog.
		server.stop();
		download(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("下载失败！", dialogMessage());
	}

	@Test
	public void sameVersionIsUpToDate() {
		MainTypeActivity activity = open(new Intent(app, MainTypeActivity.class));
		// The server's version equals the app's, so nothing is offered on opening and the manual
		// check reports the current version.
		assertNull(shownWith("发现新版本"));
		((GridView) activity.findViewById(R.id.my_grid)).performItemClick(null, 3, 3);
		assertNotNull(shownWith("当前版本:1.0,\n已是最新版,无需更新!"));
	}

	@Test
	public void settingsAreCheckedSavedAndResetTheAlarms() {
		SetXxtActivity settings = Robolectric.buildActivity(SetXxtActivity.class).setup().get();
		EditText timing = settings.findViewById(R.id.timingdate);
		assertEquals("5", timing.getText().toString());
		assertTrue(((CheckBox) settings.findViewById(R.id.isvibration)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.isring)).isChecked());
		// Each case is a timing text and the dialog that the back key should raise instead of
		// saving: non-digits, then a value under one minute.
		String[][] cases = { { "abc", "定时格式错误必须为数字!" }, { "0", "定时时间不能小于1分钟!" } };
		for (String[] c : cases) {
			timing.setText(c[0]);
			settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(c[1], dialogMessage());
		}
		timing.setText("10");
		((CheckBox) settings.findViewById(R.id.isvibration)).setChecked(false);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("false", prefs.getData("isvibration", ""));
		assertEquals("true", prefs.getData("isring", ""));
		Intent main = nextActivity();
		// Saving sends the main screen reset "true", and opening that screen sets the check alarm
		// to 10 × 60000 = 600000 ms.
		assertEquals("true", main.getStringExtra("reset"));
		open(main);
		assertTrue(alarmed().contains(".CheckService 600000"));
		// A new settings screen shows the saved timing and checkbox state.
		settings = Robolectric.buildActivity(SetXxtActivity.class).setup().get();
		assertEquals("10", ((EditText) settings.findViewById(R.id.timingdate)).getText().toString());
		assertFalse(((CheckBox) settings.findViewById(R.id.isvibration)).isChecked());
	}
}
