/*
 * Runs the game's screens through the integer state: loading, intro, start, play, level and life
 * messages, game over and victory. The game thread calls update each frame, and in the cat states
 * it drives CatManager, checks the score against the level target, counts talking cats and fades
 * miss popups. onTouch scores hits, counts misses and moves between screens. Most message screens
 * ignore taps for one second after their time stamp. Score, level, round, lives and high score are
 * kept in GameStats, shared with the rest of the game.
 */
package com.mivemex.shootingtomcat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * Holds the game's state machine: update advances the current state, draw renders it, and onTouch
 * handles taps for it.
 */
public final class GameScene
{
   GameView2 view;
   /**
    * Three background layers. Cats on layer i are drawn right after clouds[i], so later layers
    * cover earlier ones.
    */
   private Drawable[] clouds;

   private HudRenderer hud;
   /**
    * Misses since the last resetGame; the third one costs a life.
    */
   private int missCount;
   private long lifeLostTime;
   /**
    * A pool of three labels. A miss while all three are showing gets no label.
    */
   private FloatingText[] popups;
   private long resetTime;
   private long messageTime;
   private long recordTime;
   private boolean recordShown;

   /**
    * 30 plus 5 per level at construction, e.g. 35 at level 1.
    */
   private int hudOffset;
   private long levelCompleteTime;
   // 0 - playing, 1 - missed three times, 2 - game over, 3 - start screen, 4 - loading,
   // 5 - next level message, 6 - level completed, 7 - target message, 8 - restart message,
   // 9 - too many cats, 10 - victory message, 12 - intro, 13 - fly in
   int state;
   int messageIndex; // 1 - target / restart message, 3 - next level, 4 - game complete
   boolean transitioning;
   private float density;

   /**
    * Not set in this class; drawPlaying draws no cats while it is null.
    */
   CatManager spawner;
   /**
    * Makes the loading state load the clouds and start GameLoaderThread only once.
    */
   private boolean loaded;

   /**
    * Starts in loading state 4, so the first update loads the clouds and starts the loader.
    */
   public GameScene(GameView2 view)
   {
      this.view = view;
      density = view.getResources().getDisplayMetrics().density;
      hud = new HudRenderer(view, this);
      hudOffset = 30 + 5 * GameStats.level;
      hud.topOffset = hudOffset;
      this.state = 4; // loading

      popups = new FloatingText[3];
      for (int i = 0; i < popups.length; i++) {
         popups[i] = new FloatingText();
      }
   }

   /**
    * Sizes each cloud to the full view, so the clouds must already be loaded.
    */
   public final void updateBackgrounds()
   {
      for (int i = 0; i < clouds.length; i++) {
         GameUtils.setDrawableBounds(clouds[i], 0, view.getWidth(), view.getHeight());
      }
   }
   /**
    * Draws the cats of each layer between the clouds, then the HUD, then each visible popup at
    * text size 30 with its current alpha.
    */
   private void drawPlaying(Canvas canvas)
   {
      // cats are drawn between the cloud layers
      for (int i = 0; i < clouds.length; i++) {
         clouds[i].draw(canvas);
         if (spawner != null) {
            for (int j = 0; j < spawner.cats.length; j++) {
               spawner.cats[j].draw(canvas, i);
               spawner.cats[j].drawFading(canvas, i);
            }
            spawner.paint.setColor(Color.RED);
            spawner.paint.setStyle(Paint.Style.STROKE);
         }
      }
      hud.drawStats(canvas);
      for (int i = 0; i < popups.length; i++) {
         if (popups[i].visible) {
            FloatingText popup = popups[i];
            popup.paint.setColor(Color.WHITE);
            popup.paint.setTextSize(30);
            popup.paint.setAlpha(popup.alpha);
            canvas.drawText(popup.text, popup.x, popup.y, popup.paint);
         }
      }
   }

   public final void draw(Canvas canvas)
   {
      // Every state except play draws the clouds first as a background; play draws them inside
      // drawPlaying. State 13 draws only the clouds.
      if (state != 0) {
         for (int i = 0; i < clouds.length; i++) {
            clouds[i].draw(canvas);
         }
      }

      switch (state) {
         case 0: { // playing
            drawPlaying(canvas);
            break;
         }
         case 1: { // missed three times
            drawPlaying(canvas);
            hud.drawTooManyMisses(canvas);
            break;
         }
         case 2: { // game over
            hud.drawGameOver(canvas);
            break;
         }
         case 3: { // start screen
            hud.drawTapToStart(canvas);
            break;
         }
         case 4: { // loading
            hud.drawLoading(canvas);
            break;
         }
         case 5: { // next level message
            hud.drawScoreTable(canvas, messageIndex, true);
            break;
         }
         case 6: { // level complete message
            hud.drawLevelCompleted(canvas);
            break;
         }
         case 7: { // target message
            hud.drawScoreTable(canvas, messageIndex, true);
            break;
         }
         case 8: { // press tap to restart message
            hud.drawScoreTable(canvas, messageIndex, false);
            break;
         }
         case 9: { // too many cats
            drawPlaying(canvas);
            hud.drawTooManyCats(canvas);
            break;
         }
         case 10: { // victory message
            hud.drawScoreTable(canvas, messageIndex, true);
            break;
         }
         case 12: { // intro
            hud.drawHowToPlay(canvas);
            break;
         }
      }
   }

   public void onTouch(MotionEvent event)
   {
      switch (state) {
         case 0: { // playing

            // check if hit or miss
            boolean hit = true;
            // Only a press is judged. Other actions leave hit true, so moves and releases never
            // count as misses.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               spawner.touchX = event.getX();
               spawner.touchY = event.getY();
               hit = false;
               for (int j = 0; j < spawner.cats.length; j++) {
                  // The first cat that accepts the touch scores 100 and ends the search, so one
                  // tap hits at most one cat.
                  if (spawner.cats[j].handleTouch(event)) {
                     GameStats.score += 100;
                     if (ShootingTomCat.soundOn) {
                        spawner.explosionSounds[spawner.nextSound].start();
                        spawner.nextSound++;
                        // Cycles the players 0, 1, 2, 3 and back to 0.
                        if (spawner.nextSound > 3) {
                           spawner.nextSound = 0;
                        }
                     }
                     hit = true;
                     break;
                  }
               }
               if (!hit && ShootingTomCat.soundOn) {
                  spawner.bigExplosionSound.start();
               }
            }

            if (!hit) { // if miss
               missCount++;
               // missCount is cleared only by resetGame, so the third miss since then loses a life
               // and moves to state 1.
               if (missCount > 2) { // three tries
                  lifeLostTime = GameUtils.now();
                  GameStats.lives--;
                  state = 1; // missed three times
               }
               for (int i = 0; i < popups.length; i++) {
                  if (!popups[i].visible) { // find next available popup
                     FloatingText popup = popups[i];
                     float x = event.getX();
                     float y = event.getY();
                     popup.visible = true;
                     popup.startTime = GameUtils.now();
                     popup.alpha = 255;
                     // The label is shifted left by its own width at size 30, so it ends at the
                     // touch x. It is clamped to 0 at the left edge and sits 20 px above the
                     // touch.
                     popup.x = x - GameUtils.measureTextWidth(popup.text, 30);
                     if (popup.x < 0) {
                        popup.x = 0;
                     }
                     popup.y = y - 20;
                     break;
                  }
               }
            }

            // invalidate the area around the touch
            int left = (int) (event.getX() - 40 * density);
            int top = (int) (event.getY() - 40 * density);  
            // left and top lie 40 dp up and to the left of the touch, and the rectangle is 40 dp
            // wide and high, so it ends at the touch point. Density 2 and a touch at (100, 100)
            // give (20, 20, 100, 100).
            view.invalidate(left, top, (int) (left + 40 * density), (int) (top + 40 * density));
            break;

         } case 3: { // start screen

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               resetGame();
            }
            break;

         } case 12: { // intro

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
               state = 3; // start screen
            }

            break;
         } case 6: { // level complete
            // Taps in the first second after completion are ignored; update also moves on by
            // itself after two seconds. Victory comes once level reaches 10, the length of
            // levelTargets.
            if (GameUtils.now() - levelCompleteTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               if (GameStats.level >= levelTargets.length) { // if reached victory
                  showVictory();
               } else {
                  showNextLevel();
               }
            }
            break;
         } case 5: { // next level
            if (GameUtils.now() - messageTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               state = 3; // start screen
            }
            break;
         } case 1: { // missed three times
            // freeze screen for a second
            if (event.getAction() == MotionEvent.ACTION_DOWN
               && GameUtils.now() - lifeLostTime > 1000)
            {
               // next tap ends the game or shows the target score
               if (GameUtils.now() - lifeLostTime > 1000) {
                  // With no lives left, the cats retreat, game over starts its one-second delay
                  // and the score is cleared; otherwise the target message follows.
                  if (GameStats.lives <= 0) {
                     spawner.retreatCats();
                     state = 2;
                     messageTime = GameUtils.now();
                     GameStats.score = 0;
                  } else {
                     showTargetMessage();
                  }
               }
            }
            break;
         } case 9: { // too many cats
            // next tap ends the game or shows the target score
            if (event.getAction() == MotionEvent.ACTION_DOWN
               && GameUtils.now() - lifeLostTime > 1000)
            {
               // Same path as state 1, except that the score is kept here.
               if (GameStats.lives <= 0) {
                  spawner.retreatCats();
                  state = 2;
                  messageTime = GameUtils.now();
               } else {
                  showTargetMessage();
               }
            }
            break;

         } case 7: { // target message
            if (GameUtils.now() - messageTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               // reset level
               resetGame();
            }
            break;
         } case 2: { // game over
            if (GameUtils.now() - messageTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               // Game over leads to the restart prompt, not straight to play. Spawning is enabled
               // again and the sprites are stopped now.
               messageIndex = 1;
               hud.lineOne = "Tap screen to start again";
               state = 8; // press tap to start again message
               messageTime = GameUtils.now();
               spawner.spawnSuspended = false;
               spawner.resetCats();
            }
            break;
         } case 8: { // press tap to restart
            if (GameUtils.now() - messageTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               // Only this path resets GameStats and lets the record blink again in the next game.
               GameStats.reset();
               recordShown = false;
               resetGame();
            }
            break;
         } case 10: { // victory
            if (GameUtils.now() - messageTime > 1000
               && event.getAction() == MotionEvent.ACTION_DOWN) {
               // round was already raised by showVictory, so play restarts at level 1 with higher
               // targets and shorter spawn intervals.
               GameStats.level = 1; // back to the first level
               resetGame();
            }
            break;
         }
      }// switch
   }

   /**
    * Targets for levels 1 to 9; slot 0 keeps its default 0. The instance initializer below fills
    * the array before the constructor body runs. Each round adds levelTargets[9]: level 3 in round
    * 2 needs 7000 + 50000 = 57000.
    */
   int[] levelTargets = new int[10];
   {
      levelTargets[1] = 1000;
      levelTargets[2] = 3000;
      levelTargets[3] = 7000;
      levelTargets[4] = 11000;
      levelTargets[5] = 16000;
      levelTargets[6] = 22000;
      levelTargets[7] = 29000;
      levelTargets[8] = 37000;
      levelTargets[9] = 50000;
   }

   /**
    * Returns to play with a fresh miss count and hidden popups. spawner.reset also clears freeze,
    * so after too many cats the sprites update and spawn again.
    */
   private void resetGame()
   {
      missCount = 0;
      state = 0; // playing
      spawner.spawnSuspended = false;
      spawner.resetCats();
      spawner.reset();
      for (int i = 0; i < popups.length; i++) {
         popups[i].visible = false;
      }

      resetTime = GameUtils.now();
   }

   /**
    * Raising round adds 50000 per round to every target and shortens CatManager's spawn interval.
    */
   private void showVictory()
   {
      messageIndex = 4; // game complete
      GameStats.round++;
      hud.lineOne = "Congratulations!";
      hud.lineTwo = "You completed the game!";
      hud.lineThree = "The game will now restart";
      hud.lineFour = "... a little faster";
      state = 10; // victory state
      messageTime = GameUtils.now();
      spawner.resetCats();
      spawner.spawnSuspended = false;
   }

   /**
    * Called after level was raised, so the texts and the target name the level about to be played.
    */
   private void showNextLevel()
   {
      messageIndex = 3; // next level message
      hud.lineOne = "Next level :" + GameStats.level;
      hud.lineTwo = "No more than " + GameStats.level + " talking cats allowed";
      hud.lineThree = "Target score for next level: " + (levelTargets[GameStats.level]
         + levelTargets[levelTargets.length - 1] * (GameStats.round - 1));
      state = 5; // next level message
      messageTime = GameUtils.now();
      spawner.resetCats();
      spawner.spawnSuspended = false;
   }

   /**
    * With lives left, shows the target for the current level, which is replayed after a tap in
    * state 7.
    */
   private void showTargetMessage()
   { // life lost
      messageIndex = 1;
      hud.lineOne = "Target score for next level: " + (levelTargets[GameStats.level]
         + levelTargets[levelTargets.length - 1] * (GameStats.round - 1));
      state = 7; // target message
      messageTime = GameUtils.now();
      spawner.resetCats();
      spawner.spawnSuspended = false;
   }

   /**
    * GameThread.startGame passes its paused flag, so a paused game resumes to the start screen;
    * otherwise the intro is shown.
    */
   public void setResumed(boolean _resumed)
   {
      if (_resumed) {
         state = 3;
      } else {
         state = 12;
      }
      transitioning = false;
   }

   private boolean updated = false;

   public final void update()
   {
      updated = false;

      switch (state) {
         case 0: {
            for (int i = 0; i < popups.length; i++) {
               if (popups[i].visible) {
                  popups[i].fade();
               }
            }

            spawner.update();

            // If the old record was 0, the record follows the score without blinking. Otherwise
            // the first time the score passes it sets recordShown and starts a three-second blink.
            if (GameStats.score > GameStats.highScore) { // new record achieved
               if (!recordShown) {
                  if (GameStats.highScore != 0) {
                     recordShown = true;
                     recordTime = GameUtils.now();
                  }
                  GameStats.highScore = GameStats.score;
               } else {
                  GameStats.highScore = GameStats.score; // update record as we go
               }
            }

            // Keeps level a valid index into levelTargets before the target check.
            if (GameStats.level >= levelTargets.length) {
               GameStats.level = levelTargets.length - 1;
            }
            // Below the target, more talking cats than the level costs a life: at level 2, a third
            // talking cat leads to state 9 and freezes spawning. At or above the target, the level
            // goes up and the cats retreat.
            if (GameStats.score < levelTargets[GameStats.level]
               + levelTargets[levelTargets.length - 1] * (GameStats.round - 1))
            {

               // count the talking cats
               int talkingCats = 0;
               for (int i = 0; i < spawner.cats.length; i++) {
                  if (spawner.cats[i].talking) talkingCats++;
               }
               if (talkingCats > GameStats.level) {
                  lifeLostTime = GameUtils.now();
                  GameStats.lives--;
                  state = 9; // too many cats
                  spawner.freeze();
               }

            } else {
               GameStats.level++;
               spawner.retreatCats();
               state = 6; // level complete message
               hud.lineOne = "Level completed!";
               levelCompleteTime = GameUtils.now();
            }

            // The HUD blinks for 3000 ms after recordTime and then stays off.
            if (recordShown) {
               if (GameUtils.now() > (recordTime + 3000)) {
                  hud.blinkOn = false;
               } else {
                  hud.blink();
               }
            }
            break;
         } case 3: { // start screen
            break;
         } case 12: { // intro
            break;
         } case 13: { // fly in
            // When fly-in comes before loading, the clouds are still null here, so they are loaded
            // once.
            if (clouds == null) {
               clouds = new Drawable[] {
                  view.getResources().getDrawable(R.drawable.ag1),
                  view.getResources().getDrawable(R.drawable.ag2),
                  view.getResources().getDrawable(R.drawable.ag3),
               };
            }

            break;
         } case 5: { // next level
             break;
         } case 6: { // level complete message

            // The spawner keeps running behind the messages in states 6, 9 and 1. In 6 spawning is
            // suspended by retreatCats, and in 9 the spawner is frozen.
            spawner.update();

            for (int i = 0; i < popups.length; i++) {
               if (popups[i].visible) {
                  popups[i].fade();
               }
            }
            // After two seconds the next screen appears even without a tap.
            if (GameUtils.now() > levelCompleteTime + 2000) {
               if (GameStats.level >= levelTargets.length) { // if reached victory
                  showVictory();
               } else {
                  showNextLevel();
               }
            }
            break;
         } case 9: { // too many cats
            spawner.update();

            for (int i = 0; i < popups.length; i++) {
               if (popups[i].visible) {
                  popups[i].fade();
               }
            }
            break;
         } case 1: { // missed three times
            spawner.update();

            for (int i = 0; i < popups.length; i++) {
               if (popups[i].visible) {
                  popups[i].fade();
               }
            }
            break;
         } case 7: { // target message
            break;
         } case 2: { // game over
            
            break;
         } case 10: { // game complete

            break;
         } case 4: { // loading
            // Loads the clouds and starts GameLoaderThread only on the first loading pass.
            if (!loaded) {
               loaded = true;

               clouds = new Drawable[] {
                  view.getResources().getDrawable(R.drawable.ag1),
                  view.getResources().getDrawable(R.drawable.ag2),
                  view.getResources().getDrawable(R.drawable.ag3),
               };
               
               GameLoaderThread loader = new GameLoaderThread(this);
               loader.start();
            }
            break;
         }
      }// switch

      updated = true;
   }
}
