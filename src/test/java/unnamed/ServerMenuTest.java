package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 20: a server menu (-79) shows in the command panel with its title and options; an option
 * answered by OptionSendAction brings the server's form, whose field is filled and sent with the
 * form's option; the server's reply comes back and the form closes.
 */
public class ServerMenuTest {
	@Test
	public void menuThenFormAnswered() throws Exception {
		LoginSteps.newPlayer("Asker1");
		// a player outside the clan is asked to join or found one
		LoginSteps.hud(Texts.clanTab);
		Client.waitFor("the clan menu", () -> "Clan".equals(DialogPanel.getInstance().title));
		DialogPanel menu = DialogPanel.getInstance();
		assertTrue(menu.canSelect && Menu.index("Join Stand-in clan") == 0 && Menu.index("Found a clan") == 1);

		Menu.pick("Found a clan");
		Client.waitFor("the form", () -> "Found a clan".equals(menu.title) && DialogPanel.popup != null);
		assertArrayEquals(new String[] {"Clan name"}, (String[]) LoginSteps.get(menu, "popupLines"));
		assertEquals(0, Menu.index("Found"));
		LoginSteps.type("ab");
		assertEquals("ab", DialogPanel.popup.getText());
		Client.key(Client.FIRE);
		Client.waitFor("the server's reply", () -> LoginSteps.toast("A clan name has 3 letters or more."));
		assertTrue(GameCanvas.overlayScreen == null);
		assertEquals(-1, Hero.getPlayer().groupKey);
	}
}
