/*
 * Exercises the outbox screens. Messages are written straight into storage through MessageService.
 * The test then checks the list, the detail screen reached by tapping a row, and the menu's tick
 * and delete items against both the views and the stored rows.
 */
package com.solvitia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitia.bean.SendMessage;
import com.solvitia.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OutBoxActivityTest extends AppTest {

	/**
	 * Every message built here has the same date, sender and recipients; only the content differs.
	 */
	void sent(String content) {
		SendMessage message = new SendMessage();
		message.setSendName("王老师");
		message.setContent(content);
		message.setType(1);
		message.setRedate("2012-11-25 18:02:06");
		message.setUserAuthtyName("张小明,李小红");
		new MessageService(app).saveSendMessage(message);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsSentMessagesAndOpensOne() {
		sent("下周一全校放假一天");
		OutBoxActivity activity = Robolectric.buildActivity(OutBoxActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.resListView);
		View row = list.getChildAt(0);
		// The list drops the year from 2012-11-25 18:02:06. The nine-character content is cut to
		// its first eight characters plus three dots.
		assertEquals("11-25 18:02:06", text(row, R.id.messageDate));
		assertEquals("1", text(row, R.id.messageId));
		assertEquals("下周一全校放假一...", text(row, R.id.messageContent));
		list.performItemClick(row, 0, 0);
		Intent item = nextActivity();
		OutBoxItemActivity detail = Robolectric.buildActivity(OutBoxItemActivity.class, item).setup().get();
		assertEquals("王老师", text(detail.getWindow().getDecorView(), R.id.sendName));
		assertEquals("张小明,李小红", text(detail.getWindow().getDecorView(), R.id.userAuthtyName));
		assertEquals("下周一全校放假一天", text(detail.getWindow().getDecorView(), R.id.contentText));
	}

	@Test
	public void menuTicksAllAndDeletesTicked() {
		sent("一");
		sent("二");
		OutBoxActivity activity = Robolectric.buildActivity(OutBoxActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.resListView);
		// Ticks the second row only, so the delete below must leave exactly one of the two
		// messages.
		list.getChildAt(1).findViewById(R.id.messageCheck).performClick();
		menu(activity, 2);
		assertEquals(1, new MessageService(app).getOutBoxMessageAll().size());
		// This call has to empty the outbox, after which the empty-list notice shows in place of
		// the list.
		menu(activity, 1, 2);
		TextView msgText = activity.findViewById(R.id.msgText);
		assertEquals(View.VISIBLE, msgText.getVisibility());
		assertEquals("发件箱里面没有信息！", msgText.getText().toString());
	}
}
