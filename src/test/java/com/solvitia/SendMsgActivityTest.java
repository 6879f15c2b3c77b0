/*
 * Drives the send screen end to end. A sender logs in through LoginActivity, and the recipient
 * checkboxes built from the login reply are ticked. Each send is then checked in the server's
 * request log and in the outbox, and in the first test also in the queue the server keeps for a
 * parent's imei.
 */
package com.solvitia;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.solvitia.service.MessageService;
import com.solvitia.util.Md5File;
import com.solvitia.util.ServerCon;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendMsgActivityTest extends AppTest {

	SendMsgActivity login(String account, int kind) {
		// Kind 1 is the one the student test uses. The send screen is built from the intent the
		// login started.
		senderLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "123456", kind);
		return Robolectric.buildActivity(SendMsgActivity.class, nextActivity()).setup().get();
	}

	static String names(SendMsgActivity activity) {
		LinearLayout boxes = activity.findViewById(R.id.checkboxLayout);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < boxes.getChildCount(); i++) {
			names.append(((CheckBox) boxes.getChildAt(i)).getText()).append(' ');
		}
		// Labels are joined by spaces and the trailing one trimmed, so two boxes read as two names
		// with one space.
		return names.toString().trim();
	}

	@Test
	public void teacherSendsToTickedStudentAndKeepsItInOutbox() throws Exception {
		// The server queues only for imeis bound to the recipient's phone, so imei-1 is bound
		// first or the final check would find nothing.
		registerParent("imei-1");
		SendMsgActivity activity = login("wang", 0);
		assertEquals("张小明 李小红", names(activity));
		((EditText) activity.findViewById(R.id.sendName)).setText("王老师");
		((EditText) activity.findViewById(R.id.sendText)).setText("明天开家长会");
		((CheckBox) activity.findViewById(1001)).setChecked(true);
		// Checkbox ids are the recipients' codes, which is why the request below carries 1001.
		activity.findViewById(R.id.sendBut).performClick();
		idle();
		assertEquals("发送信息成功！", dialogMessage());
		assertEquals("", ((EditText) activity.findViewById(R.id.sendText)).getText().toString());
		Map<String, String> sent = server.requests.get(server.requests.size() - 1);
		assertEquals("/app/app_sendsms.jsp", sent.get("path"));
		assertEquals("1001", sent.get("userAuthtyCode"));
		assertEquals("1", sent.get("type"));
		assertEquals("明天开家长会", new MessageService(app).getOutBoxMessageAll().get(0).get("content"));
		Map<String, String> list = new HashMap<String, String>();
		list.put("data", "imei-1");
		// Reads imei-1's queue as the app would; only the path of this address decides what the
		// server answers.
		String queued = ServerCon.sendMessage("http://www.campus-notify.example/app/app_list.jsp", "post", list);
		assertTrue(queued.contains("王老师：明天开家长会[校讯通]"));
	}

	@Test
	public void teacherSwitchesToTeachersAndTicksAll() {
		SendMsgActivity activity = login("wang", 0);
		((RadioButton) activity.findViewById(R.id.radioTech)).setChecked(true);
		idle();
		assertEquals("王老师 赵老师", names(activity));
		// With every box ticked, the request carries all instead of the two codes, and type 0 for
		// teachers.
		activity.findViewById(R.id.checkAll).performClick();
		assertTrue(((CheckBox) activity.findViewById(2001)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(2002)).isChecked());
		((EditText) activity.findViewById(R.id.sendText)).setText("开会");
		activity.findViewById(R.id.sendBut).performClick();
		idle();
		Map<String, String> sent = server.requests.get(server.requests.size() - 1);
		assertEquals("all", sent.get("userAuthtyCode"));
		assertEquals("0", sent.get("type"));
	}

	@Test
	public void studentSeesOnlyTeachers() {
		SendMsgActivity activity = login("zxm", 1);
		assertEquals("王老师 赵老师", names(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.radioStudent).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.radioTech).getVisibility());
	}

	@Test
	public void sendErrorsShowTheirDialogs() {
		SendMsgActivity activity = login("wang", 0);
		activity.findViewById(R.id.sendBut).performClick();
		// This dialog appears without idle(), unlike the later ones.
		assertEquals("请输入发送内容!", dialogMessage());
		((EditText) activity.findViewById(R.id.sendText)).setText("开会");
		activity.findViewById(R.id.sendBut).performClick();
		idle();
		assertEquals("请选择组织架构!", dialogMessage());
		// Replacing the stored password hash makes the server refuse the sender. The send then
		// fails and nothing reaches the outbox.
		prefs.saveData("sendPassword", Md5File.md5("wrong"));
		((CheckBox) activity.findViewById(1002)).setChecked(true);
		activity.findViewById(R.id.sendBut).performClick();
		idle();
		assertEquals("发送信息失败！", dialogMessage());
		assertTrue(new MessageService(app).getOutBoxMessageAll().isEmpty());
	}
}
