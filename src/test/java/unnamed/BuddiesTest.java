package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 14: the HUD's friends entry lists the stand-in's three friends; chat with one (its answer
 * comes back into the chat lines), remove one (the server's list loses it), join one (its battle
 * loads).
 */
public class BuddiesTest {
	@Test
	public void listChatRemoveJoin() throws Exception {
		LoginSteps.newPlayer("Buddy1");
		BuddyListScreen list = openList();
		assertEquals("Scout Ranger Medic", names(list));
		// the entry menu has no selection: left soft = Delete, fire = the entry's action, right soft = Back
		Client.key(Client.RIGHT);
		Client.waitFor("Ranger's menu", () -> Menu.has(Texts.message));
		Client.key(Client.FIRE);
		Client.waitFor("the chat box", () -> DialogPanel.popup != null);
		LoginSteps.type("hi");
		Client.key(Client.FIRE);
		BuddyEntry ranger = list.findBuddy(902);
		Client.waitFor("the answer", () -> "Ranger: you said \"hi\"".equals(ranger.lines[0]));
		assertEquals("Buddy1: hi", ranger.lines[1]);

		Client.key(Client.RIGHT);
		Client.waitFor("Medic's menu", () -> DialogPanel.popup == null && Menu.has(Texts.delete));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the question", () -> Menu.has(Texts.yes));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("Medic removed", () -> LoginSteps.toast("Medic removed."));
		assertEquals("Scout Ranger", names(list));

		// back home and in again: the server's list no longer has Medic
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance());
		list = openList();
		assertEquals("Scout Ranger", names(list));

		Client.waitFor("Scout's menu", () -> Menu.has(Texts.playTogether));
		Client.key(Client.FIRE);
		Client.waitFor("Scout's battle", () -> World.mode != 0 && GameCanvas.currentScreen == WorldScreen.getInstance());
	}

	private static BuddyListScreen openList() throws Exception {
		LoginSteps.hud(Texts.friends);
		Client.waitFor("the friend list", () -> GameCanvas.currentScreen instanceof BuddyListScreen);
		return (BuddyListScreen) GameCanvas.currentScreen;
	}

	private static String names(BuddyListScreen list) {
		String names = "";
		for (int i = 0; i < list.m_buddies.size(); i++) {
			names += (i == 0 ? "" : " ") + ((BuddyEntry) list.m_buddies.elementAt(i)).caption;
		}
		return names;
	}
}
