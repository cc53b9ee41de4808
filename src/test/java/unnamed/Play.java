package unnamed;

import main.GameCanvas;

/** Logs a new player in through the UI, as a user does: New game, a character name, OK. */
final class Play {
	/** Starts the game, plays new with this name (letters and digits) and waits for the home world. */
	static void newPlayer(String name) throws Exception {
		Client.start();
		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", () -> Menu.has(Texts.ok));
		for (int i = 0; i < name.length(); i++) {
			Client.key(name.charAt(i));
		}
		Menu.pick(Texts.ok);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == MapScreen2.getInstance() && World.mode == 0);
	}
}
