/*
 * Click handler that hides the menu buttons and starts or resumes the game through
 * GameThread.startGame.
 */
package com.mivemex.shootingtomcat;

import android.view.View;

final class RestartClickListener implements View.OnClickListener
{
   private ShootingTomCat activity;

   RestartClickListener(ShootingTomCat activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      activity.hideMenuButtons();
      activity.gameThread.startGame();
   }
}
