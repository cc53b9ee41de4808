package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import main.GameCanvas;

/**
 * The command panel's disabled entries (state 2) never fire, by key or by tap: while the inbox
 * waits for the answer to Accept, its Accept is disabled, and pressing or tapping it sends no
 * second request; the answer enables the commands again. An answer of -1 (here a repeated request
 * for a message already taken) shows the server's text and removes nothing.
 */
public class DisabledEntryTest {
	@Test
	public void aPendingAcceptIsNotSentTwice() throws Exception {
		LoginSteps.newPlayer("Waiter");
		LoginSteps.hud(Texts.messages);
		Client.waitFor("the inbox", () -> GameCanvas.currentScreen instanceof ItemListScreen && Menu.has(Texts.accept));

		// the client's requests are held back, so the answer waits until they are let through
		Vector<Packet> held = new Vector<>();
		PacketSender sender = PacketSender.getInstance();
		Callback connection = sender.connection;
		sender.connection = p -> held.addElement(p);
		DialogPanel menu = DialogPanel.getInstance();
		Client.key(Client.FIRE);
		Client.waitFor("Accept disabled", () -> held.size() == 1 && ((MenuCommand) menu.items.elementAt(0)).state == 2);
		Client.key(Client.FIRE);
		int width = ((Integer) LoginSteps.get(menu, "buttonWidth")).intValue();
		Client.tap(DialogPanel.panelX + width / 2, DialogPanel.panelY + menu.footerHeight / 2);
		Client.waitFor("the tap's delay over", () -> ((Integer) LoginSteps.get(menu, "tapTimer")).intValue() == 0);
		assertEquals(1, held.size());

		sender.connection = connection;
		connection.handle(held.elementAt(0));
		Client.waitFor("the answer", () -> LoginSteps.toast(Texts.receivedSuccess) && Menu.has(Texts.delete));
		assertEquals(Texts.accept, ((MenuCommand) menu.items.elementAt(1)).label);
		assertEquals(0, ((MenuCommand) menu.items.elementAt(1)).state);

		connection.handle(held.elementAt(0));
		Client.waitFor("the refusal", () -> LoginSteps.toast("No such message."));
		assertEquals(1, ((EntryList) LoginSteps.get(GameCanvas.currentScreen, "items")).size());
	}
}
