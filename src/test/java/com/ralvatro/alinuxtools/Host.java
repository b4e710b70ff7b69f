/*
 * Most waits go through idleFor, which alternates running the main looper with 10 ms sleeps so the
 * app's background threads can post their results; idleUntil repeats it until a condition holds or
 * a minute has passed. The view-tree walk feeds text assertions, and the remaining helpers reach
 * the app's files folder and the latest dialog.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The Android host's part in the tests: the shared storage on a mounted folder of this machine,
 * starting MainActivity, and running the main looper while the app's threads report.
 */
final class Host {

	static final String STORAGE = "/dev/shm";

	static void sharedStorage(boolean removable) {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(STORAGE));
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(STORAGE));
		// The test chooses whether the folder counts as removable storage, so it decides which
		// kind of storage the app sees.
		ShadowEnvironment.setExternalStorageRemovable(new File(STORAGE), removable);
	}

	static MainActivity startMain() {
		// setup takes the activity through create, start and resume, so its start-up work has run
		// by the time this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idleUntil(String what, BooleanSupplier done) {
		// One-minute limit; fail throws, so the loop never runs past it.
		long end = System.currentTimeMillis() + 60000;
		// The condition is checked before any idling, so one that already holds returns at once.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			idleFor(50);
		}
	}

	static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while idles at least once, even for zero milliseconds.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Wrapped so that callers need not declare InterruptedException.
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The texts of the visible text views under the view, in order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A null or non-visible view gives an empty list, and its children are not visited.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				// Empty texts are kept as well, unlike in the launcher's print.
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	static boolean anyContains(View view, String... parts) {
		for (String text : texts(view)) {
			boolean all = true;
			for (String part : parts) {
				// A text matches only when it holds every part; with no parts given, any visible
				// text view matches.
				all &= text.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** Puts a device tool of the test's own in the app's files folder, where the app keeps it. */
	static void tool(String name, String script) throws IOException {
		File tool = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileWriter writer = new FileWriter(tool);
		writer.write("#!/bin/sh\n" + script);
		writer.close();
		// Only the owner's execute bit is set, which is enough for the test process that runs it.
		tool.setExecutable(true);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idleFor(50);
	}
}
