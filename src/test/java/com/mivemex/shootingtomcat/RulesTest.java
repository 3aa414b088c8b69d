/*
 * Checks the rules that the game's jobs rest on, working on a separate CatManager built on the
 * launched view rather than on the scene's own spawner. Tests drive the manager and single cats
 * directly: pickSpawn is called until it returns null, update() is called on the GameUtils.now()
 * clock, and touches and drawing are made by hand. Time still passes through Device.pass, so
 * fading and slot release follow real milliseconds. Spot indices and positions come from
 * SpawnPoint's tables, and liveCats counts every cat that is not in state 0.
 */
package com.mivemex.shootingtomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the jobs rest on: where cats spawn, how many a wave brings, how a hit cat goes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Device.Surface.class)
@GraphicsMode(NATIVE)
public class RulesTest {
	private Device device;
	private CatManager manager;

	@Before
	public void launch() {
		device = Device.launch();
		// A manager of its own, so the game's thread never updates these cats.
		manager = new CatManager(device.view);
	}

	@After
	public void end() {
		device.end();
	}

	@Test
	public void pickSpawnGivesFreeSlotsOneCatAPairAndNullWhenFull() {
		int spawned = 0;
		// Fills slots until pickSpawn returns null. Every spot it hands out must be free of the
		// cats spawned so far, and each spot goes to the next unused cat.
		for (SpawnPoint spot = SpawnPoint.pickSpawn(manager); spot != null; spot = SpawnPoint.pickSpawn(manager)) {
			for (CatSprite cat : manager.cats) {
				assertFalse("slot " + spot.index + " is taken", cat.isAt(spot.x, spot.y));
			}
			manager.cats[spawned++].spawn(spot, 1000, new Random());
		}
		// Within each pair of spot indices exactly one is used. Since one slot of each of the
		// three pairs stays empty, the total is the number of positions minus three.
		for (int[] pair : new int[][] { { 1, 10 }, { 7, 9 }, { 8, 11 } }) {
			int live = 0;
			for (int i = 0; i < spawned; i++) {
				int index = manager.cats[i].getSpotIndex();
				live += index == pair[0] || index == pair[1] ? 1 : 0;
			}
			assertEquals("cats at " + pair[0] + "/" + pair[1], 1, live);
		}
		assertEquals(SpawnPoint.xPositions.length - 3, spawned);
	}

	@Test
	public void aWaveSpawnsAsManyCatsAsTheLevel() {
		GameStats.reset();
		GameStats.level = 3;
		// Two seconds of updates on the real clock at level 3 must leave exactly three cats
		// spawned.
		for (long end = GameUtils.now() + 2000; GameUtils.now() < end; device.pass(20)) {
			manager.update();
		}
		assertEquals(3, Device.liveCats(manager));

		GameStats.round = 4; // after three victories
		CatManager later = new CatManager(device.view);
		later.update();
		// With the round at 4, a new manager's first update spawns a single cat.
		assertEquals(1, Device.liveCats(later));
	}

	@Test
	public void aHitCatFadesAndFreesItsSlotAfterTwoSeconds() {
		SpawnPoint spot = SpawnPoint.pickSpawn(manager);
		CatSprite cat = manager.cats[0];
		// Spawned with 0, and after 500 ms the cat is talking.
		cat.spawn(spot, 0, new Random());
		device.pass(500);
		cat.update(GameUtils.now());
		assertTrue(cat.talking);
		// The touch lands 20 pixels above the spot point and counts as a hit.
		assertTrue(cat.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spot.x, spot.y - 20, 0)));
		assertFalse("a hit cat stops talking", cat.talking);

		device.pass(1000);
		Bitmap drawn = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawn one second after the hit onto a transparent bitmap; an alpha between 60 and 200 at
		// the touch point means the cat is partly faded.
		cat.drawFading(new Canvas(drawn), spot.layer);
		int alpha = Color.alpha(drawn.getPixel((int) spot.x, (int) spot.y - 20));
		assertTrue("half faded: " + alpha, alpha > 60 && alpha < 200);
		cat.update(GameUtils.now());
		assertTrue("slot held while fading", cat.isAt(spot.x, spot.y));

		// About 2.1 s after the hit the cat no longer holds the slot.
		device.pass(1100);
		cat.update(GameUtils.now());
		assertFalse("slot freed", cat.isAt(spot.x, spot.y));
	}

	@Test
	public void retreatingCatsStopTalking() {
		CatSprite cat = manager.cats[0];
		cat.spawn(SpawnPoint.pickSpawn(manager), 0, new Random());
		device.pass(20);
		cat.update(GameUtils.now());
		assertTrue(cat.talking);
		// Retreating silences a cat that was talking.
		manager.retreatCats();
		assertFalse(cat.talking);
	}
}
