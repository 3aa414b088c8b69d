/*
 * Checks whole jobs of the game end to end. Each test launches a Device, often after writing a
 * saved game into the default SharedPreferences so that the Resume button leads straight into
 * play. It then taps, misses or waits, and asserts on GameStats, the scene's state, the HUD's text
 * or the posted frame. Timing rests on real time passing through Device.pass. Taps that must count
 * are therefore spaced with tapAfterASecond, while taps made right away are expected to change
 * nothing ("taps wait a second"). @After pauses the device so the game's thread stops.
 */
package com.mivemex.shootingtomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Each job of the game, through ShootingTomCat as it joins the classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Device.Surface.class)
@GraphicsMode(NATIVE)
public class GameTest {
	private Device device;

	@After
	public void end() {
		device.end();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Launches with a saved game that can be resumed, and resumes it into play. */
	private void resume(int score, int highScore, int level, int lives, int round) {
		// The round is stored under "game". CAN_RESUME makes the menu show Resume, and commit()
		// writes synchronously, so the launch that follows reads these values.
		prefs().edit().putInt("score", score).putInt("highscore", highScore).putInt("level", level)
				.putInt("lives", lives).putInt("game", round).putBoolean("CAN_RESUME", true).commit();
		device = Device.launch();
		device.play(R.id.resumebutton);
	}

	private void missThrice() {
		device.miss();
		device.miss();
		device.miss();
		// Three misses in a row lead to state 1; the callers check that a life was lost.
		device.waitForState(1);
	}

	private void tapAfterASecond() {
		// 1100 ms is just over the one second during which the scene ignores taps.
		device.pass(1100);
		device.tap(240, 400);
	}

	private String line(String name) throws ReflectiveOperationException {
		// Reads the scene's private hud through reflection, then a named field of that
		// HudRenderer, which must hold a String.
		Field hud = GameScene.class.getDeclaredField("hud");
		hud.setAccessible(true);
		return (String) HudRenderer.class.getDeclaredField(name).get(hud.get(device.scene()));
	}

	@Test
	public void thirdMissCostsALifeThenShowsTheTarget() {
		device = Device.launch();
		device.play(R.id.startbutton);
		missThrice();
		assertEquals(2, GameStats.lives);
		device.tap(240, 400);
		// A tap straight after losing the life falls inside the one-second wait and leaves the
		// state as it was.
		assertEquals("taps wait a second", 1, device.scene().state);
		tapAfterASecond();
		assertEquals(7, device.scene().state);
		tapAfterASecond();
		assertEquals(0, device.scene().state);
	}

	@Test
	public void tooManyTalkingCatsCostALifeAndFreezeSpawning() {
		device = Device.launch();
		device.play(R.id.startbutton);
		// Long sounds, so that the cats' talk overlaps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		device.waitForState(9);
		assertEquals(2, GameStats.lives);
		device.tap(240, 400);
		assertEquals("taps wait a second", 9, device.scene().state);
		// Cats are counted when state 9 is reached; 3.5 s later the count must be the same, so no
		// cat spawned in that time.
		int cats = Device.liveCats(device.scene().spawner);
		device.pass(3500);
		assertEquals("no cat spawns", cats, Device.liveCats(device.scene().spawner));
		device.tap(240, 400);
		assertEquals(7, device.scene().state);
	}

	@Test
	public void reachingTheTargetShowsTheNextLevelAndItsTarget() throws Exception {
		// A hit scores 100, so 52900 becomes 53000, which ends level 2 and raises the level to 3.
		// The HUD then shows level 3 with a target of 57000.
		resume(52900, 52900, 2, 3, 2);
		device.waitFor("a cat hit", () -> device.tapCat());
		device.waitForState(6);
		assertEquals(3, GameStats.level);
		tapAfterASecond();
		assertEquals(5, device.scene().state);
		assertEquals("Next level :3", line("lineOne"));
		assertEquals("Target score for next level: 57000", line("lineThree"));
		tapAfterASecond();
		assertEquals(3, device.scene().state);
	}

	@Test
	public void afterLevelNineVictoryRaisesTheRoundAndPlaysLevelOne() {
		// 49900 plus one hit of 100 is 50000, which finishes level 9 in round 1; victory raises
		// the round to 2 and play restarts at level 1.
		resume(49900, 49900, 9, 3, 1);
		device.waitFor("a cat hit", () -> device.tapCat());
		device.waitForState(6);
		device.waitForState(10);
		assertEquals(2, GameStats.round);
		tapAfterASecond();
		assertEquals(0, device.scene().state);
		assertEquals(1, GameStats.level);
	}

	@Test
	public void gameOverThenTapStartsAFreshGame() {
		// One life left, so three misses end the game. A tap then resets the score to 0, and the
		// high score of 9000 stays, as GameStats.reset keeps it.
		resume(4000, 9000, 3, 1, 2);
		missThrice();
		tapAfterASecond();
		assertEquals(2, device.scene().state);
		assertEquals(0, GameStats.score);
		tapAfterASecond();
		assertEquals(8, device.scene().state);
		tapAfterASecond();
		assertEquals(0, device.scene().state);
		assertEquals(1, GameStats.level);
		assertEquals(1, GameStats.round);
		assertEquals(3, GameStats.lives);
		assertEquals(9000, GameStats.highScore);
	}

	@Test
	public void beatingTheHighScoreBlinksItForThreeSeconds() {
		// A high score of 50 means the first hit, worth 100, beats it.
		prefs().edit().putInt("highscore", 50).commit();
		device = Device.launch();
		device.play(R.id.startbutton);
		device.waitFor("a cat hit", () -> device.tapCat());
		assertEquals(100, GameStats.highScore);
		boolean shown = false;
		boolean hidden = false;
		// Samples the high-score box about every 60 ms for two seconds of real time; blinking
		// means both a frame with text and a frame without it were seen.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; device.pass(60)) {
			boolean text = device.showsText(222, 5, 300, 45);
			shown |= text;
			hidden |= !text;
		}
		assertTrue("blinks", shown && hidden);
		// By now more than three seconds have passed since the beat, so the box must show text in
		// every sample, even while further hits raise the score.
		device.pass(1500);
		for (int i = 0; i < 10; i++, device.pass(60)) {
			assertTrue("steady", device.showsText(222, 5, 300, 45));
			device.tapCat();
		}
	}

	@Test
	public void pauseSavesTheGameAndResumeContinuesIt() {
		resume(5000, 9000, 3, 2, 1);
		assertEquals(5000, GameStats.score);
		assertEquals(3, GameStats.level);
		device.waitFor("a cat hit", () -> device.tapCat());
		device.pause();
		SharedPreferences saved = prefs();
		// 5000 plus one hit of 100 gives 5100; pausing writes it together with the unchanged high
		// score, level, lives and round.
		assertEquals(5100, saved.getInt("score", 0));
		assertEquals(9000, saved.getInt("highscore", 0));
		assertEquals(3, saved.getInt("level", 0));
		assertEquals(2, saved.getInt("lives", 0));
		assertEquals(1, saved.getInt("game", 0));
		assertTrue(saved.getBoolean("CAN_RESUME", false));

		// A new launch in the same process reads the saved flag and shows Resume.
		device = Device.launch();
		assertEquals(View.VISIBLE, device.activity.findViewById(R.id.resumebutton).getVisibility());
	}

	@Test
	public void backReturnsToTheMenuThenLeaves() {
		resume(5000, 9000, 3, 2, 1);
		device.activity.onBackPressed();
		// Back during play returns the thread to mode 0, the menu, with Resume shown because the
		// game was saved.
		assertEquals(0, device.activity.gameThread.mode);
		assertEquals(View.VISIBLE, device.activity.findViewById(R.id.startbutton).getVisibility());
		assertEquals(View.VISIBLE, device.activity.findViewById(R.id.resumebutton).getVisibility());

		device.play(R.id.startbutton);
		device.activity.onBackPressed();
		// After a fresh Start, back shows the menu without Resume, and a second back finishes the
		// activity.
		assertEquals(View.INVISIBLE, device.activity.findViewById(R.id.resumebutton).getVisibility());
		device.activity.onBackPressed();
		assertTrue(device.activity.isFinishing());
	}

	@Test
	public void soundMenuFlipsSoundAndSilencesHits() {
		device = Device.launch();
		Menu menu = new RoboMenu(device.activity);
		device.activity.onCreateOptionsMenu(menu);
		device.activity.onPrepareOptionsMenu(menu);
		// Item 0's title names the action: Device switches sound on, so the item first reads
		// "Sound Off" and flips after one selection.
		assertEquals("Sound Off", menu.findItem(0).getTitle().toString());
		device.activity.onOptionsItemSelected(menu.findItem(0));
		device.activity.onPrepareOptionsMenu(menu);
		assertEquals("Sound On", menu.findItem(0).getTitle().toString());

		device.play(R.id.startbutton);
		device.waitFor("a cat hit", () -> device.tapCat());
		// With sound off, none of the spawner's explosion players may be playing after the hit.
		for (MediaPlayer explosion : device.scene().spawner.explosionSounds) {
			assertFalse(explosion.isPlaying());
		}
	}

	@Test
	public void exitFinishes() {
		device = Device.launch();
		device.click(R.id.exitbutton);
		assertTrue(device.activity.isFinishing());
	}
}
