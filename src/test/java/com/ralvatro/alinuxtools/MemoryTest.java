/*
 * One test lets the app's own scan read this machine and compares the result with busybox free.
 * The others stop the scans and feed ThreadMemory made-up lines in kilobytes, so each label and
 * each bar width follows from known numbers.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

	MainActivity main;

	@Before
	public void open() {
		main = Host.startMain();
	}

	@After
	public void exit() {
		main.exitApp();
	}

	String label(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Stops the app's own scans, so that only the test feeds the memory thread. */
	ThreadMemory quietThread() {
		main.exitApp();
		// The 2.5 second idle gives the stopped scans time to end and lets anything they posted
		// run first, so none of it overwrites the test's values.
		Host.idleFor(2500);
		return new ThreadMemory(main, main.handlerMemory, main);
	}

	@Test
	public void labelsShowTheMachinesRamAndNoSwap() {
		Host.idleUntil("the RAM figures", () -> label(R.id.textViewTotalRam).startsWith("Ram\n") && label(R.id.textViewRamUsedFree).contains("/"));

		String mem = Shell.exec("busybox free | grep Mem:");
		// The second field of the Mem row is the total in kilobytes, and 1048576 of them make one
		// gigabyte.
		double totalGigabytes = Long.parseLong(mem.trim().split("\\s+")[1]) / 1048576.0;
		// substring(4) drops the "Ram\n" prefix.
		String shown = label(R.id.textViewTotalRam).substring(4);
		assertTrue(shown, shown.endsWith("G"));
		// Either decimal mark is accepted, and 0.011 allows for rounding to the two decimals
		// shown.
		assertEquals(totalGigabytes, Double.parseDouble(shown.replace("G", "").replace(',', '.')), 0.011);

		Host.idleUntil("the swap label", () -> label(R.id.textViewTotalSwap).equals(main.getString(R.string.swap_disabled)));
	}

	@Test
	public void ramSwitchesToGigabytesAbove1024Megabytes() {
		// Fields are total, used and free: 1048576 KB is exactly 1024M and stays in megabytes,
		// while 2097152 and 1572864 are above it and show as 2.00G and 1.50G.
		quietThread().getRam("Mem: 1048576 2097152 1572864 0 0 0");
		Host.idleFor(50);
		assertEquals("Ram\n1024M", label(R.id.textViewTotalRam));
		assertEquals("2.00G/1.50G", label(R.id.textViewRamUsedFree));
	}

	@Test
	public void swapShowsDisabledWhenAbsentAndItsFiguresWhenPresent() {
		ThreadMemory thread = quietThread();
		// 2097152 KB gives a 2048M total, and used 524288 with free 1572864 give 512M and 1536M;
		// the swap figures stay in megabytes here.
		thread.getSwap("Swap: 2097152 524288 1572864");
		Host.idleFor(50);
		assertEquals("Swap\n2048M", label(R.id.textViewTotalSwap));
		assertEquals("512M/1536M", label(R.id.textViewSwapUsedFree));

		// A zero total replaces the figures with the disabled text.
		thread.getSwap("Swap: 0 0 0");
		Host.idleFor(50);
		assertEquals(main.getString(R.string.swap_disabled), label(R.id.textViewTotalSwap));
	}

	@Test
	public void usedAndFreeShareTheBarWidth() {
		ThreadMemory thread = quietThread();
		main.sizeLinearPercentageMemory = 400;
		// Used 750 of 1000 on a 400 pixel bar gives 300 to used and the remaining 100 to free; the
		// swap line below reverses that split.
		thread.getRam("Mem: 1000 750 250");
		thread.getRamPercentages();
		assertEquals(300, main.ramUsedMinWidth.intValue());
		assertEquals(100, main.ramFreeMinWidth.intValue());

		thread.getSwap("Swap: 1000 250 750");
		thread.getSwapPercentages();
		assertEquals(100, main.swapUsedMinWidth.intValue());
		assertEquals(300, main.swapFreeMinWidth.intValue());
	}

	@Test
	public void internalRowIsReadWithOrWithoutItsDeviceColumn() {
		ThreadMemory thread = quietThread();
		// Where the decimal mark is a comma too, the bar is worked out from these figures.
		Locale.setDefault(Locale.GERMANY);
		// With the device column first, 3145728 KB shows as 3.00G, 1048576 KB as 1024.00M rather
		// than 1.00G, and 2097152 KB as 2.00G.
		thread.getInternalMem("/dev/block/dm-0 3145728 1048576 2097152 33% /data");
		assertEquals("3.00G", main.internalTotal.replace(',', '.'));
		assertEquals("1024.00M", main.internalUsed.replace(',', '.'));
		assertEquals("2.00G", main.internalFree.replace(',', '.'));

		// Without the device column every figure sits one field earlier; 512000 KB shows as
		// 500.00M.
		thread.getInternalMem("512000 256000 256000 50% /data");
		assertEquals("500.00M", main.internalTotal.replace(',', '.'));

		main.sizeLinearPercentageMemory = 200;
		// The last row is half used, so a 200 pixel bar gives 100 to used.
		thread.getInternalPercentages();
		assertEquals(100, main.internalUsedMinWidth.intValue());
	}
}
