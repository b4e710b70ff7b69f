/*
 * Tests of the splash screens. The launcher intent must open presenter.Intro, which shows a title
 * in a custom font, starts MainActivity and then finishes. The older Intro in this package shows
 * two GIF views and a third view before the same hand-over. A last test only checks that the
 * MainActivity2 layout inflates.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void launcherShowsTheSplashThenHandsOverToMainActivity() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Taken from the package manager, so the manifest's launcher entry is what gets checked.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(com.ralvatro.alinuxtools.presenter.Intro.class.getName(), launch.getComponent().getClassName());

		com.ralvatro.alinuxtools.presenter.Intro splash = Robolectric
				.buildActivity(com.ralvatro.alinuxtools.presenter.Intro.class, launch).setup().get();
		TextView title = splash.findViewById(R.id.textViewTitleSplash);
		// A typeface other than the default shows that a custom font was applied.
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		// The splash's own thread sets launched, starts MainActivity, then finishes: wait for the last step.
		Host.idleUntil("the cat to blink", () -> splash.launched != null && splash.isFinishing());

		// getNextStartedActivity consumes the recorded intent, so it can be read only once.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(com.ralvatro.alinuxtools.presenter.MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void olderSplashShowsBothGifsAndTheCatThenOpensMainActivity() {
		Intro splash = Robolectric.buildActivity(Intro.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		// The layout root holds exactly three children; the first two must be GIF views.
		assertEquals(3, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof GifDecoderView);
		assertTrue(content.getChildAt(1) instanceof GifDecoderView);
		// A decoded GIF is held either as a Movie or as a frame, so either being set counts.
		assertTrue(((GifDecoderView) content.getChildAt(0)).movie != null || ((GifDecoderView) content.getChildAt(0)).frame != null);

		// peek leaves the intent in place, so the get below still finds it.
		Host.idleUntil("the hand-over", () -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(com.ralvatro.alinuxtools.presenter.MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondMainLayoutOpens() {
		Activity screen = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertNotNull(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
	}
}
