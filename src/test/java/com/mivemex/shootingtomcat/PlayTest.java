/*
 * Walks one session from the menu through how-to-play, tap-to-start, a hit, a miss and a few
 * seconds of play, then back to the menu. At each step it checks a state or a pixel and saves the
 * composed screen as a PNG under target/screens, named in order.
 */
package com.mivemex.shootingtomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches the game, plays it for a few seconds and saves each screen it passes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Device.Surface.class)
@GraphicsMode(NATIVE)
public class PlayTest {
	private Device device;

	@After
	public void end() {
		device.end();
	}

	@Test
	public void playsFromMenuToHitsAndMissesAndBack() {
		device = Device.launch();
		assertEquals(View.VISIBLE, device.activity.findViewById(R.id.startbutton).getVisibility());
		device.save("1-menu");

		device.click(R.id.startbutton);
		// Start is GONE, not INVISIBLE, once the game begins.
		assertEquals(View.GONE, device.activity.findViewById(R.id.startbutton).getVisibility());
		device.waitForState(12);
		device.save("2-how-to-play");
		device.tap(240, 400);
		device.waitForState(3);
		device.save("3-tap-to-start");
		device.tap(240, 400);
		device.waitForState(0);

		device.waitFor("a cat in position", () -> device.tapCat());
		// The first hit of a fresh game scores exactly 100.
		assertEquals(100, GameStats.score);
		device.save("4-cat-hit");
		device.miss();
		device.save("5-missed");
		// The MISSED text must show as white pixels in this box, near the tap at (300, 150).
		assertTrue("a MISSED text beside the tap", device.showsText(150, 100, 300, 135));
		// Keeps hitting cats for up to three seconds of real time, stopping early if the scene
		// leaves state 0.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && device.scene().state == 0) {
			device.tapCat();
			device.pass(60);
		}
		device.save("6-playing");

		device.activity.onBackPressed();
		assertEquals(0, device.activity.gameThread.mode);
		assertEquals(View.VISIBLE, device.activity.findViewById(R.id.startbutton).getVisibility());
		device.save("7-back-at-menu");
	}
}
