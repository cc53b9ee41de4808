package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * A member's side of the clan (job 15): a joined member is offered Leave, not Kick, and gets no
 * join requests; Leave takes the player out of the clan. (WorldMapTest plays the world map's clan
 * list.)
 */
public class ClanMemberTest {
	@Test
	public void joinLeave() throws Exception {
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

		LoginSteps.hud(Texts.clanTab);
		Client.waitFor("the clan panel", () -> GameCanvas.dialogScreen == panel && Menu.has(Texts.leaveClan));
		Client.key(Client.FIRE);
		Client.waitFor("left", () -> LoginSteps.toast("You left the clan.") && GameCanvas.dialogScreen == null);
		Client.waitFor("no clan", () -> Hero.getPlayer().groupKey == -1);
		LoginSteps.hud(Texts.clanTab);
		Client.waitFor("the clan menu", () -> Menu.has("Join Stand-in clan"));
	}
}
