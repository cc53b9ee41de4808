package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The rules the login jobs rest on: no Continue without a saved account; no server chooser with
 * one server; the name form sends no empty name, keeps letters and digits only, asks again after a
 * refused name, and its Delete removes a letter, then leaves; Continue with a quick account that
 * has no character asks for the name.
 */
public class LoginChecksTest {
	@Test
	public void serverMenuAndNameFormChecks() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame) && Menu.has(Texts.accountTab));
		assertNull(LoginSteps.entry(Texts.continueTab));
		Client.key(Client.UP);
		Client.key(Client.LEFT_SOFT);
		assertNotSame(Texts.askServer, DialogPanel.getInstance().title);
		assertSame(Texts.useOldAccount, DialogPanel.getInstance().title);

		// a panel opened after one with no dialog id still shows the login screen's avatar
		WorldScreen.pendingDialogId = -1;
		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", LoginSteps::nameForm);
		assertNotNull(LoginSteps.get(DialogPanel.class, "avatar"));
		Menu.pick(Texts.ok);
		assertSame("empty: nothing sent", Texts.welcomeNewPlayer, DialogPanel.getInstance().title);
		LoginSteps.type("A l!");
		assertEquals("Al", nameField().getText());
		Menu.pick(Texts.ok);
		Client.waitFor("the refusal", () -> LoginSteps.toast("A name has 3 to 12 letters."));
		Client.waitFor("the name form again", () -> LoginSteps.nameForm()
				&& nameField().getText().equals(""));

		LoginSteps.type("Bo");
		Menu.pick(Texts.delete);
		assertEquals("B", nameField().getText());
		Menu.pick(Texts.delete);
		Menu.pick(Texts.delete);
		Client.waitFor("the server menu with Continue", () -> LoginSteps.entry(Texts.continueTab) != null);

		Menu.pick(LoginSteps.entry(Texts.continueTab));
		Client.waitFor("the name form", LoginSteps::nameForm);
		LoginSteps.type("Bob");
		Menu.pick(Texts.ok);
		LoginSteps.home();
		assertEquals("Bob", Hero.getPlayer().name);
	}

	static InputField nameField() {
		return (InputField) LoginSteps.get(LoginMenu.class, "nameField");
	}
}
