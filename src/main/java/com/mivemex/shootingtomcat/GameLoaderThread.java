/*
 * Builds the CatManager and refreshes the backgrounds off the calling thread. Only then does it
 * move the game to state 12 and end its transition.
 */
package com.mivemex.shootingtomcat;

final class GameLoaderThread extends Thread {

	private GameScene game;

	GameLoaderThread(GameScene game) {
		super();
		this.game = game;
	}

	@Override
	public final void run() {
		game.spawner = new CatManager(game.view);
		game.updateBackgrounds();
		game.state = 12;
		game.transitioning = false;
	}
}
