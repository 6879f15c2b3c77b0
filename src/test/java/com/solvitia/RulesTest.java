/*
 * Unit checks of rules below the screens: the DAO's main method, StringUtil's phone, number and
 * truncation checks, and how MessageService deletes and counts messages. It also covers how
 * MessageService stores server replies and replaces recipient lists, and how an old database file
 * is upgraded.
 */
package com.solvitia;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvitia.bean.MessageBean;
import com.solvitia.dao.DBOpenHelper;
import com.solvitia.dao.HelpDb;
import com.solvitia.dao.MessageDao;
import com.solvitia.service.MessageService;
import com.solvitia.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppTest {

	@Test
	public void daoMainPrintsTheLenientDate() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MessageDao.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave later tests writing into the
			// buffer.
			System.setOut(out);
		}
		assertEquals("2012-11-25 18:03:06", printed.toString().trim());
	}

	@Test
	public void phoneNumberAndTextRules() {
		assertTrue(StringUtil.isMobileNO("13800000001"));
		// Each rejected number breaks one thing compared with the accepted one: second digit 2,
		// ten digits, twelve digits, or a letter.
		for (String bad : new String[] { "12800000001", "1380000000", "138000000011", "1380000000a", "" }) {
			assertFalse(bad, StringUtil.isMobileNO(bad));
		}
		assertTrue(StringUtil.isNumber("10"));
		// Only unsigned whole numbers pass; a minus sign or a decimal point fails.
		for (String bad : new String[] { "", "1a", "-1", "1.5" }) {
			assertFalse(bad, StringUtil.isNumber(bad));
		}
		assertEquals("12345678", StringUtil.subString("12345678", 8, "..."));
		// Eight characters fit the limit of 8 and come back unchanged; nine are cut to eight and
		// the suffix is added.
		assertEquals("12345678...", StringUtil.subString("123456789", 8, "..."));
	}

	@Test
	public void deletingAMessageTakesItsRepliesAndUnreadCountsOnlyTopLevelOfThisImei() throws Exception {
		// The imei-2 message takes id 1 and imei-1's take 2 and 3. The reply below hangs under 2
		// through its pid.
		receive("imei-2", "别人的");
		receive("imei-1", "一", "二");
		MessageService service = new MessageService(app);
		MessageBean reply = new MessageBean();
		reply.setContent("回复");
		reply.setRedate("2012-11-25 18:02:06");
		reply.setPid(2);
		service.saveSendMessage(reply);
		// The reply does not raise the count, so only top-level messages are counted.
		assertEquals(2, service.getMessageCount("imei-1"));
		// Marks message 3 read, and the count falls from 2 to 1. This also shows the id is the
		// second argument, since message 1 belongs to imei-2.
		service.updateState(1, 3);
		assertEquals(1, service.getMessageCount("imei-1"));
		service.delState("2");
		// Deleting message 2 also removes its reply, while the other imei's message stays.
		assertTrue(service.getsendMessageAll(2).isEmpty());
		assertNull(service.getMessage(4));
		assertEquals(1, service.getMessageAll("imei-1").size());
		assertEquals(1, service.getMessageCount("imei-2"));
	}

	@Test
	public void listReplyIsStoredWithItsSenderAndBadRepliesThrow() throws Exception {
		receive("imei-1", "王老师：开会[校讯通]");
		MessageBean stored = new MessageService(app).getMessage(1);
		assertEquals(PARENT_PHONE, stored.getPhone());
		assertEquals("wang", stored.getSendOwner());
		// This text is the server's wrong-account answer, and saving it must throw rather than be
		// stored.
		assertThrows(Exception.class, () -> new MessageService(app).saveMessage("imei-1", "帐号或密码错误!"));
	}

	@Test
	public void loginReplyReplacesRecipientsAndEitherListMayBeAbsent() throws Exception {
		MessageService service = new MessageService(app);
		service.saveUserAuthority(new JSONObject("{\"accountid\":\"wang\",\"student\":[{\"name\":\"张小明\",\"code\":\"1001\"}],"
				+ "\"teacher\":[{\"name\":\"王老师\",\"code\":\"2001\"}]}"));
		service.saveUserAuthority(new JSONObject("{\"accountid\":\"zxm\",\"teacher\":[{\"name\":\"赵老师\",\"code\":\"2002\"}]}"));
		// Index 1 holds students and 0 teachers. The second reply has no student list, so the old
		// one is cleared, not kept.
		assertTrue(service.getUserAuthority(1).isEmpty());
		assertEquals(1, service.getUserAuthority(0).size());
		assertEquals("2002", service.getUserAuthority(0).get(0).get("code"));
		service.saveUserAuthority(new JSONObject("{\"teacher\":[{\"name\":\"王老师\"}]}"));
		// A reply without accountid, whose teacher has no code, must neither throw nor leave the
		// database inside a transaction.
		assertFalse(HelpDb.getDb(app).getWritableDatabase().inTransaction());
	}

	@Test
	public void upgradingAVersionOneDatabaseRebuildsEveryTable() {
		SQLiteDatabase old = app.openOrCreateDatabase("xxt.db", Context.MODE_PRIVATE, null);
		// onCreate gives the old file every current table before it is stamped version 1. Opening
		// it through HelpDb must then upgrade over existing tables to reach version 2.
		new DBOpenHelper(app).onCreate(old);
		old.setVersion(1);
		old.close();
		assertEquals(2, HelpDb.getDb(app).getWritableDatabase().getVersion());
	}
}
