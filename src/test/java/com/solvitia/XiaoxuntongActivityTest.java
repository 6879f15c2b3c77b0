/*
 * Covers the inbox screen: list order, truncation and read colouring, and opening a message or the
 * outbox. It also covers the long-press options, the menu's tick, delete and back items, and the
 * empty inbox with a sender login from it.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitia.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class XiaoxuntongActivityTest extends AppTest {

	XiaoxuntongActivity open() {
		XiaoxuntongActivity activity = Robolectric.buildActivity(XiaoxuntongActivity.class).setup().get();
		// Setup is followed by idle() so queued work finishes before views are read.
		idle();
		return activity;
	}

	static TextView cell(ListView list, int row, int id) {
		// Rows are read as list children, so a row number is a position among the rows on screen.
		return list.getChildAt(row).findViewById(id);
	}

	@Test
	public void listsNewestFirstWithReadOnesGreyAndOpensDetail() throws Exception {
		receive("imei-1", "第一条通知内容很长很长", "第二条");
		// Marks the older message 1 read; it must then show grey while the newer one stays black.
		new MessageService(app).updateState(1, 1);
		XiaoxuntongActivity activity = open();
		ListView list = activity.findViewById(R.id.resListView);
		assertEquals(View.GONE, activity.findViewById(R.id.msgText).getVisibility());
		// Newest comes first. The eleven-character first message is cut to eight characters plus
		// dots.
		assertEquals("第二条", cell(list, 0, R.id.messageContent).getText().toString());
		assertEquals("第一条通知内容很...", cell(list, 1, R.id.messageContent).getText().toString());
		assertEquals("11-25 18:02:06", cell(list, 1, R.id.messageDate).getText().toString());
		assertEquals(Color.parseColor("#6D5F5F"), cell(list, 1, R.id.messageContent).getCurrentTextColor());
		assertEquals(Color.BLACK, cell(list, 0, R.id.messageContent).getCurrentTextColor());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("1", nextActivity().getStringExtra("id"));
		activity.findViewById(R.id.receiptButton).performClick();
		assertEquals(OutBoxActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void longPressOffersDeleteAndUnreadAndRead() throws Exception {
		receive("imei-1", "一", "二");
		XiaoxuntongActivity activity = open();
		ListView list = activity.findViewById(R.id.resListView);
		MessageService service = new MessageService(app);
		String[] choices = { "删除", "设置未读", "设置已读" };
		// Indexed by option: set read leaves 1 of 2 unread, set unread brings it to 2, and delete
		// leaves 1.
		int[] unreadAfter = { 1, 2, 1 };
		// Runs downward so delete comes last. Each pass acts on row 0, the newer message, which
		// delete finally removes.
		for (int position = 2; position >= 0; position--) {
			// The listener is called directly and must return true, consuming the long press.
			assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
			idle();
			ListView options = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals(choices[position], options.getAdapter().getItem(position));
			options.performItemClick(null, position, position);
			idle();
			assertEquals(unreadAfter[position], service.getMessageCount("imei-1"));
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("一", service.getMessageAll("imei-1").get(0).get("contents"));
	}

	@Test
	public void menuTicksAllDeletesTickedAndGoesBack() throws Exception {
		receive("imei-1", "一", "二", "三");
		XiaoxuntongActivity activity = open();
		ListView list = activity.findViewById(R.id.resListView);
		menu(activity, Menu.FIRST);
		// Row 2 is the last of three rows, so its tick shows the whole list was ticked.
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.messageCheck)).isChecked());
		menu(activity, Menu.FIRST, Menu.FIRST);
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.messageCheck)).isChecked());
		// Ticks only the middle row, so the delete item leaves two rows and two unread messages.
		list.getChildAt(1).findViewById(R.id.messageCheck).performClick();
		menu(activity, Menu.FIRST + 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, new MessageService(app).getMessageCount("imei-1"));
		menu(activity, Menu.FIRST + 2);
		// The back item starts an activity carrying messageBack set to the string 1.
		assertEquals("1", nextActivity().getStringExtra("messageBack"));
	}

	@Test
	public void emptyInboxSaysSoAndSenderLoginOpensSendScreen() {
		XiaoxuntongActivity activity = open();
		assertEquals("您暂时还没有收到信息！", ((TextView) activity.findViewById(R.id.msgText)).getText().toString());
		// A successful login opens the send screen and keeps the account id in preferences.
		senderLogin(activity, "zhao", "123456", 0);
		assertEquals(SendMsgActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals("zhao", prefs.getData("accountid", ""));
	}
}
