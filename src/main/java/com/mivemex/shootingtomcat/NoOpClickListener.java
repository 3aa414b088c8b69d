/*
 * Click handler that does nothing when clicked.
 */
package com.mivemex.shootingtomcat;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener
{
   private ShootingTomCat activity;

   NoOpClickListener(ShootingTomCat activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      return;
   }
}
