/*
 * Drives LoginActivity as the launcher starts it: filling the register form from the phone and
 * saved settings, routing on the saved startButton value, refusing bad registrations and sender
 * logins, and the boot broadcast that reopens it. Each test reads the outcome from the next
 * started intent, the latest dialog or toast, and the saved preferences.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.solvitia.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	LoginActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	@Test
	public void launchShowsRegisterScreenWithPhoneAndName() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800000002");
		prefs.saveData("stdent1", "李小红");
		LoginActivity activity = launch();
		// The +86 prefix of the line number is dropped, leaving the 11 digits.
		assertEquals("13800000002", ((EditText) activity.findViewById(R.id.telPhone)).getText().toString());
		assertEquals("李小红", ((EditText) activity.findViewById(R.id.studentname1)).getText().toString());
		assertNull(nextActivity());
	}

	@Test
	public void registerSavesAndOpensMainScreen() {
		LoginActivity activity = launch();
		((EditText) activity.findViewById(R.id.telPhone)).setText(PARENT_PHONE);
		((EditText) activity.findViewById(R.id.studentname1)).setText("张小明");
		activity.findViewById(R.id.sub).performClick();
		idle();
		Intent next = nextActivity();
		assertEquals(MainTypeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("isFrist"));
		assertEquals(PARENT_PHONE, prefs.getData("phoneNumber", ""));
		assertEquals("张小明", prefs.getData("stdent1", ""));
		assertEquals("true", prefs.getData("startButton", ""));
	}

	@Test
	public void savedStartButtonRoutesToMainScreen() {
		// Value "2" opens the main screen without isFrist, while "3" adds isFrist "true"; both
		// skip the form.
		prefs.saveData("startButton", "2");
		launch();
		Intent next = nextActivity();
		assertEquals(MainTypeActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("isFrist"));
		prefs.saveData("startButton", "3");
		launch();
		assertEquals("true", nextActivity().getStringExtra("isFrist"));
	}

	@Test
	public void registerErrorsShowTheirDialogs() {
		LoginActivity activity = launch();
		EditText phone = activity.findViewById(R.id.telPhone);
		EditText name = activity.findViewById(R.id.studentname1);
		// Each row holds a phone, a name and the expected dialog: a number too short, an empty
		// name, a name that does not match the number, and a number the server does not know.
		String[][] cases = { { "1380000", "张小明", "手机号码格式错误!" }, { PARENT_PHONE, "", "学生不能为空!" },
				{ PARENT_PHONE, "李小红", "手机号码与姓名不匹配！" }, { "13700000000", "张小明", "手机号码不存在！" } };
		for (String[] c : cases) {
			phone.setText(c[0]);
			name.setText(c[1]);
			activity.findViewById(R.id.sub).performClick();
			idle();
			assertEquals(c[2], dialogMessage());
		}
		// The last refusal leaves the phone field cleared.
		assertEquals("", phone.getText().toString());
		// With the server down, the request itself fails, so the interaction-error dialog appears
		// and no next screen starts.
		server.stop();
		phone.setText(PARENT_PHONE);
		activity.findViewById(R.id.sub).performClick();
		idle();
		assertEquals("服务器交互错误！", dialogMessage());
		assertNull(nextActivity());
	}

	@Test
	public void senderLoginStoresRecipientsAndOpensSendScreen() throws Exception {
		LoginActivity activity = launch();
		// Kind 0 succeeds for this account; kind 1 is refused in
		// senderLoginRefusalsShowTheirMessages.
		senderLogin(activity, "wang", "123456", 0);
		assertEquals(SendMsgActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("wang", prefs.getData("accountid", ""));
		assertEquals("0", prefs.getData("type", ""));
		MessageService service = new MessageService(app);
		// Recipients are read back by type: the two students under 1, the teachers under 0.
		assertEquals(2, service.getUserAuthority(1).size());
		assertEquals("王老师", service.getUserAuthority(0).get(0).get("name"));
		// Once logged in, the send button opens the send screen directly, with no login dialog.
		activity.findViewById(R.id.sendButton).performClick();
		assertEquals(SendMsgActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void senderLoginRefusalsShowTheirMessages() {
		LoginActivity activity = launch();
		senderLogin(activity, "", "123456", 0);
		assertEquals("请输入帐号!", ShadowToast.getTextOfLatestToast());
		senderLogin(activity, "wang", "", 0);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		senderLogin(activity, "wang", "123456", 1);
		assertEquals("帐号或密码错误!", dialogMessage());
		assertNull(nextActivity());
	}

	@Test
	public void bootMarksStartAndOpensLoginThatRoutesOn() {
		prefs.saveData("startButton", "2");
		// The boot receiver changes startButton from "2" to "3" and starts LoginActivity with
		// FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from outside one. That
		// login then routes on with isFrist "true".
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("3", prefs.getData("startButton", ""));
		Intent login = nextActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertEquals("true", nextActivity().getStringExtra("isFrist"));
	}
}
