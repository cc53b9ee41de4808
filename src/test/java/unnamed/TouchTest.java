package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Touch rules of jobs 16 and 19: the on-screen soft keys answer taps only while the soft-key option
 * is on; a tap on an inbox card selects the card drawn there (a short list is drawn centred).
 */
public class TouchTest {
	@Test
	public void softKeyOptionAndCardTaps() throws Exception {
		LoginSteps.newPlayer("Toucher");
		LoginSteps.hud(Texts.settings);
		Client.waitFor("the options", () -> GameCanvas.dialogScreen instanceof OptionsMenu);
		// the left soft key (Select, on the soft keys' row) tapped at the bottom left corner
		Client.tap(5, GameCanvas.screenHeight - 5);
		Client.waitFor("soft keys off", () -> !SoftKeys.enabled);
		Client.tap(5, GameCanvas.screenHeight - 5);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the options closed", () -> GameCanvas.dialogScreen == null);
		assertFalse(SoftKeys.enabled);

		LoginSteps.hud(Texts.messages);
		Client.waitFor("the inbox", () -> GameCanvas.currentScreen instanceof ItemListScreen && Menu.has(Texts.accept));
		ItemListScreen inbox = (ItemListScreen) GameCanvas.currentScreen;
		Client.key(Client.RIGHT);
		Client.waitFor("the second card", () -> ((Byte) LoginSteps.get(inbox, "selected")).byteValue() == 1);
		// the first card's right edge: the cards start at the centring margin, not at 0
		int startX = ((Integer) LoginSteps.get(inbox, "startX")).intValue();
		Client.tap(startX + 76, Layer.headerHeight + 40);
		Client.waitFor("the first card", () -> ((Byte) LoginSteps.get(inbox, "selected")).byteValue() == 0);
		Client.key(Client.FIRE);
		Client.waitFor("the first gift taken", () -> LoginSteps.toast(Texts.receivedSuccess));
		EntryList left = (EntryList) LoginSteps.get(inbox, "items");
		assertEquals(1, left.size());
		assertEquals("Supplies", ((MessageEntry) left.elementAt(0)).title);
	}
}
