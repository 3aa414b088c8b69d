/*
 * Click handler that closes the activity it was given by calling finish.
 */
package com.mivemex.shootingtomcat;

import android.view.View;

final class ExitClickListener implements View.OnClickListener
{
   private ShootingTomCat activity;

   ExitClickListener(ShootingTomCat activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      activity.finish();
   }
}
