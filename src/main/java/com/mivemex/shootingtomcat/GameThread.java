/*
 * Draws the game on a SurfaceHolder from its own thread. run loops while running, holding the
 * holder's lock for each frame. In mode 0 it only paints the background; in mode 1 it runs one
 * GameScene update and draws the scene. Listeners switch the mode through startGame, prepareGame
 * or by setting it directly. shutdown ends the loop and waits for run to report finished.
 */
package com.mivemex.shootingtomcat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.SurfaceHolder;

public final class GameThread extends Thread
{
   GameScene scene;
   private SurfaceHolder surfaceHolder;
   private Handler handler;
   private Context context;

   /** The drawable to use as the background of the animation canvas */
   private Drawable background;

   int mode; // 0 - background only, 1 - game scene

   /**
    * Volatile because run and shutdown read and write them from different threads.
    */
   volatile boolean finished;
   public volatile boolean running;
   private boolean paused;

   GameView2 view;

   public GameThread(Context context, GameView2 _view, SurfaceHolder holder, Handler handler)
   {
      super();
      this.surfaceHolder = holder;
      this.handler = handler;
      this.context = context;
      view = _view;

      this.background = context.getResources().getDrawable(R.drawable.background);
   }

   /**
    * Sizes the background and the clouds to the view, so the view must already have its size.
    */
   public final void drawBackground()
   {

      if (background != null) {
         GameUtils.setDrawableBounds(background, 0, view.getWidth(), view.getHeight());
      }
      if (scene != null) {
         scene.updateBackgrounds();
      }
   }

   public final void setPaused(boolean p)
   {
      paused = p;
   }

   /**
    * Busy-waits up to 900 ms for run to set finished, then forces it. The references are dropped
    * only if run ended; a loop still running keeps them for the pass it is in.
    */
   public final void shutdown()
   {
      running = false;
      long started = GameUtils.now();
      boolean stopped = true;
      while (!finished) {
         if (GameUtils.now() > started + 900) {
            finished = true;
            stopped = false;
         }
      }
      if (stopped) {
         handler = null;
         surfaceHolder = null;
         scene = null;
      }
   }

   /**
    * A new scene starts in loading; an existing one resumes to the start screen or the intro.
    * Stats are kept only when the game was paused.
    */
   final void startGame() {
      if (scene == null) {
         scene = new GameScene(view);
      } else {
         scene.setResumed(paused);
      }
      if (!paused) {
         GameStats.reset();
      }
      mode = 1;
   }

   public final boolean isPaused()
   {
      return paused;
   }

   /**
    * Requires scene to exist. State 13 loads the clouds lazily. paused marks a game worth
    * resuming: lives left and a level past 1.
    */
   public final void prepareGame()
   {
      mode = 0;

      scene.state = 13;

      paused = GameStats.lives > 0
         && GameStats.level > 1;
   }

   @Override
   public final void run()
   {
      // run does not set running, so running must be true before start or the loop ends at once.
      finished = false;

      Canvas canvas = null;

      while (running) {

         canvas = null;
         try {
            synchronized (surfaceHolder) {

               if (mode == 1) {

                  /* update game! */
                  scene.update();

                  // States other than play sleep 100 ms per frame; play runs as fast as lockCanvas
                  // allows.
                  if (scene.state != 0 ) {
                     GameUtils.sleep();
                  }
                  /* redraw canvas */
                  canvas = surfaceHolder.lockCanvas();
                  scene.draw(canvas);

               } else if (mode == 0) {
                  GameUtils.sleep();
                  canvas = surfaceHolder.lockCanvas();
                  if (background != null) {
                     background.draw(canvas);
                  }
               }
            }
         } finally {
            // shutdown may have cleared surfaceHolder, so it is checked before unlocking.
            if (canvas != null && surfaceHolder != null) {
               surfaceHolder.unlockCanvasAndPost(canvas);
            }
         }

      }

      finished = true;
   }
}
