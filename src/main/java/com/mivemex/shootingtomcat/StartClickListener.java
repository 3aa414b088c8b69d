/*
 * Click handler that hides the menu and starts a new game, always resetting GameStats and
 * switching the thread to mode 1.
 */
package com.mivemex.shootingtomcat;

import android.view.View;

final class StartClickListener implements View.OnClickListener
{
   private ShootingTomCat activity;

   StartClickListener(ShootingTomCat activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      activity.hideMenuButtons();

      GameThread thread = activity.gameThread;

      // A new scene starts in loading; an existing one goes to the intro.
      if (thread.scene == null) {
         thread.scene = new GameScene(thread.view);
      } else {
         thread.scene.setResumed(false);
      }

      GameStats.reset();

      thread.mode = 1;
   }
}
