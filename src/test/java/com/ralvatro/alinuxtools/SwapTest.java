/*
 * Tests of the swap dialogs, run against the app with the shared storage made removable before
 * each test. After each test the app is closed and the alinuxtools folder on the storage is
 * removed. openSwapDialog waits for root, busybox and a storage figure before opening the dialog.
 * createSwapFile walks through enabling a swap file of a given size. The tests cover a file that
 * swapon refuses, a size too large, internal storage when there is no sdcard, a swap partition
 * found by a fake busybox, and disabling swap.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SwapTest {

	/**
	 * Assigned by openSwapDialog; exit() needs it set.
	 */
	MainActivity main;

	@Before
	public void removableStorage() {
		Host.sharedStorage(true);
	}

	@After
	public void exit() {
		main.exitApp();
		// Removes the swap file so the next test starts without one.
		Shell.exec("rm -rf " + Host.STORAGE + "/alinuxtools");
	}

	/** Opens the app, waits for root, the tools and the storage figures, and opens the swap dialog. */
	Dialog openSwapDialog() {
		main = Host.startMain();
		// Waits until root is reported, busybox is executable and either storage has its free
		// space read.
		Host.idleUntil("root, the tools and the storage", () -> MainActivity.rootAvailable
				&& new File(main.getFilesDir(), "busybox").canExecute()
				&& (main.externalStorage.getFree() != null || main.internalStorage.getFree() != null));
		main.swapButton.performClick();
		return Host.latestDialog();
	}

	/** Enable → no partition found → swap file on the sdcard → the size typed. */
	void createSwapFile(String size) {
		Host.click(openSwapDialog(), R.id.buttonOkSwap);
		// The swap-file dialog is recognised by its sdcard option being present.
		Host.idleUntil("the swap file dialog", () -> Host.latestDialog().findViewById(R.id.radioButtonSwapExtStorage) != null);
		Dialog fileDialog = Host.latestDialog();
		// With an sdcard present, the sdcard option starts checked.
		assertTrue(((RadioButton) fileDialog.findViewById(R.id.radioButtonSwapExtStorage)).isChecked());
		Host.click(fileDialog, R.id.buttonOkSwapFile);
		Dialog sizeDialog = Host.latestDialog();
		((EditText) sizeDialog.findViewById(R.id.textViewSwapFileSize)).setText(size);
		Host.click(sizeDialog, R.id.buttonOkSetDevice);
	}

	String latestAlertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" when no alert exists, and prefixing "" turns a null message into text.
		return alert == null ? "" : "" + shadowOf(alert).getMessage();
	}

	@Test
	public void enablingASwapFileEndsInTheErrorThatSwaponGives() {
		createSwapFile("64M");
		// The typed "64M" is stored as "64".
		assertEquals("64", main.SWAP_FILE_SIZE);
		assertEquals(main.getString(R.string.enabling_swap_storage_ext), shadowOf(main.swapProgressDialog).getMessage().toString());
		Host.idleUntil("the error dialog", () -> latestAlertMessage().startsWith("swapon: "));
		assertTrue(latestAlertMessage(), latestAlertMessage().contains(Host.STORAGE + "/alinuxtools/fileswap.swp"));
		// The file is written at its full size, 64 * 1024 * 1024 = 67108864 bytes, before swapon
		// fails.
		assertEquals(64 * 1024 * 1024, new File(Host.STORAGE + "/alinuxtools/fileswap.swp").length());
	}

	@Test
	public void aSwapFileLargerThanTheFreeSpaceIsRefused() {
		createSwapFile("1000000MB");
		// A size far beyond the free space ends in the no-space message, and no data is written to
		// the file.
		Host.idleUntil("the no-space message", () -> main.getString(R.string.no_space_left)
				.equals("" + shadowOf(main.swapProgressDialog).getMessage()));
		assertFalse(new File(Host.STORAGE + "/alinuxtools/fileswap.swp").length() > 0);
	}

	@Test
	public void withoutAnSdcardTheSwapFileGoesOnInternalStorage() {
		// Overrides the removable storage set in removableStorage, so only internal storage
		// remains.
		Host.sharedStorage(false);
		Host.click(openSwapDialog(), R.id.buttonOkSwap);
		Host.idleUntil("the swap file dialog", () -> Host.latestDialog().findViewById(R.id.radioButtonSwapIntStorage) != null);
		Dialog fileDialog = Host.latestDialog();
		RadioButton internal = fileDialog.findViewById(R.id.radioButtonSwapIntStorage);
		assertTrue(internal.isShown() && internal.isChecked());
		// Without an sdcard, its option is hidden and the internal one is checked.
		assertFalse(fileDialog.findViewById(R.id.radioButtonSwapExtStorage).isShown());
		Host.click(fileDialog, R.id.buttonOkSwapFile);
		assertTrue(main.internalStorage.getEnable_swap());
		assertFalse(main.externalStorage.getEnable_swap());
	}

	@Test
	public void aSwapPartitionFoundIsEnabled() throws Exception {
		// The fake busybox answers fdisk on mmcblk0 with one partition of type 82, Linux swap,
		// lets swapon succeed, and hands every other call to the real busybox.
		Host.tool("busybox", "[ \"$1 $3\" = 'fdisk /dev/block/mmcblk0' ] && echo '/dev/block/mmcblk0p3 1 2 1024000 82 Linux swap' && exit 0\n"
				+ "[ \"$1\" = swapon ] && exit 0\n"
				+ "exec /bin/busybox \"$@\"\n");

		Host.click(openSwapDialog(), R.id.buttonOkSwap);
		Host.idleUntil("the partition dialog", () -> Host.latestDialog().findViewById(R.id.radioButtonSwapPartition) != null);
		// The partition's device name is taken from the first field of the fdisk line.
		assertEquals("/dev/block/mmcblk0p3", MainActivity.SWAP_DEV_PARTITION);
		Host.click(Host.latestDialog(), R.id.buttonOkSwapDoit);
		Host.idleUntil("the success dialog", () -> latestAlertMessage().equals("Swap enabled"));
	}

	@Test
	public void disablingSwapEndsWithTheSwitchOff() {
		// The sdcard is the only storage (see removableStorage).
		Dialog dialog = openSwapDialog();
		dialog.findViewById(R.id.radioButtonDisableSwap).performClick();
		Host.click(dialog, R.id.buttonOkSwap);
		// Confirms the alert that asks whether to disable swap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the confirmation set the delete flag before it is checked.
		Host.idleFor(50);
		assertTrue(main.SWAP_FILE_DELETE);
		Host.idleUntil("the end of the flow", () -> !main.swapProgressDialog.isShowing());
		// The switch is off once its background comes from the switchoff2 drawable.
		Host.idleUntil("the switch off", () -> shadowOf(main.swapButton.getBackground()).getCreatedFromResId() == R.drawable.switchoff2);
		assertEquals(main.getString(R.string.swap_disabled), ((TextView) main.findViewById(R.id.textViewTotalSwap)).getText().toString());
	}
}
