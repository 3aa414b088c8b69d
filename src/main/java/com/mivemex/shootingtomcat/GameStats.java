/*
 * Holds the score, high score, level, lives and round as static fields that every other class
 * reads and writes directly; reset() starts a new game with three lives.
 */
package com.mivemex.shootingtomcat;

/**
 * The game's running totals, shared by the scene, the HUD and the saved state.
 */
final class GameStats
{
   static int score;
   static int highScore;
   static int level = 1;
   static int lives;
   static int round = 1;

   /**
    * Starts a fresh game; the high score stays.
    */
   static void reset()
   {
      score = 0;
      level = 1;
      round = 1;
      lives = 3;
   }
}
