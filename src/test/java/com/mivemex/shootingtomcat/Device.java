/*
 * Drives the game's activity under Robolectric the way a device and a player would. launch()
 * builds and sets up ShootingTomCat. show() then gives the view's Surface shadow a back bitmap and
 * fires the surface callbacks, so the game's own thread can lock, draw into and post frames. Each
 * post copies the back bitmap into shown, which frame(), showsText() and save() read from the test
 * thread. Time moves only through pass(), which sleeps in real time for the game thread while
 * idling the main looper by the same amount; tap(), waitFor() and save() all rely on it.
 */
package com.mivemex.shootingtomcat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's part under Robolectric: a surface that posts whole frames, the window's surface
 * callbacks, sounds that play for a short while, and real time passing on the main looper.
 * Test classes register {@link Surface} with @Config(shadows = Device.Surface.class).
 */
final class Device {

	/** SurfaceView's shadow, whose holder draws into a bitmap and posts it as the shown frame. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view; Device reaches it through Shadow.extract to set its back
		 * bitmap and fire its callbacks.
		 */
		final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		Bitmap back;
		volatile Bitmap shown;

		@Override
		public Canvas lockCanvas() {
			// Gives null until show() has set a back bitmap, so a draw attempt before the surface
			// is created gets no canvas.
			return back == null ? null : new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Posts a copy, not back itself, so the test thread reads a finished frame while the
			// game thread draws the next one into back; the canvas argument is not used, since it
			// always wraps back.
			shown = back.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	final ActivityController<ShootingTomCat> controller;
	final ShootingTomCat activity;
	final GameView2 view;
	private final Holder holder;
	private boolean surfaceUp;

	/**
	 * Sound is switched on and the media info provider is set before setup(), so the players the
	 * activity creates during setup already find a 150 ms duration.
	 */
	private Device() {
		// A fresh process: sound on, and each raw sound plays for 150 ms.
		ShootingTomCat.soundOn = true;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		controller = Robolectric.buildActivity(ShootingTomCat.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.gameview);
		// The cast holds only when the test class registers Device.Surface through @Config;
		// otherwise the view has the default shadow and this throws.
		holder = ((Surface) Shadow.extract(view)).holder;
		// Setup alone fires no surface callbacks, so the surface is created here, after the view
		// has been laid out and has a size.
		show();
	}

	static Device launch() {
		return new Device();
	}

	/** The window shows: the surface is created at the view's size. */
	void show() {
		surfaceUp = true;
		// The back bitmap takes the view's laid-out size, so posted frames match the view pixel
		// for pixel.
		holder.back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
	}

	void pause() {
		controller.pause();
		// Cleared before the destroyed callbacks run, so a later end() does not pause a second
		// time.
		surfaceUp = false;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** Pauses the activity unless a test already did, which stops the game's thread. */
	void end() {
		if (surfaceUp) {
			pause();
		}
	}

	GameScene scene() {
		// Null until the game thread has built its scene; waitForState checks for that.
		return activity.gameThread.scene;
	}

	/** Lets real time pass while the main looper runs what is posted to it. */
	void pass(long millis) {
		// Works in 20 ms steps and rounds up: pass(30) runs two steps, which is 40 ms. Zero runs
		// no steps. The sleep gives the game's thread real time, and idleFor moves the main
		// looper's clock by the same 20 ms and runs what is due.
		for (long t = 0; t < millis; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	void waitFor(String what, BooleanSupplier condition) {
		boolean met = condition.getAsBoolean();
		// Checks once before waiting, so a condition that already holds costs no time. Otherwise
		// it tries at most 500 more times, 20 ms apart, which is about ten seconds plus whatever
		// the condition itself spends; tapCat, for example, passes 40 ms with each tap.
		for (int i = 0; i < 500 && !met; i++) {
			pass(20);
			met = condition.getAsBoolean();
		}
		// The message adds the scene's state when a scene exists, which shows where a run got
		// stuck.
		assertTrue("waited for " + what + (scene() == null ? "" : ", in state " + scene().state), met);
	}

	void waitForState(int state) {
		waitFor("state " + state, () -> scene() != null && scene().state == state);
	}

	void tap(float x, float y) {
		long time = SystemClock.uptimeMillis();
		// DOWN and UP go to the same point, with the UP event timed 50 ms later. The 40 ms passed
		// afterwards let the game's thread handle the touch before the caller checks the result.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		pass(40);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** From the menu's Start or Resume through loading, how-to-play and tap-to-start into play. */
	void play(int button) {
		click(button);
		waitForState(12);
		tap(240, 400);
		waitForState(3);
		tap(240, 400);
		waitForState(0);
	}

	/** Taps the first cat that stands in position, as a player would; false when none does. */
	boolean tapCat() {
		for (CatSprite cat : scene().spawner.cats) {
			if (cat.state == 3) {
				int i = cat.getSpotIndex();
				// Spawn positions are given on a 480 by 800 grid and are scaled to the view's real
				// size; for example, an x of 100 on a 960-pixel-wide view becomes 200. The tap
				// lands 20 pixels above the spot, as the hit in RulesTest does.
				tap(SpawnPoint.xPositions[i] * view.getWidth() / 480f,
						SpawnPoint.yPositions[i] * view.getHeight() / 800f - 20);
				return true;
			}
		}
		return false;
	}

	/** The cats on the field: spawned and not yet gone. */
	static int liveCats(CatManager manager) {
		int live = 0;
		for (CatSprite cat : manager.cats) {
			// Only state 0 counts as absent, so cats that are fading or otherwise not standing
			// still count as live.
			live += cat.state == 0 ? 0 : 1;
		}
		return live;
	}

	/** Whether the last posted frame has a white pixel in the box: text drawn there. */
	boolean showsText(int left, int top, int right, int bottom) {
		Bitmap frame = frame();
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				int c = frame.getPixel(x, y);
				// A pixel counts as white when all three channels are above 220. The box excludes
				// right and bottom, and a frame must already have been posted.
				if (Color.red(c) > 220 && Color.green(c) > 220 && Color.blue(c) > 220) {
					return true;
				}
			}
		}
		return false;
	}

	/** An empty patch of sky: a tap there never hits a cat. */
	void miss() {
		tap(300, 150);
	}

	Bitmap frame() {
		return holder.shown;
	}

	/** Saves the last posted frame with the layout's other views over it, as target/screens/NAME.png. */
	void save(String name) {
		// The 200 ms wait gives the game thread time to post a frame of the latest state before it
		// is captured.
		pass(200);
		ViewGroup root = (ViewGroup) view.getParent();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		Bitmap frame = frame();
		if (frame != null) {
			// The surface frame goes first, at the view's offset in its parent, so the buttons and
			// other views are painted over it.
			canvas.drawBitmap(frame, view.getLeft(), view.getTop(), null);
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Each visible sibling is drawn in child order at its own position; save and restore
			// undo the translate before the next child.
			if (child != view && child.getVisibility() == View.VISIBLE) {
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				child.draw(canvas);
				canvas.restore();
			}
		}
		File dir = new File("target/screens");
		// The path is relative to the working directory, and the result of mkdirs is not checked;
		// a failed write shows up as the IOException below.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
