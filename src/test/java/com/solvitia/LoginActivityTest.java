package com.solvitia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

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
}
