package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * A member's side of the clan (jobs 14 and 15): a joined member is offered Leave, not Kick, and
 * gets no join requests; the world map's clan list is the list in clan mode, whose Invite reaches
 * the server and whose Back returns to the world map; Leave takes the player out of the clan.
 */
public class ClanMemberTest {
	@Test
	public void joinInviteFromTheWorldMapLeave() throws Exception {
		LoginSteps.newPlayer("Member1");
		LoginSteps.hud(Texts.clanTab);
		Menu.pick("Join Stand-in clan");
		Client.waitFor("the clan panel", () -> GameCanvas.dialogScreen instanceof ChatPanel);
		ChatPanel panel = (ChatPanel) GameCanvas.dialogScreen;
		assertEquals("Scout Member1", ClanTest.members(panel));
		assertTrue(Menu.has(Texts.leaveClan) && !Menu.has(Texts.kickOut));
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the panel closed", () -> GameCanvas.dialogScreen == null);
		assertFalse(ClanTest.cards(panel).contains("?"));

		// the world map's menu: left soft = Clan List, right soft = Back
		LoginSteps.hud(Texts.changeArea);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen && Menu.has(Texts.clanList));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the clan list", () -> GameCanvas.currentScreen instanceof BuddyListScreen && Menu.has(Texts.invite));
		assertEquals("Scout", ((MessageLog) ((BuddyListScreen) GameCanvas.currentScreen).m_parts.elementAt(0)).caption);
		Client.key(Client.FIRE);
		Client.waitFor("the invite toasts", () -> LoginSteps.toast(Texts.sentInviteTo + "Scout") && LoginSteps.toast("Invite sent to Scout."));
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen && Menu.has(Texts.clanList));
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == MapScreen2.getInstance());

		LoginSteps.hud(Texts.clanTab);
		Client.waitFor("the clan panel", () -> GameCanvas.dialogScreen == panel && Menu.has(Texts.leaveClan));
		Client.key(Client.FIRE);
		Client.waitFor("left", () -> LoginSteps.toast("You left the clan.") && GameCanvas.dialogScreen == null);
		Client.waitFor("no clan", () -> Battle.getPlayer().groupKey == -1);
		LoginSteps.hud(Texts.clanTab);
		Client.waitFor("the clan menu", () -> Menu.has("Join Stand-in clan"));
	}
}
