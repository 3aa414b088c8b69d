package com.mivemex.shootingtomcat;

import android.os.Handler;
import android.os.Message;

/**
 * Given to threads made on resume; like GameViewHandler it does nothing with messages.
 */
final class ResumeViewHandler extends Handler {

	private GameView2 view;

	ResumeViewHandler(GameView2 view) {
		super();
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
	}

}
