/*
 * Animates one cat through its life. spawn places it at a SpawnPoint and loads a random voice
 * clip, update slides it up into place and raises leaving after a delay, and handleTouch turns a
 * hit cat into a fading death. The state field, shared by update, draw and drawFading, marks each
 * phase, while variant plus frameOffset picks the bitmap. state starts at 0, where update, draw,
 * isAt and handleTouch do nothing, so none of them reads the spot, random source or sizes until
 * spawn has set them. Talking is started by tryStartTalking and ended by CatCompletionListener, a
 * hit or stop.
 */
package com.mivemex.shootingtomcat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.util.Random;

/*
 * Each cat is drawn by an instance of this class.
 */

public final class CatSprite {

	private int alpha;
	private MediaPlayer sound;
	private Random random;
	// 0 not in use, 1 moving into position, 2 killed, 3 in position, 4 being killed
	int state;
	/**
	 * Added to variant to index bitmaps: 0 gives the silent frame, 2 the talking frame.
	 * CatCompletionListener also writes it.
	 */
	int frameOffset;
	/**
	 * Cleared when the clip completes, on a hit and on stop.
	 */
	boolean talking;
	/**
	 * Raised once by update after leaveDelay ms in position; cleared by spawn, handleTouch and
	 * stop.
	 */
	boolean leaving;
	private float centerX;
	/**
	 * Holds the spot's y until spawn shifts it up by half the height, after which it is the cat's
	 * vertical center once in position.
	 */
	private float baseY;
	private float drawX;
	private float drawY;
	private float width;
	private float height;
	/**
	 * While moving, the time of the last slide step; after arrival, the time the cat reached its
	 * position.
	 */
	private long stateTime;
	private long spawnTime;
	private long hitTime;
	private long lastTalkTime;
	/**
	 * Milliseconds that must pass since lastTalkTime before the cat talks again.
	 */
	private int talkInterval;
	/**
	 * Index of this spot's silent bitmap; the matching talking bitmap is variant + 2.
	 */
	private int variant;
	private SpawnPoint spot;

	private int fadeDuration = 2000; // milliseconds to fade away
	private int moveDuration = 400; // milliseconds to move into position
	private int leaveDelay = 600; // milliseconds before a cat will leave
	private int idleLimit = 1000;
	private int layer = 0; // layer the cat will occupy, determined by spot
	/**
	 * Minimum milliseconds between slide steps while the cat moves into position.
	 */
	private long updateInterval = 60;

	private Context context;
	private Drawable[] drawables;
	/**
	 * Drawn only during the death fade, one per variant, scaled like the matching silent bitmap.
	 */
	private Bitmap[] fadeBitmaps;
	private Paint paint;
	/**
	 * Slots 0 and 1 hold the two silent variants and slots 2 and 3 their talking frames, so
	 * variant + frameOffset selects one.
	 */
	private Bitmap[] bitmaps;
	
	/**
	 * Loads and scales all six bitmaps up front. The drawables are used only to read intrinsic
	 * sizes, so every bitmap is scaled to its variant's drawable size.
	 */
	public CatSprite(Context context) {
		
		this.context = context; 

		// drawables only needed for getting intrinsic sizes
		drawables = new Drawable[2];
		drawables[0] = context.getResources().getDrawable(R.drawable.killcat);
		drawables[1] = context.getResources().getDrawable(R.drawable.killcathalf);
		
		fadeBitmaps = new Bitmap[2];

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		paint = new Paint();
		paint.setAlpha(255);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		fadeBitmaps[0] = GameUtils.loadBitmap(context, R.drawable.heinz3, options);
		fadeBitmaps[0] = Bitmap.createScaledBitmap(
				fadeBitmaps[0], 
				drawables[0].getIntrinsicWidth(),
				drawables[0].getIntrinsicHeight(),
				true
		);
		fadeBitmaps[1] = GameUtils.loadBitmap(context, R.drawable.heinz2, options);
		fadeBitmaps[1] = Bitmap.createScaledBitmap(
				fadeBitmaps[1],
				drawables[1].getIntrinsicWidth(),
				drawables[1].getIntrinsicHeight(),
				true
		);

		bitmaps = new Bitmap[4];
		bitmaps[0] = GameUtils.loadBitmap(context, R.drawable.killcat, options);
		bitmaps[0] = Bitmap.createScaledBitmap(
				bitmaps[0], 
				drawables[0].getIntrinsicWidth(),
				drawables[0].getIntrinsicHeight(),
				true
		);
		bitmaps[1] = GameUtils.loadBitmap(context, R.drawable.killcathalf, options);
		bitmaps[1] = Bitmap.createScaledBitmap(
				bitmaps[1],
				drawables[1].getIntrinsicWidth(),
				drawables[1].getIntrinsicHeight(),
				true
		);
		bitmaps[2] = GameUtils.loadBitmap(context, R.drawable.killcat_talking, options);
		// The talking frame takes its silent variant's size, so swapping frames never changes the
		// cat's footprint or hit area.
		bitmaps[2] = Bitmap.createScaledBitmap(
				bitmaps[2], 
				drawables[0].getIntrinsicWidth(),
				drawables[0].getIntrinsicHeight(),
				true
		);
		bitmaps[3] = GameUtils.loadBitmap(context, R.drawable.killcathalf_talking, options);
		bitmaps[3] = Bitmap.createScaledBitmap(
				bitmaps[3],
				drawables[1].getIntrinsicWidth(),
				drawables[1].getIntrinsicHeight(),
				true
		);

		drawables = null;
	}

	/**
	 * Talks only when more than talkInterval ms have passed, then draws a new interval of 500 to
	 * 3499 ms. For example, talking at t=1000 with nextInt returning 2000 means the next try
	 * succeeds after t=3500. With sound off, talking is still set but frameOffset stays 0.
	 */
	private void tryStartTalking() {
		// start talking again after a random interval
		if (GameUtils.now() - lastTalkTime > talkInterval) {
			lastTalkTime = GameUtils.now();
			talkInterval = random.nextInt(3000) + 500;
			talking = true;
			if (ShootingTomCat.soundOn) {
				sound.start();
				frameOffset = 2;
			}
		}
	}

	final int getSpotIndex() {
		return spot.index;
	}

	/**
	 * Moves the cat through its phases from the given clock time; in state 0 it does nothing.
	 */
	public final void update(long time) {

		// a new cat is ready to move into position
		if (state == 1) {

			if (time > stateTime + updateInterval) {
				stateTime = time;
				// t runs from 0 to 1 over moveDuration, so drawY falls from baseY + height to
				// baseY. With height 100 and t 0.25, drawY = baseY + 75.
				float t = (float) (time - spawnTime) / moveDuration;
				drawY = height - t * height + baseY;
			}

			// Snaps exactly to baseY once the move time is over, because stepped updates can stop
			// short of it.
			if (time > spawnTime + moveDuration) {
				drawY = baseY;
				state = 3;
				stateTime = time;
			}
			tryStartTalking();
		} else if (state == 2) {
			// a killed cat stays as it is
		} else if (state == 4) {

			// cat is in being death mode
			if (time - hitTime > fadeDuration) {
				// end death
				state = 0;
			}

		} else if (state == 3) {

			// leaving is raised only once, leaveDelay ms after arrival; the cat does not move
			// here.
			if (!leaving && time > stateTime + leaveDelay) {
				leaving = true;
			}
			tryStartTalking();
		}

	}

	/**
	 * Clips to the cat's final rectangle around centerX and baseY. While drawY is still below
	 * baseY, the part of the bitmap outside that rectangle is hidden, so the cat seems to rise out
	 * of its spot.
	 */
	public final void draw(Canvas canvas, int layer) {
		if (state != 0 && layer == this.layer) {
			// restore below undoes the clip, so later drawing on the canvas is not clipped.
			canvas.save();
			canvas.clipRect(
					centerX - width / 2.0F,
					baseY - height / 2.0F,
					centerX + width / 2.0F,
					baseY + height / 2.0F
			);

			int variantOffset = variant + frameOffset;

			canvas.drawBitmap(bitmaps[
				                          variantOffset
				                          ],
			                          drawX - width / 2.0F,
			                          drawY - height / 2.0F,
			                          paint);

			canvas.restore();
		}
	}

	/**
	 * Resets the sprite for a new life at spot. It must run before the cat is drawn or updated,
	 * because it sets the sizes, random source and sound those use.
	 */
	public final void spawn(SpawnPoint spot, int talkInterval, Random ran) {
		

		this.random = ran;
		this.talkInterval = talkInterval;

		lastTalkTime = GameUtils.now();

		this.spot = spot;
		centerX = this.spot.x;
		baseY = this.spot.y;
		layer = this.spot.layer;
		variant = this.spot.variant;

		// The size comes from the variant's silent bitmap; the talking bitmap has the same size.
		width = bitmaps[variant].getWidth();
		height = bitmaps[variant].getHeight();
		leaving = false;

		// On the spot with the last x index, spawnTime is set two move durations in the past, so
		// the first update call ends the slide at once.
		if (spot.index == SpawnPoint.xPositions.length - 1) {
			// zoom immediately into position
			spawnTime = GameUtils.now() - moveDuration * 2;
			drawY = baseY;
		} else {
			spawnTime = GameUtils.now();
			drawY = baseY + height;
		}

		drawX = centerX;
		// From here on, baseY is the cat's center once in position, half a height above the spot's
		// y; update interpolates drawY against this value.
		baseY -= height / 2.0F;
		frameOffset = 0;
		state = 1;
		alpha = 255;
		paint.setAlpha(alpha);
		// Releases the previous life's player, so its resources are freed before the field is
		// replaced.
		if (sound != null) {
			sound.release();
		}
		// Picks one of the five clips below with equal chance.
		int soundNum = random.nextInt(5);
		int[] res = new int[]{
			R.raw.milk1,
			R.raw.milk2,
			R.raw.milk3,
			R.raw.milk4,
			R.raw.milk5
		};

		sound = MediaPlayer.create(context, res[soundNum]);
		sound.setOnCompletionListener(new CatCompletionListener(this));
	}

	/**
	 * Compares the spot coordinates with exact float equality, so callers must pass the same
	 * values the SpawnPoint holds. An inactive cat matches nothing.
	 */
	public final boolean isAt(float x, float y) {
		return state == 0 ? false : spot.x == x && spot.y == y;
	}

	/**
	 * The hit test uses the full bitmap rectangle at the current drawX and drawY. A dying or
	 * inactive cat ignores touches.
	 */
	public final boolean handleTouch(MotionEvent e) {
		// returns true when the cat is killed
		if (state != 0 && state != 4) {
			float x = e.getX();
			float y = e.getY();

			if (GameUtils.isInside(x, y, drawX - width / 2.0F, drawY - height / 2.0F, width, height)) {
				// cat was killed: so, animate its disappearance

				try {
					if (sound.isPlaying()) {
						sound.stop();
					}
				} catch (Exception ex) {
				}
				// A stopped sound never completes, so the cat stops talking here.
				talking = false;
				leaving = false;
				alpha = 255;
				// hitTime starts the fade, which update ends and drawFading animates.
				hitTime = GameUtils.now();
				state = 4;
				return true;
			}

		}
		return false;
	}

	/**
	 * Makes the cat inactive at once, with no fade, and stops any playing clip.
	 */
	public final void stop() {
		try {
			if (sound.isPlaying()) {
				sound.stop();
			}
		} catch (Exception ex) {
		}
		talking = false;
		leaving = false;
		alpha = 255;
		state = 0;
	}

	/**
	 * Only dying cats draw here. Alpha falls linearly from 255 to 0 over fadeDuration: 500 ms
	 * after the hit, alpha = 255 - 255*500/2000 = 255 - 63 = 192. The 255L keeps the product in
	 * long arithmetic.
	 */
	public final void drawFading(Canvas canvas, int layer) {
		if (state != 0 && layer == this.layer) {
			if (state == 4) {
				alpha = 255 - (int) (255L * (GameUtils.now() - hitTime) / fadeDuration);
				if (alpha < 0) {
					alpha = 0;
				} else if (alpha > 255) {
					alpha = 255;
				}
				// draw and drawFading share this paint, so the cat's normal bitmap is also drawn
				// at this alpha from now on; spawn sets it back to 255.
				paint.setAlpha(alpha);

				canvas.drawBitmap(
					fadeBitmaps[
			                       	variant
			                       	],
			                       	drawX - width / 2.0F,
			                       	drawY - height / 2.0F,
			                       	paint
				);
			}
		}

	}

}
