/*
 * Ties the activity lifecycle to the game. onResume finds the GameView2, swaps a finished
 * GameThread for a new one that keeps its scene, reloads the stats, sets the paused flag from
 * CAN_RESUME and rebuilds the buttons; onPause writes the stats back. CatSprite reads the static
 * soundOn flag, which the options menu flips, before playing a voice.
 */
package com.mivemex.shootingtomcat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.admob.android.ads.AdView;
import com.admob.android.ads.br;

/**
 * Main activity: hosts the game view, the menu buttons and the sound toggle, and saves and
 * restores GameStats in the default shared preferences.
 */
public class ShootingTomCat extends Activity {
	/**
	 * Copied from the view in onResume; setupButtons and onBackPressed read it, so they need
	 * onResume to have run first.
	 */
	GameThread gameThread;
	private GameView2 gameView;
	private Button startButton;
	private Button resumeButton;
	private Button helpButton;
	private Button exitButton;
	public static boolean soundOn = true;
	private AdView adView;

	/**
	 * The resume button shows only when the thread reports paused, which onResume sets from the
	 * saved CAN_RESUME value. Listeners are rebuilt on every call.
	 */
	private void setupButtons() {
		startButton = (Button) findViewById(R.id.startbutton);
		resumeButton = (Button) findViewById(R.id.resumebutton);
		helpButton = (Button) findViewById(R.id.helpbutton);
		exitButton = (Button) findViewById(R.id.exitbutton);

		if (gameThread.isPaused()) {
			resumeButton.setVisibility(View.VISIBLE);
		} else {
			resumeButton.setVisibility(View.INVISIBLE);
		}

		startButton.setVisibility(View.VISIBLE);

		startButton.setOnClickListener(new StartClickListener(this));

		resumeButton.setOnClickListener(new RestartClickListener(this));

		helpButton.setOnClickListener(new NoOpClickListener(this));

		exitButton.setOnClickListener(new ExitClickListener(this));
	}

	public final void refreshGameSize() {
		if (gameThread != null) {
			gameThread.drawBackground();
		}
	}

	/**
	 * GONE removes the buttons from layout, unlike the INVISIBLE that setupButtons uses.
	 */
	final void hideMenuButtons() {
		startButton.setVisibility(View.GONE);
		resumeButton.setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Outside mode 0, back resets the game and shows the menu instead of leaving the activity.
		if (gameThread.mode != 0) {
			gameThread.prepareGame();
			setupButtons();
		} else {
			super.onBackPressed();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Use STREAM_MUSIC as the default stream when the music volume keys are used.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		br
		.a(
				new String[]{
						"emulator",
						"4477E4030C4B42AB6F3662F1FA30A061",
						"C47563B6475523C5B769EC588937B585",
						"23B7B4856739F662FC19022F423F6BF2"
				});

		adView = (AdView) findViewById(R.id.ad);
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);

		adView.a(45);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu swaps this item for one whose label matches soundOn before each
		// display.
		menu.add(0, 0, 0, "Switch sound on");
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				soundOn = !soundOn;
				break;
			default:
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("score", GameStats.score);
		editor.putInt("highscore", GameStats.highScore);
		editor.putInt("level", GameStats.level);
		editor.putInt("lives", GameStats.lives);
		editor.putInt("game", GameStats.round);
		// Resume is offered only when lives remain past level 1: level 3 with 2 lives can resume,
		// level 1 cannot.
		if (
				GameStats.lives > 0
				&& GameStats.level > 1
		) {
			editor.putBoolean("CAN_RESUME", true);
		} else {
			editor.putBoolean("CAN_RESUME", false);
		}
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes the item under id 0 and adds a fresh one, so the label follows the current
		// soundOn.
		menu.removeItem(0);
		if (soundOn) {
			menu.add(0, 0, 0, "Sound Off");
		} else {
			menu.add(0, 0, 0, "Sound On");
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (null == gameView) {
			gameView = (GameView2) findViewById(R.id.gameview);
		} else {
			// replace a finished game thread, keeping its game
			if (gameView.gameThread != null && gameView.gameThread.finished) {
				// Takes the scene before shutdown, so the new thread carries on the same game.
				GameScene game = gameView.gameThread.scene;
				gameView.gameThread.shutdown();
				gameView.gameThread = new GameThread(gameView.context, gameView, gameView.holder,
						new ResumeViewHandler(gameView));
				gameView.gameThread.scene = game;
			}
		}

		gameView.activity = this;
		gameThread = gameView.gameThread;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		GameStats.highScore = sp.getInt("highscore", 0);
		GameStats.score = sp.getInt("score", 0);
		GameStats.level = sp.getInt("level", 1);
		// On a first run, the defaults give level 1, 0 lives and no resume.
		GameStats.lives = sp.getInt("lives", 0);
		GameStats.round = sp.getInt("game", 1);
		// Must run before setupButtons, which reads the paused flag.
		gameThread.setPaused(sp.getBoolean("CAN_RESUME", false));


		setupButtons();
	}

}
