package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 15: the HUD's clan entry (a server menu) founds a clan; its panel shows the members and, to
 * the leader, the join requests; clan chat is answered; the leader kicks a member, accepts one
 * request and refuses the other; Cancel closes the panel.
 */
public class ClanTest {
	@Test
	public void foundChatKickAcceptRefuse() throws Exception {
		LoginSteps.newPlayer("Chief1");
		LoginSteps.hud(Texts.clanTab);
		Menu.pick("Found a clan");
		Client.waitFor("the name form", () -> DialogPanel.popup != null);
		LoginSteps.type("Tigers");
		Client.key(Client.FIRE);
		Client.waitFor("the clan panel", () -> GameCanvas.dialogScreen instanceof ChatPanel);
		ChatPanel panel = (ChatPanel) GameCanvas.dialogScreen;
		assertEquals("TIGERS", LoginSteps.get(panel, "title"));
		assertEquals("Chief1 Scout", members(panel));
		Client.waitFor("the join requests", () -> cards(panel).contains("Ranger? Medic?"));

		// the menu has no selection: left soft = Write, fire = Kick (leader), right soft = Cancel
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the text box", () -> DialogPanel.popup != null);
		LoginSteps.type("hello");
		Client.key(Client.FIRE);
		Client.waitFor("the answer", () -> cards(panel).endsWith("Chief1:hello Scout:hello"));

		Client.key(Client.RIGHT);
		Client.key(Client.FIRE);
		Client.waitFor("Scout kicked", () -> LoginSteps.toast("Scout left the clan.") && members(panel).equals("Chief1"));

		select(panel, "Ranger?");
		Client.key(Client.FIRE);
		Client.waitFor("Ranger accepted", () -> LoginSteps.toast("Ranger joined the clan.") && members(panel).equals("Chief1 Ranger"));
		select(panel, "Medic?");
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("Medic refused", () -> LoginSteps.toast("Medic was refused."));
		assertFalse(cards(panel).contains("?"));

		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.dialogScreen == null && GameCanvas.overlayScreen == null);
		assertTrue(GameCanvas.currentScreen == WorldScreen.getInstance());
	}

	/** Moves to the card strip and along it to the card, whose menu then offers refuse and accept. */
	private static void select(ChatPanel panel, String card) throws Exception {
		if (((Boolean) LoginSteps.get(panel, "isFirstTab")).booleanValue()) {
			Client.key(Client.DOWN);
		}
		while (!card.equals(card(panel, ((Integer) LoginSteps.get(panel, "selectedIndex2")).intValue()))) {
			Client.key(Client.RIGHT);
		}
		Client.waitFor("refuse and accept", () -> Menu.has(Texts.refuse) && Menu.has(Texts.accept));
	}

	static String members(ChatPanel panel) {
		EntryList entries = (EntryList) LoginSteps.get(panel, "entries");
		String names = "";
		for (int i = 0; i < entries.size(); i++) {
			names += (i == 0 ? "" : " ") + ((MemberInfo) entries.elementAt(i)).name;
		}
		return names;
	}

	/** The cards: "sender:text" for a message, "name?" for a join request. */
	static String cards(ChatPanel panel) {
		String cards = "";
		EntryList list = (EntryList) LoginSteps.get(panel, "chatMessages");
		for (int i = 0; i < list.size(); i++) {
			cards += (i == 0 ? "" : " ") + card(panel, i);
		}
		return cards;
	}

	private static String card(ChatPanel panel, int i) {
		ChatEntry c = (ChatEntry) ((EntryList) LoginSteps.get(panel, "chatMessages")).elementAt(i);
		return c.isMessage ? c.sender + ":" + String.join(" ", c.lines) : c.sender + "?";
	}
}
