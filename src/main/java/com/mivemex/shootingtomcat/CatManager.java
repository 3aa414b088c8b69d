/*
 * Spawns cats in waves and updates them, and holds the sounds played when cats are shot. update is
 * called once per frame. It advances each sprite, counts the active ones, and uses its timers to
 * decide whether spawnCat should add one more cat. spawnCat takes a free position from
 * SpawnPoint.pickSpawn and the first sprite in state 0. freeze, retreatCats and reset switch
 * between three modes: updating without spawning, not updating at all, and normal play.
 */
package com.mivemex.shootingtomcat;

import android.graphics.Paint;
import android.media.MediaPlayer;

import java.util.Random;

public final class CatManager
{
   /**
    * One sprite per spawn position, so the array has the same length as SpawnPoint.xPositions
    * (22).
    */
   CatSprite[] cats;

   /**
    * Four players for the same hit sound, used in turn through nextSound so that shots in quick
    * succession can overlap.
    */
   MediaPlayer[] explosionSounds;
   MediaPlayer bigExplosionSound;
   int nextSound;

   private int spawnIntervalBase = 3000;
   private int spawnInterval = 2000;
   private long nextSpawnDelay = 200;
   private long lastSpawnTime;
   private long lastNextSpawn;
   private long lastSecondTime;
   private int toSpawn = 0;
   private int spawnedCount;
   private boolean spawnRequested;
   private boolean frozen;
   private boolean idle;
   private int activeCount;
   boolean spawnSuspended;

   private int talkInterval;
   private int lastTalkInterval;

   private GameView2 view;
   private Random random;
   Paint paint = new Paint();

   float touchX;
   float touchY;

   public CatManager(GameView2 _view)
   {
      view = _view;
      initCats();

   }

   private void initCats()
   {
      // Positions are laid out for a 480 by 800 screen, so a 960 by 1600 view gives a scale of 2
      // on both axes. The view must already have its size here.
      SpawnPoint.setScale(view.getWidth() /480F, view.getHeight() / 800F);

      cats = new CatSprite[SpawnPoint.xPositions.length];
      for (int i = 0; i < cats.length; i++) {
         cats[i] = new CatSprite(view.getContext());
      }
      explosionSounds = new MediaPlayer[4];
      for (int i =0; i <explosionSounds.length; i++) {
         explosionSounds[i] = MediaPlayer.create(view.getContext(), R.raw.explosion);
      }
      bigExplosionSound = MediaPlayer.create(view.getContext(), R.raw.explosion2);

      this.random = new Random();
   }

   private void spawnCat()
   {
      SpawnPoint spawnPoint = SpawnPoint.pickSpawn(this);
      if (spawnPoint != null) {
         // When no sprite is in state 0, no cat appears and spawnedCount is not raised, so update
         // asks again after the next delay.
         for (int i = 0; i < cats.length; i++) {
              if (cats[i].state == 0) {
               // Keeps talkInterval at least 500 from the last value where possible. For example, a
               // last value of 300 and a draw of 500 gives 1000, which can exceed 999.
               talkInterval = random.nextInt(1000);
               if (talkInterval > lastTalkInterval && talkInterval < lastTalkInterval + 500) {
                  talkInterval += 500;
               } else if (talkInterval < lastTalkInterval && talkInterval > lastTalkInterval - 500) {
                  talkInterval -= 500;
                  if (talkInterval < 0) { talkInterval = 0; }
               }
               lastTalkInterval = talkInterval;
               cats[i].spawn(spawnPoint, talkInterval, random);
               spawnedCount++;
               return;
            }
         }
         return;
      }
   }

   public final void update()
   {
      activeCount = 0;
      long now = GameUtils.now();
      // While frozen, sprites keep moving but only state 3 counts and nothing spawns. While
      // spawnSuspended is set and the manager is not frozen, the sprites are not updated at all.
      if (frozen) {
         for (int i = 0; i < cats.length; i++) {
            cats[i].update(now);
            if (cats[i].state == 3) {
               activeCount++;
            }
         }
      } else if (!spawnSuspended) {
         for (int i = 0; i < cats.length; i++) {
            cats[i].update(now);
            if (cats[i].state == 3 || cats[i].state == 1) {
               activeCount++;
            }
         }
         spawnRequested = false;
         // On the first tick with no active cat, both timers move back by half an interval, so the
         // next wave starts sooner: with a 3000 ms interval it comes 1500 ms early. idle stops
         // this from repeating until a wave starts.
         if (activeCount == 0 && !idle) {
            idle = true;
            lastSpawnTime -= (spawnInterval / 2);
            lastNextSpawn -= (spawnInterval / 2);
         }
         // A new wave sets toSpawn to the level and spawns one cat at once. The interval shrinks
         // with round and level: round 1, level 3 gives 3200 - 600 = 2600 ms.
         if (now - lastSpawnTime > spawnInterval) {
            idle = false;
            toSpawn = GameStats.level;
            spawnedCount = 0;
            spawnInterval = spawnIntervalBase + 200 - GameStats.round * GameStats.level * 200;
            // The bound 700 - 200 * round must stay positive, so from round 3 on it stays at 100.
            nextSpawnDelay = random.nextInt(Math.max(700 - GameStats.round * 200, 100)) + 100;
            lastSpawnTime = now;
            lastNextSpawn = now;
            spawnRequested = true;
                  
         } else if (spawnedCount < toSpawn && now - lastNextSpawn > nextSpawnDelay) {
            lastNextSpawn = now;
            spawnRequested = true;
         }
         if (spawnRequested) {
            spawnCat();
         }
      }
      if (now > lastSecondTime + 1000) {
         lastSecondTime = now;
      }
   }

   public final void resetCats()
   {
      for (int i = 0; i < cats.length; i++) {
         cats[i].stop();
      }
   }

   /**
    * Clears freeze and suspension, stops every sprite and reseeds the random source from the
    * clock.
    */
   public final void reset()
   {
      frozen = false;
      spawnSuspended = false;
      resetCats();
      random.setSeed(GameUtils.now());
   }

   public final void freeze()
   {
      frozen = true;
   }

   /**
    * Stops spawning and stops every sprite not in state 0 or 4. update then leaves the sprites
    * alone until spawnSuspended is cleared.
    */
   public final void retreatCats()
   {
      spawnSuspended = true;
      for (int i = 0; i < cats.length; i++) {
         if (cats[i].state != 0
          && cats[i].state != 4) {
            cats[i].stop();
         }
      }
   }
}
