/*
 * Starts the client with no saved account, picks New game and checks that by the name form a quick
 * account is stored, then names the character and waits for the home world.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/** Job 3: New game -> a quick account, stored and logged in -> name form -> the home world. */
public class NewGameTest {
	@Test
	public void newGameStoresAQuickAccountAndCreatesTheCharacter() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		assertEquals(null, LoginSteps.savedAccount());

		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", LoginSteps::nameForm);
		String[] saved = LoginSteps.savedAccount();
		// Slots 2 and 3 are the quick user and password.
		assertTrue("quick account stored: " + saved[2], saved[2].startsWith("guest") && saved[3].length() > 0);

		LoginSteps.type("Rex7");
		Menu.pick(Texts.ok);
		LoginSteps.home();
		assertEquals("Rex7", Hero.getPlayer().name);
		assertEquals(saved[2], LoginSteps.savedAccount()[2]);
		assertTrue(GameCanvas.currentScreen instanceof WorldScreen);
	}
}
