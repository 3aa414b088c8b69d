/*
 * Message handler that GameView2 builds for its GameThread. It keeps a reference to the view, and
 * its handleMessage ignores every message.
 */
package com.mivemex.shootingtomcat;

import android.os.Handler;
import android.os.Message;

final class GameViewHandler extends Handler {

	private GameView2 view;

	GameViewHandler(GameView2 view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
	}

}
