/*
 * Chooses where a cat appears among 22 fixed positions laid out for a 480 by 800 screen, each with
 * a draw layer and a variant. pickSpawn starts at a random position and walks forward, wrapping
 * around. It stops at the first position where no cat stands and whose paired neighbour is free.
 * Coordinates are scaled by the factors set through setScale.
 */
package com.mivemex.shootingtomcat;

import java.util.Random;

public final class SpawnPoint
{
   /**
    * Screen positions. The arrays layers and variants are parallel to these and share the same
    * index.
    */
   static float[] xPositions = new float[] { 34, 126, 216, 384, 442, 379,
      279, 213, 51, 181, 100, 48, 391, 255, 184, 148, 27, 454, 381, 153,
      75, 247 };
   static float[] yPositions = new float[] { 639, 595, 660, 735, 639,
      639, 685, 655, 625, 529, 544, 532, 451, 419, 419, 372, 372, 246,
      204, 207, 205, 219,
   };

   float x;
   float y;
   int layer;
   int variant;
   int index;

   /**
    * Used only by the public constructor.
    */
   private static int nextIndex;

   private static int[] layers = new int[] { 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0,
      2, 0, 0, 1 };
   private static int[] variants = new int[] { 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 0,
      1, 0, 0, 0 };

   /**
    * Shared by every SpawnPoint; CatManager sets them from the view size.
    */
   private static float scaleX = 1f;
   private static float scaleY = 1f;

   private static Random random = new Random();

   /**
    * Takes positions in order without scaling. After index 21 it keeps returning the last
    * position.
    */
   public SpawnPoint()
   {
      this.x = xPositions[nextIndex];
      this.y = yPositions[nextIndex];
      nextIndex++;
      if (nextIndex >= xPositions.length) {
         nextIndex = xPositions.length - 1;
      }
   }

   /**
    * Gives scaled coordinates with the layer, variant and index for that slot.
    */
   private SpawnPoint(int index)
   {
      this.x = xPositions[index];
      this.y = yPositions[index];
      x *= scaleX;
      y *= scaleY;
      this.layer = layers[index];
      this.variant = variants[index];
      this.index = index;
   }

   public static void setScale(float scaleX, float scaleY)
   {
      SpawnPoint.scaleX = scaleX;
      SpawnPoint.scaleY = scaleY;
   }

   private static int counter;
   public static SpawnPoint pickSpawn(CatManager manager)
   {
      int returnIndex = -1;
      int randomIndex = random.nextInt(xPositions.length);
      // Test points are scaled, so they compare with cat positions in screen coordinates.
      SpawnPoint testPoint = new SpawnPoint(randomIndex);
      int startIndex = randomIndex;
      for (;;) {

         boolean alreadyExists = false;

         for (int i = 0; i < manager.cats.length; i++) {
            if (manager.cats[i].isAt(testPoint.x, testPoint.y)) { // check if a cat occupies this position
               alreadyExists = true;
               break;
            }
         }

         if (!alreadyExists) { // position is available, check for conflicting neighbours

            boolean potentialConflict = false;

            // Positions 1 and 10, 7 and 9, and 8 and 11 exclude each other. If a cat not in state
            // 0 or 4 holds one of a pair, the other is rejected.
            if (testPoint.index == 1 || testPoint.index == 10) {
               for (int i = 0; i < manager.cats.length; i++) {
                  if (manager.cats[i].state == 0 || manager.cats[i].state == 4) {
                     continue;
                  }
                  if (manager.cats[i].getSpotIndex() == 1 || manager.cats[i].getSpotIndex() == 10) {
                     potentialConflict = true;
                     break;
                  }
               }
            }

            if (testPoint.index == 7 || testPoint.index == 9) {
               for (int i = 0; i < manager.cats.length; i++) {
                  if (manager.cats[i].state == 0 || manager.cats[i].state == 4) {
                     continue;
                  }
                  if (manager.cats[i].getSpotIndex() == 7 || manager.cats[i].getSpotIndex() == 9) {
                     potentialConflict = true;
                     break;
                  }
               }
            }

            if (testPoint.index == 8 || testPoint.index == 11) {
               for (int i = 0; i < manager.cats.length; i++) {

                  if (manager.cats[i].state == 0 || manager.cats[i].state == 4) {
                     continue;
                  }
                  if (manager.cats[i].getSpotIndex() == 8 || manager.cats[i].getSpotIndex() == 11) {
                     potentialConflict = true;
                     break;
                  }
               }
            }

            if (!potentialConflict) {
               returnIndex = randomIndex;
               break;
            }
         }

         // go by index
         randomIndex++;
         if (randomIndex >= xPositions.length) {
            randomIndex = 0;
         }

         // Each index is checked once, e.g. starting at 20 the order is 20, 21, 0, 1, ..., 19.
         // Coming back to the start means none qualified, and null is returned.
         if (randomIndex == startIndex) { // went all the way around, no free spots
            randomIndex = -1;
            break;
         } else { // create test point and continue
            testPoint = new SpawnPoint(randomIndex);
         }
      }

      // Returns a fresh, scaled point for the chosen index.
      return returnIndex >= 0 ? new SpawnPoint(returnIndex) : null;
   }
}
