/*
 * Tests of the Linux process list. One starts a copy of sleep under its own name, waits for its
 * row, kills it from the row's dialog, and then checks that the user and process filters narrow
 * the list. Another replaces top with a script that prints one fixed frame, to check how columns
 * are mapped by the header. A third checks header parsing. Each test assigns main, and exit()
 * closes it afterwards.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessTest {

	/**
	 * Cached for the whole test run, so the binary is copied only on the first call to sleeper().
	 */
	static String SLEEPER;

	MainActivity main;

	/** A sleeping process with a name of its own: sleep, copied under another name. */
	static Process sleeper() throws Exception {
		if (SLEEPER == null) {
			File copy = new File(Files.createTempDirectory("alinux").toFile(), "alinuxsleeper");
			Files.copy(Paths.get("/bin/sleep"), copy.toPath());
			copy.setExecutable(true);
			SLEEPER = copy.getAbsolutePath();
		}
		// The 4242-second sleep outlives the test; the caller ends it by a kill from the app or by
		// destroy().
		return new ProcessBuilder(SLEEPER, "4242").start();
	}

	@After
	public void exit() {
		main.exitApp();
	}

	void openLinuxList() {
		// The Linux list is chosen only once busybox in the app's files folder is executable.
		Host.idleUntil("the tools to be installed", () -> new File(main.getFilesDir(), "busybox").canExecute());
		main.linuxProcRadio.performClick();
	}

	/**
	 * Returns the first row whose texts include the name, or null when no row matches yet.
	 */
	View rowOf(String procName) {
		for (int i = 0; i < main.processListLayout.getChildCount(); i++) {
			View row = main.processListLayout.getChildAt(i);
			if (Host.texts(row).contains(procName)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Opens the filter dialog without a source view, chooses the radio option, types the text and
	 * confirms.
	 */
	void filter(int option, String text) {
		main.doFilterDialog(null);
		Dialog dialog = Host.latestDialog();
		dialog.findViewById(option).performClick();
		((EditText) dialog.findViewById(R.id.editTextFilter)).setText(text);
		Host.click(dialog, R.id.buttonOkFilter);
	}

	@Test
	public void listShowsARunningProcessWhoseDialogKillsItAndTheFilterNarrowsTheList() throws Exception {
		Process sleep = sleeper();
		main = Host.startMain();
		openLinuxList();
		Host.idleUntil("the sleep row", () -> rowOf(SLEEPER) != null);

		rowOf(SLEEPER).performClick();
		Dialog dialog = Host.latestDialog();
		assertEquals(String.valueOf(sleep.pid()), Host.text(dialog, R.id.textViewPid));
		assertEquals(SLEEPER, Host.text(dialog, R.id.textViewProcess));
		// Memory must be a positive whole number of kilobytes, such as "512K".
		assertTrue(Host.text(dialog, R.id.textViewLinuxProcMem).matches("[1-9][0-9]*K"));
		Host.click(dialog, R.id.buttonKillProcess);
		// The dialog's kill must end the process within 10 seconds and close the dialog.
		assertTrue(sleep.waitFor(10, TimeUnit.SECONDS));
		assertFalse(dialog.isShowing());

		// A fresh sleeper gives the process filter something to find after the first one was
		// killed.
		Process other = sleeper();
		filter(R.id.radioButtonUser, "nosuchuser");
		Host.idleUntil("an empty list", () -> main.processListLayout.getChildCount() == 0);

		filter(R.id.radioButtonProcess, SLEEPER);
		// Each row shows three texts (CPU, user, name), so the list holds only sleeper rows when
		// the name count times 3 equals the text count, for example 2 names among 6 texts.
		Host.idleUntil("only its rows", () -> main.processListLayout.getChildCount() > 0
				&& Host.texts(main.processListLayout).stream().filter(t -> t.equals(SLEEPER)).count() * 3
						== Host.texts(main.processListLayout).size());
		other.destroy();
	}

	@Test
	public void topFramesAreReadByTheirHeaderWithShortRowsShiftedAndDuplicatesDropped() throws Exception {
		// The script prints one frame, then sleeps so no later frame replaces it. PID 103 repeats
		// the user and name of 101, and the kthreadd row lacks the PCY column.
		Host.tool("top", "echo 'User 5%, System 1%'\n"
				+ "echo '  PID CPU% S RSS PCY UID Name'\n"
				+ "echo '  101  5% S 1000K fg root alpha'\n"
				+ "echo '  102  5% S 2000K fg system alpha'\n"
				+ "echo '  103  5% S 1000K fg root alpha'\n"
				+ "echo '    2  0% S 0K root kthreadd'\n"
				+ "echo\n"
				+ "sleep 60\n");
		main = Host.startMain();
		openLinuxList();
		Host.idleUntil("the frame", () -> main.processListLayout.getChildCount() > 0);

		// 103 is dropped as a repeat, 102 stays because its user differs, and the short row is
		// shifted so root and kthreadd land under UID and Name; CPU is padded to four characters.
		assertEquals(Arrays.asList("  5%", "root", "alpha", "  5%", "system", "alpha", "  0%", "root", "kthreadd"),
				Host.texts(main.processListLayout));
		// The first of the repeated rows, PID 101, is the one kept.
		Proc alpha = (Proc) main.listProcess.get(0);
		assertEquals("101", alpha.pid);
		assertEquals("1000K", alpha.getMemory());
	}

	@Test
	public void headerColumnsDropInverseVideoMarks() {
		main = Host.startMain();
		ThreadProcessUtils thread = new ThreadProcessUtils(main, main.appsHandler, main);
		// Both inverse-video marks are removed, the one without its escape byte at the start and
		// the full reset at the end, leaving only the column names.
		assertEquals(Arrays.asList("PID", "CPU%", "Name"), thread.getOrderColumns("[7m  PID CPU% Name\u001B[0m"));
	}
}
