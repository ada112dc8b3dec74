/*
 * Drives a first launch step by step and prints each screen's visible texts as it is reached. It
 * starts the splash screen and lets the main looper run two seconds of posted work. It then builds
 * whatever activity that screen started from the recorded intent. When that screen is the guide,
 * it moves the pager to index 3 and taps the guide image to reach the next screen.
 */
package com.telromex.kbzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): launches the app from its launcher under Robolectric against the
 * replacement server, follows the screens a first run shows, and prints each screen it lands on.
 * Not part of the test run (its name matches no test pattern).
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		Activity screen = start(SplashActivity.class);
		print(screen);
		// Posts delayed by up to two seconds run here, so a screen the splash starts after a delay
		// is recorded before follow reads it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		screen = follow(screen);
		print(screen);
		if (screen instanceof GuideActivity) {
			((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3);
			ShadowLooper.idleMainLooper();
			click(screen, R.id.guide_taste_image);
			screen = follow(screen);
			print(screen);
		}
	}

	/**
	 * Builds the activity named by the intent this screen started last, and hands it that intent;
	 * unlike next in the base class, it checks neither that something was started nor which class
	 * it was.
	 */
	private static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private static void print(Activity screen) {
		System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + texts(screen));
	}
}
