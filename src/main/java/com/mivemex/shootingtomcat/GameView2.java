/*
 * Surface view that hosts the game. Its constructor registers it as the surface callback and
 * builds a GameThread, which starts when the surface exists and shuts down when the surface is
 * destroyed. Touches reach the thread's scene only in mode 1. Size and surface changes redraw the
 * background, through the activity or directly through the thread.
 */
package com.mivemex.shootingtomcat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView2 extends SurfaceView implements SurfaceHolder.Callback {

	GameThread gameThread;
	public Context context;
	SurfaceHolder holder;
	ShootingTomCat activity;

	public GameView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		setKeepScreenOn(true);
		if (null == holder) {
			holder = getHolder();
			holder.addCallback(this);
		}
		if (null == this.context) {
			this.context = context;
		}
		if (null == gameThread) {
			gameThread = new GameThread(this.context, this, holder, new GameViewHandler(this));
		}
		setFocusable(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		activity.refreshGameSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// touches only reach the game while the thread is in state 1
		if (gameThread.mode == 1) {
			gameThread.scene.onTouch(event);
		}

		// Returns true for every event, so the view keeps getting the rest of each gesture even
		// when the scene ignores it.
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (gameThread != null) {
			gameThread.drawBackground();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (gameThread != null) {
			gameThread.running = true;
			// A Thread can be started only once. ShootingTomCat.onResume puts a new GameThread in
			// place when the old one has finished.
			gameThread.start();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		gameThread.shutdown();
	}
}
