/*
 * Runs when a cat's voice clip finishes playing: clears the sprite's talking flag and resets its
 * frame offset, so the silent frame is drawn again.
 */
package com.mivemex.shootingtomcat;

import android.media.MediaPlayer;

final class CatCompletionListener implements MediaPlayer.OnCompletionListener {

	private CatSprite catSprite;

	CatCompletionListener(CatSprite sprite) {
		catSprite = sprite;
	}

	@Override
	public final void onCompletion(MediaPlayer sound) {
		catSprite.talking = false;
		catSprite.frameOffset = 0;
	}

}
