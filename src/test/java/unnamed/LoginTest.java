package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 4: Continue logs in with the saved account; the account form takes email/phone and password,
 * a wrong password shows the error and the form again, the right one logs in.
 */
public class LoginTest {
	@Test
	public void continueAndAccountFormLogIn() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		LoginSteps.newGame("Ann1");
		String[] quick = LoginSteps.savedAccount();
		LoginSteps.exitToLogin();

		Menu.pick(LoginSteps.entry(Texts.continueTab));
		LoginSteps.home();
		assertEquals("Ann1", Hero.getPlayer().name);
		LoginSteps.exitToLogin();

		openForm();
		LoginSteps.type(quick[2]);
		Client.key(Client.DOWN);
		LoginSteps.type("bad");
		logIn();
		Client.waitFor("the error", () -> LoginSteps.toast("Wrong account or password."));
		Client.waitFor("the form again", () -> DialogPanel.getInstance().title == Texts.enterEmailPhone);
		assertFalse(GameCanvas.currentScreen instanceof WorldScreen);

		Client.key(Client.DOWN);
		for (int i = 0; i < 3; i++) {
			Client.key(8);
		}
		LoginSteps.type(quick[3]);
		logIn();
		LoginSteps.home();
		assertEquals("Ann1", Hero.getPlayer().name);
		assertEquals("the typed account is the saved one", quick[2], LoginSteps.savedAccount()[0]);
	}

	/** Account on the server menu; with a saved quick account it first warns, and OK goes on. */
	static void openForm() throws Exception {
		Menu.pick(Texts.accountTab);
		Client.waitFor("the form or the warning", () -> DialogPanel.getInstance().title == Texts.enterEmailPhone
				|| Menu.has(Texts.ok));
		if (DialogPanel.getInstance().title != Texts.enterEmailPhone) {
			Menu.pick(Texts.ok);
			Client.waitFor("the form", () -> DialogPanel.getInstance().title == Texts.enterEmailPhone);
		}
	}

	/** Select takes the typed account and closes the form; Continue sends it. */
	static void logIn() throws Exception {
		Menu.pick(Texts.select);
		Client.waitFor("the server menu", () -> LoginSteps.entry(Texts.continueTab) != null);
		Menu.pick(LoginSteps.entry(Texts.continueTab));
	}
}
