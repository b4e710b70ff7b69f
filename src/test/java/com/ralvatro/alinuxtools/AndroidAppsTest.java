/*
 * Starts real sleep and tail processes on this machine, then installs fake packages whose process
 * names match them or not and gives each a running task. The test expects rows only for the
 * versioned apps tied to a running process, and it checks the details dialog of one row and that
 * its kill button names that package to the activity manager.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidAppsTest {

	/**
	 * Filled by runApp and handed to the shadow activity manager once every app has been added.
	 */
	List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();

	/** Installs an app and gives it a running task, as the host's package and activity managers hold them. */
	void runApp(String label, String versionName, String processName) {
		PackageInfo info = new PackageInfo();
		// The package name comes from the label, so "Sleeper" becomes org.example.sleeper, the
		// value that the dialog and the kill are checked against.
		info.packageName = "org.example." + label.toLowerCase();
		info.versionName = versionName;
		info.versionCode = 12;
		// In this order the test expects the dialog text "INTERNET\nCAMERA\n": the prefix dropped
		// and each name followed by a line break.
		info.requestedPermissions = new String[] { "android.permission.INTERNET", "android.permission.CAMERA" };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// The test relies on this name to tie the app to a running host process; "nosuchprocess"
		// matches none.
		info.applicationInfo.processName = processName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(info.packageName, info.packageName + ".Main");
		tasks.add(task);
	}

	View rowOf(MainActivity main, String appName) {
		// The list's contains compares whole strings, so a row matches only when one of its
		// visible texts equals the name exactly; with no match the result is null.
		for (int i = 0; i < main.processListLayout.getChildCount(); i++) {
			if (Host.texts(main.processListLayout.getChildAt(i)).contains(appName)) {
				return main.processListLayout.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void listShowsRunningAppsFoundAmongTheProcessesAndKillsOne() throws Exception {
		// Real processes, so a scan of running processes can see them; both keep running until
		// they are destroyed at the end.
		Process sleep = new ProcessBuilder("sleep", "4444").start();
		Process tail = new ProcessBuilder("tail", "-f", "/dev/null").start();
		runApp("Sleeper", "1.2", "sleep");
		runApp("Tailer", "3.0", "tail");
		// Unversioned shares the sleep process but has no version name, and Elsewhere names a
		// process that never runs; neither may get a row.
		runApp("Unversioned", null, "sleep");
		runApp("Elsewhere", "1.0", "nosuchprocess");
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setTasks(tasks);

		MainActivity main = Host.startMain();
		// Making busybox executable is the last step of installing each tool, so the apps list is
		// only opened once that has happened.
		Host.idleUntil("the tools to be installed", () -> new File(main.getFilesDir(), "busybox").canExecute());
		main.androidAppRadio.performClick();
		Host.idleUntil("both app rows", () -> rowOf(main, "Sleeper") != null && rowOf(main, "Tailer") != null);
		// Three entries are expected in the underlying list, although only two rows are shown.
		assertEquals(3, main.listProcessAndroid.size());
		assertFalse(Host.texts(main.processListLayout).contains("Unversioned"));
		assertFalse(Host.texts(main.processListLayout).contains("Elsewhere"));

		rowOf(main, "Sleeper").performClick();
		Dialog dialog = Host.latestDialog();
		assertEquals("org.example.sleeper", Host.text(dialog, R.id.textViewAndroidPackage));
		assertEquals("Sleeper", Host.text(dialog, R.id.textViewAndroidName));
		assertEquals("sleep", Host.text(dialog, R.id.textViewAndroidProcess));
		assertEquals("12", Host.text(dialog, R.id.textViewAndroidVersion));
		assertEquals("1.2", Host.text(dialog, R.id.textViewUserAndroidVersionName));
		assertEquals("INTERNET\nCAMERA\n", Host.text(dialog, R.id.textViewAndroidPermissions));
		// Host.click also idles 50 ms, so the kill and the closing of the dialog have run before
		// the checks below.
		Host.click(dialog, R.id.buttonKillProcess);
		// The shadow keeps the last package passed to killBackgroundProcesses as its background
		// package.
		assertEquals("org.example.sleeper", shadowOf(activityManager).getBackgroundPackage());
		assertFalse(dialog.isShowing());

		main.exitApp();
		// Destroyed here so the processes do not outlive the test run.
		sleep.destroy();
		tail.destroy();
	}
}
