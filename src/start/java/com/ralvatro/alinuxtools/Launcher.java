/*
 * Finds the launcher activity through the package's launch intent instead of naming it, and
 * catches the splash's hand-over from the shadow's record of started activities, because
 * Robolectric records an activity start without launching it. MainActivity is then built from that
 * same intent, so it gets whatever extras the splash put in.
 */
package com.ralvatro.alinuxtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app from its launcher with Robolectric as the Android host: the splash hands over to
 * MainActivity, which runs for about 20 seconds while its scans report; then what the screen shows
 * is printed and saved as target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The host's part: the shared storage is a mounted folder of this machine.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/shm"));
		// Both the private and the public storage paths point at one folder, so anything the app
		// writes there lands on this machine.
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("/dev/shm"));

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getName());

		Intent next = null;
		// Polls every 50 ms for up to 10 seconds; if the splash starts nothing in that time, next
		// stays null and the run stops on the following line.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Idling runs whatever has been posted to the main looper, including work the splash
			// queued.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		System.out.println("The splash opened " + next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// No condition ends this wait; it always lasts the full 20 seconds so the scans have time
		// to post their results.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = main.getWindow().getDecorView();
		System.out.println("---- MainActivity shows ----");
		print(screen);
		// The bitmap takes the window's laid-out size, and drawing the decor view paints the whole
		// screen into it under the native graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the target folder must exist or the
		// stream cannot be opened.
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("---- saved " + png.getAbsolutePath() + " ----");
		main.exitApp();
	}

	static void print(View view) {
		// Hidden views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks become " | " so that each text view prints on one line.
			System.out.println(((TextView) view).getText().toString().replace("\n", " | "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
