/*
 * Replaces the activity manager's kill call with a recorder, so memory cleaning is judged by the
 * packages it asked to kill. Each test builds MainActivity through Host, and press clicks an alert
 * button and then idles briefly so the work behind the button reaches the main thread before the
 * checks.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.KillRecorder.class)
public class MainScreenTest {

	/** The host's activity manager, keeping every package it was asked to kill. */
	@Implements(ActivityManager.class)
	public static class KillRecorder extends ShadowActivityManager {
		/**
		 * Static and safe to use across threads, because kills can arrive from the app's threads
		 * while the test reads; it outlives each test, so a test that uses it clears it first.
		 */
		static final List<String> killed = new CopyOnWriteArrayList<>();

		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			// Records the package instead of calling the real method, so nothing on the host is
			// killed.
			killed.add(packageName);
		}
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.taskAffinity = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.idleFor(50);
	}

	static int buttonArt(MainActivity main) {
		// Reads which drawable resource the button's background was built from, which tells the on
		// art from the off art.
		return shadowOf(main.cleanMemoryButton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void cleaningKillsEveryOtherAppAndShowsTheResult() {
		install("org.example.one");
		install("org.example.two");
		// Cleared after the installs but before the activity starts, so only this test's kills
		// remain.
		KillRecorder.killed.clear();
		MainActivity main = Host.startMain();

		main.cleanMemoryButton.performClick();
		assertEquals(R.drawable.switchon, buttonArt(main));
		// Declining must bring back the off art and kill nothing.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(R.drawable.switchoff, buttonArt(main));
		assertTrue(KillRecorder.killed.isEmpty());

		main.cleanMemoryButton.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(R.drawable.switchoff, buttonArt(main));
		// After confirming, the newest alert is the result message, not the question.
		assertEquals(main.getString(R.string.memory_cleaned), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The kills are awaited rather than asserted at once, since they can land after the
		// message shows; the app's own package must never be among them.
		Host.idleUntil("the kills", () -> KillRecorder.killed.containsAll(List.of("org.example.one", "org.example.two")));
		assertFalse(KillRecorder.killed.contains(main.getPackageName()));
		main.exitApp();
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity main = Host.startMain();
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps the activity running; confirming both finishes it and sets
		// exitRequested.
		assertFalse(main.isFinishing());

		main.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(main.exitRequested);
	}

	@Test
	public void firstRunNoticeShowsUntilItIsClosed() {
		MainActivity first = Host.startMain();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("New Google policy data protection notice.", shadowOf(notice).getTitle().toString());
		// The neutral button closes the notice; the second start shows no new alert, so the latest
		// one is still the first notice.
		press(DialogInterface.BUTTON_NEUTRAL);
		first.exitApp();

		MainActivity second = Host.startMain();
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
		second.exitApp();
	}

	@Test
	public void menuInflatesAndStoragePermissionsAreAskedForOnlyWhenMissing() {
		MainActivity main = Host.startMain();
		assertTrue(main.onCreateOptionsMenu(new RoboMenu(main)));
		String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// With neither permission granted, starting the activity asks for both storage permissions
		// in this order.
		assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		main.exitApp();

		// Granted for the whole application, so the next activity finds them and asks for nothing,
		// which leaves its last request null.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
		MainActivity granted = Host.startMain();
		assertNull(shadowOf(granted).getLastRequestedPermission());
		granted.exitApp();
	}
}
