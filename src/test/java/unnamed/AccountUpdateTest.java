package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 6: the account form of the HUD menu (NameEntryScreen) sends name and code, shows the
 * answer and stores the credentials, which then log in.
 */
public class AccountUpdateTest {
	@Test
	public void nameAndCodeAreSentShownAndStored() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		LoginSteps.newGame("Cody");
		LoginSteps.hud(Texts.registerTab);
		Client.waitFor("the form", () -> GameCanvas.popupScreen instanceof NameEntryScreen && Menu.has(Texts.updateInfo));

		LoginSteps.type("cody@mail");
		Menu.pick(Texts.updateInfo);
		assertTrue("no code: nothing sent, the form stays", GameCanvas.popupScreen instanceof NameEntryScreen);
		Client.key(Client.DOWN);
		LoginSteps.type("s3cret");
		Menu.pick(Texts.updateInfo);
		Client.waitFor("the answer", () -> LoginSteps.toast("Account saved: cody@mail"));
		assertEquals(null, GameCanvas.popupScreen);

		assertArrayEquals(new String[] {"cody@mail", "s3cret", "", ""}, LoginSteps.savedAccount());

		// the stored account is the one Continue logs in with
		LoginSteps.exitToLogin();
		Menu.pick(LoginSteps.entry(Texts.continueTab));
		LoginSteps.home();
		assertEquals("Cody", Hero.getPlayer().name);
	}
}
