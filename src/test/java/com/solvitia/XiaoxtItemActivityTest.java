/*
 * Covers the detail screen for a received message. Opening it marks the message read. The test
 * also checks the copy button, posting a reply and listing it under the message, and picking a
 * background colour from a long-press dialog. Last, it pinch-zooms the text with synthetic
 * two-pointer events.
 */
package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitia.service.MessageService;
import com.solvitia.util.MyLinearLayoutForListAdapter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class XiaoxtItemActivityTest extends AppTest {

	XiaoxtItemActivity open() throws Exception {
		receive("imei-1", "王老师：明天开会[校讯通]");
		// The id is passed as the string 1, the first stored message.
		Intent intent = new Intent(app, XiaoxtItemActivity.class).putExtra("id", "1");
		return Robolectric.buildActivity(XiaoxtItemActivity.class, intent).setup().get();
	}

	@Test
	public void showsMarksReadAndCopiesTheText() throws Exception {
		XiaoxtItemActivity activity = open();
		assertEquals("王老师：明天开会[校讯通]", ((TextView) activity.findViewById(R.id.contentText)).getText().toString());
		assertEquals(0, new MessageService(app).getMessageCount("imei-1"));
		activity.findViewById(R.id.copyBut).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the body is copied; the sender prefix up to the colon and the trailing bracketed
		// tag are dropped.
		assertEquals("明天开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void replyIsPostedStoredAndListed() throws Exception {
		XiaoxtItemActivity activity = open();
		EditText sendText = activity.findViewById(R.id.sendText);
		activity.findViewById(R.id.sendBut).performClick();
		// An empty reply is refused with a dialog.
		assertEquals("请输入回复内容!", dialogMessage());
		sendText.setText("收到");
		activity.findViewById(R.id.sendBut).performClick();
		idle();
		assertEquals("发送成功！", dialogMessage());
		assertEquals("", sendText.getText().toString());
		Map<String, String> sent = server.requests.get(server.requests.size() - 1);
		assertEquals("/app/app_mo.jsp", sent.get("path"));
		// The reply goes to the original sender's account and carries the parent phone stored with
		// the message.
		assertEquals("wang", sent.get("owner"));
		assertEquals(PARENT_PHONE, sent.get("phone"));
		// Stored replies use the contents key and hang under message 1.
		assertEquals("收到", new MessageService(app).getsendMessageAll(1).get(0).get("contents"));
		MyLinearLayoutForListAdapter replies = activity.findViewById(R.id.mylinear_way1);
		assertEquals("收到", ((TextView) replies.getChildAt(0).findViewById(R.id.messageContent)).getText().toString());
	}

	@Test
	public void longPressPicksBackgroundAndTwoFingersZoom() throws Exception {
		XiaoxtItemActivity activity = open();
		TextView content = activity.findViewById(R.id.contentText);
		assertTrue(content.performLongClick());
		idle();
		ListView colours = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(3, colours.getAdapter().getCount());
		// Index 2 is the third of the three colours and must give a blue background.
		colours.performItemClick(null, 2, 2);
		idle();
		assertEquals(Color.BLUE, ((ColorDrawable) content.getBackground()).getColor());

		float size = content.getTextSize();
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The second finger goes down as pointer index 1, encoded in the action's upper bits by
		// the shift.
		content.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		content.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 300));
		// The spread grows from 100 to 300 and the size must double, within half a pixel.
		assertEquals(size * 2, content.getTextSize(), 0.5);
	}

	/**
	 * Pointer 0 stays at (0,0), and pointer 1 gets id 1 at (spread,0), so the finger distance
	 * equals spread; 300 puts them 300 px apart.
	 */
	static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[1].x = spread;
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
