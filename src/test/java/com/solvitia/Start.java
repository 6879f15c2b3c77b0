/*
 * Resolves the launcher activity class by reflection from the launch intent and builds it. It lets
 * pending work run, then walks the view tree for its texts and draws the decor view into a bitmap.
 */
package com.solvitia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity against the server
 * stand-in, prints the texts on its screen and saves a picture of it to target/start.png. Run by
 * the README's start command; the normal test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		idle();
		View decor = activity.getWindow().getDecorView();
		print(decor);
		// createBitmap throws for a zero width or height, so this relies on the decor having been
		// laid out. The NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view) {
		// Prints only visible, non-empty text, walking depth first in child order. Buttons and
		// edit fields count too, since they are TextViews.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
