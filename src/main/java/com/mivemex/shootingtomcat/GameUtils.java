/*
 * Static helpers shared by the game classes for timing, text measurement, bitmap loading, drawable
 * sizing and hit testing.
 */
package com.mivemex.shootingtomcat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;

public final class GameUtils
{
   private static String emptyText = "";

   /**
    * Pauses the calling thread for 100 ms. An interrupt is printed and swallowed, so the thread's
    * interrupt flag is not restored.
    */
   public static void sleep()
   {
      try {
         // reduce cpu usage
         Thread.sleep(100);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }
    
   /**
    * Returns the width of the glyph bounds at the given size, e.g. the MISSED label at 30. A new
    * TextPaint is made on each call.
    */
   public static int measureTextWidth(String text, float textSize)
   {
      TextPaint paint = new TextPaint();
      paint.setTextSize(textSize);
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      return bounds.width();
   }

   /**
    * Grabs the System time so we know when we're at
    */
   public static long now()
   {
      return System.currentTimeMillis();
   }

   /**
    * Loads the given Bitmap using the options given
    */
   public static Bitmap loadBitmap(Context context, int resource, BitmapFactory.Options opts)
   {
      Bitmap bm = null;
      // Returns null when context is null. The stream is closed even if decoding throws.
      if (context != null) {
         InputStream is = context.getResources().openRawResource(
            resource);

         try {
            bm = BitmapFactory.decodeStream(is, null, opts);
         } finally {
            try {
               is.close();
            } catch (IOException e) {
               // Ignore
            }
         }
      }

      return bm;
   }

   /**
   * Set the drawable bounds with the proper height and width
   */
   public static void setDrawableBounds(Drawable drawable, float y,
      float width, float height)
   {
      // Bounds always start at x 0, and the int casts truncate fractions.
      drawable.setBounds(0, (int) y, (int) (0 + width),
         (int) (y + height));
   }

   public static boolean isInside(float eventX, float eventY, float buttonX,
      float buttonY, float buttonWidth, float buttonHeight)
   {
      // The comparisons are strict, so a point exactly on an edge counts as outside.
      return eventX > buttonX && eventY > buttonY
         && eventX < buttonX + buttonWidth
         && eventY < buttonY + buttonHeight;
   }
}
