/*
 * A fading MISSED label shown where a tap missed.
 */
package com.mivemex.shootingtomcat;

import android.graphics.Paint;

public final class FloatingText
{
   /** Is this text displayed */
   boolean visible;

   Paint paint;
   String text;
   float x;
   float y;
   int alpha;

   long startTime;
   private int interval = 80;

   public FloatingText()
   {
      paint = new Paint();
      text = "MISSED";
   }

   /**
    * Every 80 ms or more, alpha drops by 10. From 255 that takes 26 steps, after which the label
    * hides and alpha resets to 255 for the next use.
    */
   public final void fade()
   {
      if (GameUtils.now() - startTime > interval) {
         startTime = GameUtils.now();
         alpha -= 10;
         if (alpha < 0) {
            alpha = 255;
            visible = false;
         }
      }
   }
}
