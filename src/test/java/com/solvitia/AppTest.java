/*
 * Base for the Robolectric tests. The static state reset before each test would otherwise carry
 * over between tests run in one JVM. The helpers click, select and idle the main looper the way a
 * user's actions would, and subclasses read results through prefs, MessageService and Robolectric
 * shadows.
 */
package com.solvitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.solvitia.dao.HelpDb;
import com.solvitia.service.MessageService;
import com.solvitia.util.Constants;
import com.solvitia.util.MyApplication;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.SchoolServer;

/** Starts the server stand-in, points the app at it and clears the app's statics for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String PARENT_PHONE = "13800000001";
	protected SchoolServer server;
	protected Application app;
	protected SharedFileUtil prefs;

	@Before
	public void setUpApp() throws Exception {
		server = new SchoolServer("stubs/roster.csv");
		// These proxy properties send every plain HTTP URL to the local server whatever its host,
		// so the app's own server addresses need no change.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.port());
		// Runs each AsyncTask on the calling thread, so its result is ready once the main looper
		// is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears HelpDb's static dbo by reflection so that nothing kept by an earlier test carries
		// over.
		Field dbo = HelpDb.class.getDeclaredField("dbo");
		dbo.setAccessible(true);
		dbo.set(null, null);
		// Finishes activities left registered by an earlier test.
		MyApplication.exit();
		Constants.iswork = Constants.isswork = false;
		Constants.timing = 5;
		app = RuntimeEnvironment.getApplication();
		prefs = new SharedFileUtil(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Clicks, broadcasts and dialogs post work to the main looper; tests call this before checking
	 * what that work did.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	Intent nextActivity() {
		// Each call takes the next started intent off the queue and returns null once none are
		// left.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the sender login dialog from the activity's sendButton and confirms it. */
	static void senderLogin(Activity activity, String account, String password, int kind) {
		activity.findViewById(R.id.sendButton).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.sendAccount)).setText(account);
		((EditText) dialog.findViewById(R.id.sendPassword)).setText(password);
		((Spinner) dialog.findViewById(R.id.sendSpinner)).setSelection(kind);
		// Runs the work posted by the spinner selection before OK is pressed.
		idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Stores received messages for imei through the app's own reading of app_list.jsp's reply. */
	void receive(String imei, String... contents) throws Exception {
		prefs.saveData("imei", imei);
		StringBuilder json = new StringBuilder("[");
		for (String content : contents) {
			// Puts a comma before every element except the first, because after the first object
			// the builder is longer than "[". All messages share one redate, phone and sendOwner.
			json.append(json.length() > 1 ? "," : "").append("{\"content\":\"").append(content)
					.append("\",\"redate\":\"2012-11-25 18:02:06\",\"phone\":\"" + PARENT_PHONE + "\",\"sendOwner\":\"wang\"}");
		}
		new MessageService(app).saveMessage(imei, json.append("]").toString());
	}

	/** Picks these items in turn from one options menu, as the user does. */
	static void menu(Activity activity, int... ids) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int id : ids) {
			activity.onOptionsItemSelected(menu.findItem(id));
			idle();
		}
	}

	/** Registers this phone's parent with the stand-in, as LoginActivity does, under imei. */
	void registerParent(String imei) throws Exception {
		prefs.saveData("imei", imei);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNumber", PARENT_PHONE);
		params.put("name1", "张小明");
		params.put("imei", imei);
		ServerCon.sendMessage("http://www.campus-notify.example/app/app_login.jsp", "post", params);
	}
}
