package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 16: the HUD's messages entry opens the inbox with the stand-in's two gifts; accept adds the
 * 200 gold gift to the player, discard removes the other message; the server's inbox is then empty.
 */
public class InboxTest {
	@Test
	public void acceptAddsTheGiftDiscardRemoves() throws Exception {
		LoginSteps.newPlayer("Mailer");
		int gold = Hero.getPlayer().gold;
		ItemListScreen inbox = open();
		assertEquals("Welcome Supplies", titles(inbox));
		fling(inbox, "scrollLimit", "scrollTarget", "scrollOffset");

		// the menu has no selection: left soft = Delete, fire = Accept, right soft = Back
		Client.waitFor("accept", () -> Menu.has(Texts.accept));
		Client.key(Client.FIRE);
		Client.waitFor("the gift taken", () -> LoginSteps.toast(Texts.receivedSuccess) && titles(inbox).equals("Supplies"));
		Client.waitFor("the gold", () -> Hero.getPlayer().gold == gold + 200);

		Client.waitFor("delete", () -> Menu.has(Texts.delete));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the message removed", () -> LoginSteps.toast(Texts.deleteSuccess) && titles(inbox).equals(""));
		assertEquals(gold + 200, Hero.getPlayer().gold);

		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance()
				&& GameCanvas.overlayScreen == null);
		assertEquals("", titles(open()));
	}

	private static ItemListScreen open() throws Exception {
		LoginSteps.hud(Texts.messages);
		Client.waitFor("the inbox", () -> GameCanvas.currentScreen instanceof ItemListScreen);
		return (ItemListScreen) GameCanvas.currentScreen;
	}

	/** A list 400 past the screen, at 200, is flung back at -30: it stops near 200, not at the edge. */
	static void fling(Object screen, String limit, String pos, String shown) throws Exception {
		String[] names = {limit, pos, shown, "flingVelocity"};
		int[] values = {400, 200, 200, -30};
		for (int i = 0; i < names.length; i++) {
			Field field = screen.getClass().getDeclaredField(names[i]);
			field.setAccessible(true);
			field.setInt(screen, values[i]);
		}
		Client.waitFor("the fling stopped", () -> (Integer) LoginSteps.get(screen, "flingVelocity") == 0);
		assertTrue((Integer) LoginSteps.get(screen, shown) > 100);
	}

	private static String titles(ItemListScreen inbox) {
		EntryList items = (EntryList) LoginSteps.get(inbox, "items");
		String titles = "";
		for (int i = 0; i < items.size(); i++) {
			titles += (i == 0 ? "" : " ") + ((MessageEntry) items.elementAt(i)).title;
		}
		return titles;
	}
}
