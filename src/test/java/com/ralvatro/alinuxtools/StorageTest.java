/*
 * Tests of the storage figures. Host.sharedStorage chooses whether the shared storage counts as
 * removable, an sdcard. Labels are compared with busybox df on that storage after converting
 * kilobytes to gigabytes. A shadow lists the shared storage second among the external files
 * folders. The last tests check Storage's unit conversion and formatting, and how ThreadStorage
 * finds a mount point.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Kilobytes to gigabytes, for example 2097152 gives 2.0.
	 */
	static double gigabytes(String kilobytes) {
		return Long.parseLong(kilobytes) / 1048576.0;
	}

	/**
	 * Removes the G suffix, so "1.56G" gives 1.56.
	 */
	static double shown(String size) {
		return Double.parseDouble(size.replace("G", ""));
	}

	@Test
	public void labelsShowTheStorageAsDfDoesAndTheDetailsDialogOpensAndCloses() {
		Host.sharedStorage(false);
		MainActivity main = Host.startMain();
		TextView total = main.findViewById(R.id.textViewTotalInternal);
		TextView usedFree = main.findViewById(R.id.textViewInternalUsedFree);
		Host.idleUntil("the storage figures", () -> total.getText().toString().matches("Internal\nStorage\n[0-9.]+G"));

		// The last df line holds filesystem, total, used and available in kilobytes, so df[1] is
		// the total and df[3] the free space.
		String[] df = Shell.exec("busybox df " + Host.STORAGE + " | tail -1").trim().split("\\s+");
		// substring(17) skips "Internal\nStorage\n" (8 + 1 + 7 + 1 characters); the figures may
		// differ by up to 0.01 GB.
		assertEquals(gigabytes(df[1]), shown(total.getText().toString().substring(17)), 0.01);
		// The label reads "used/free", so parts[0] is used and parts[1] is free.
		String[] parts = usedFree.getText().toString().split("/");
		assertEquals(gigabytes(df[3]), shown(parts[1]), 0.01);
		// With the storage not removable, the sdcard label shows that none is available.
		assertEquals("Sdcard\nNo available", ((TextView) main.findViewById(R.id.textViewTotalExternal)).getText().toString());

		total.performClick();
		Dialog dialog = Host.latestDialog();
		assertTrue(dialog.isShowing());
		// The internal partition's details report /data as the mount point.
		assertEquals("/data", Host.text(dialog, R.id.textViewMountPoint));
		assertEquals(total.getText().toString().substring(17), Host.text(dialog, R.id.textViewTotalPartition));
		assertEquals(parts[0], Host.text(dialog, R.id.textViewUsedPartition));
		assertEquals(parts[1], Host.text(dialog, R.id.textViewFreePartition));
		Host.click(dialog, R.id.buttonCancelPartition);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.exitApp();
	}

	@Test
	public void removableStorageIsTheSdcard() {
		Host.sharedStorage(true);
		MainActivity main = Host.startMain();
		TextView total = main.findViewById(R.id.textViewTotalExternal);
		Host.idleUntil("the sdcard figures", () -> total.getText().toString().matches("Sdcard\n[0-9.]+G"));
		// When removable, the shared storage becomes the sdcard, mounted at Host.STORAGE.
		assertEquals(Host.STORAGE, main.externalStorage.getMountPoint());
		main.exitApp();
	}

	/** A device that lists another volume's folder first and the shared storage's second. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class SharedStorageListedSecond extends ShadowContextImpl {
		/**
		 * Returns two folders, one under /mnt/media_rw first and the shared storage's second.
		 */
		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			return new File[] { new File("/mnt/media_rw/Android/data/x/files"), new File(Host.STORAGE + "/Android/data/x/files") };
		}
	}

	@Test
	@Config(shadows = SharedStorageListedSecond.class)
	public void internalStorageListedSecondFillsTheInternalBar() {
		Host.sharedStorage(true);
		MainActivity main = Host.startMain();
		TextView total = main.findViewById(R.id.textViewTotalInternal);
		Host.idleUntil("the storage figures", () -> total.getText().toString().matches("Internal\nStorage\n[0-9.]+G"));
		int used = ((TextView) main.findViewById(R.id.textViewInternalUsed)).getMinWidth();
		int free = ((TextView) main.findViewById(R.id.textViewInternalFree)).getMinWidth();
		// The used and free bar widths must add up to the full bar width, so the bar is filled.
		assertEquals(main.sizeLinearPercentageStorage.intValue(), used + free);
		main.exitApp();
	}

	@Test
	public void sizesAreReadInKilobytesByTheirUnit() {
		Storage storage = new Storage();
		// G multiplies by 1048576 (1.5 gives 1572864) and M by 1024; K stays as is, a bare number
		// is bytes divided by 1024 (2048 gives 2), and text with no number gives null.
		assertEquals(1572864f, storage.getRealKBytes("1.5G"), 0f);
		assertEquals(2048f, storage.getRealKBytes("2M"), 0f);
		assertEquals(5f, storage.getRealKBytes("5K"), 0f);
		assertEquals(2f, storage.getRealKBytes("2048"), 0f);
		assertNull(storage.getRealKBytes("tmpfs"));
	}

	@Test
	public void formattedSizesKeepTwoDecimalsWithoutRounding() {
		// From kilobytes, 1644167 / 1048576 is 1.5679..., shown as 1.56G and not 1.57; 1000 / 1024
		// is 0.976..., shown as 0.97M; 512 / 1024 gives 0.5M, with no trailing zero.
		Storage storage = new Storage("/sdcard", "1644167", "1000", "512");
		storage.initStorageValues();
		storage.initStorageValuesFormated();
		assertEquals("1.56G", storage.getTotal());
		assertEquals("0.97M", storage.getUsed());
		assertEquals("0.5M", storage.getFree());
	}

	@Test
	public void mountPointIsThePathBeforeItsAndroidFolder() {
		MainActivity main = Host.startMain();
		ThreadStorage thread = new ThreadStorage(main, main.storageHandler, main);
		// The mount point is the path before its /Android folder; a path without one gives an
		// empty string.
		assertEquals("/storage/emulated/0", thread.parseStorageFromExternalFilesDirs("/storage/emulated/0/Android/data/x/files"));
		assertEquals("", thread.parseStorageFromExternalFilesDirs("/storage/emulated/0/data"));
		main.exitApp();
	}
}
