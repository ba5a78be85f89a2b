/*
 * Robolectric tests of the splash screen handing over to the main menu, with time moved only by
 * TestHost.idle so its timed steps fire at set points. One test follows the hand-off and checks
 * the menu it opens, one destroys the splash early, and one checks a closed splash can be
 * collected.
 */
package com.obdavik.tech.ilearn.colors.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.obdavik.tech.iLearnColors.R;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land")
public class CSplashScreenTest {

	@Before
	public void setUp() {
		TestHost.start();
	}

	@Test
	public void splashRunsItsTimelineThenOpensTheMainMenu() {
		CSplashScreen splash = Robolectric.buildActivity(CSplashScreen.class).setup().get();
		// Still up at 8000 ms; the next 200 ms cross the hand-off, so it falls between 8000 and
		// 8200 ms.
		TestHost.idle(8000);
		assertFalse(splash.isFinishing());

		TestHost.idle(200);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(iLearnColors.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The menu is built from the very intent the splash started.
		iLearnColors menu = Robolectric.buildActivity(iLearnColors.class, next).setup().get();
		RelativeLayout main = menu.findViewById(R.id.main_layout);
		// turtle, title, frog, purchase, music, sound, rate us, more games, flag and play
		assertEquals(10, main.getChildCount());
		assertEquals(R.drawable.app_title_en, TestViews.backgroundOf(main.getChildAt(1)));
		assertEquals(R.drawable.play, TestViews.backgroundOf(main.getChildAt(9)));
	}

	@Test
	public void splashLeftBeforeItsTimelineEndsOpensNothingLater() {
		// Destroyed before any timed step runs; idling past the hand-off time must start nothing.
		CSplashScreen splash = Robolectric.buildActivity(CSplashScreen.class).setup().pause().stop().destroy().get();
		TestHost.idle(9000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theSplashIsNotKeptOnceClosed() {
		ActivityController<CSplashScreen> splash = Robolectric.buildActivity(CSplashScreen.class).setup();
		TestHost.idle(8200);
		Robolectric.buildActivity(iLearnColors.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
		// Only this weak reference is left once the controller variable is cleared, so the splash
		// can be collected.
		WeakReference<CSplashScreen> closed = new WeakReference<CSplashScreen>(splash.pause().stop().destroy().get());
		splash = null;
		TestHost.idle(1000);
		// System.gc is only a request, so it is asked up to five times.
		for(int i = 0; i < 5 && closed.get() != null; i++)
			System.gc();
		assertNull(closed.get());
	}
}
