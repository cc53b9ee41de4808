package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 18: the HUD's buy entry asks for the in-app offers and shows them in the INAPP list; its
 * confirm sends nothing and grants nothing (no real money changes hands); Back closes the list.
 * The achievements come from the server in the same list.
 */
public class InAppTest {
	@Test
	public void offersShownConfirmSendsAndGrantsNothing() throws Exception {
		LoginSteps.newPlayer("Buyer1");
		String wealth = StandIn.wealth("Buyer1");
		int gold = Hero.getPlayer().gold, gems = Hero.getPlayer().gems;
		LoginSteps.hud(Texts.buy);
		Client.waitFor("the offers", () -> GameCanvas.dialogScreen instanceof ListMenu);
		ListMenu list = (ListMenu) GameCanvas.dialogScreen;
		String[][] rows = (String[][]) LoginSteps.get(list, "rows");
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] {"100 gems"}, rows[0]);

		// every request the client makes from here on is recorded before it is sent
		Vector<Packet> sent = new Vector<>();
		PacketSender sender = PacketSender.getInstance();
		Callback connection = sender.connection;
		sender.connection = p -> {
			sent.addElement(p);
			connection.handle(p);
		};
		// the menu has no selection: fire and left soft = OK (confirm), right soft = Back
		Client.waitFor("confirm", () -> Menu.has(Texts.ok));
		Client.key(Client.FIRE);
		Client.key(Client.LEFT_SOFT);
		assertTrue(GameCanvas.dialogScreen == list);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the list closed", () -> GameCanvas.dialogScreen == null && GameCanvas.overlayScreen == null);
		assertEquals(0, sent.size());
		sender.connection = connection;

		// nothing granted: neither the server's record nor the client's counts changed
		assertEquals(wealth, StandIn.wealth("Buyer1"));
		assertEquals(gold, Hero.getPlayer().gold);
		assertEquals(gems, Hero.getPlayer().gems);

		LoginSteps.hud(Texts.achievement);
		Client.waitFor("the achievements", () -> GameCanvas.dialogScreen instanceof ListMenu);
		assertArrayEquals(new String[] {"[ ] First battle"}, ((String[][]) LoginSteps.get(GameCanvas.dialogScreen, "rows"))[0]);
	}
}
