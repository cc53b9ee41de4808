package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 17: the HUD's quest entry lists the stand-in's three quests; Select takes the chosen one;
 * once it is done, Claim pays its exp and gold and frees it again; Back returns home.
 */
public class QuestTest {
	@Test
	public void listSelectClaim() throws Exception {
		LoginSteps.newPlayer("Quester");
		int gold = Hero.getPlayer().gold;
		LevelScreen quests = open();
		assertArrayEquals(new byte[] {0, 0, 0}, (byte[]) LoginSteps.get(quests, "unitState"));
		assertFalse(Menu.has(Texts.claimLabel));

		// the menu has no selection: fire = Select, right soft = Back; right/left move the card
		Client.key(Client.RIGHT);
		Client.waitFor("the second card", () -> ((Byte) LoginSteps.get(quests, "selectedIndex")).byteValue() == 1);
		Client.key(Client.FIRE);
		// the stand-in lets a level 1 player take the first quest only
		Client.waitFor("the refusal", () -> LoginSteps.toast("You cannot take this quest."));
		Client.key(Client.LEFT);
		Client.waitFor("the first card", () -> ((Byte) LoginSteps.get(quests, "selectedIndex")).byteValue() == 0);
		Client.waitFor("select", () -> Menu.has(Texts.select));
		Client.key(Client.FIRE);
		Client.waitFor("the quest taken", () -> LoginSteps.toast("Quest taken.") && state(quests) == 1);
		assertFalse(Menu.has(Texts.select));

		// the quest is done, as after a battle with its kills; the list shows Claim
		((byte[]) LoginSteps.get(StandIn.player("Quester"), "questState"))[0] = 2;
		// Back is the only entry now: padded with a blank, it sits on the left soft key and fire
		Client.key(Client.FIRE);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance());
		LevelScreen done = open();
		Client.waitFor("claim", () -> state(done) == 2 && Menu.has(Texts.claimLabel));
		Client.key(Client.FIRE);
		Client.waitFor("the claim", () -> LoginSteps.toast("Claimed: +50 exp, +25 gold.")
				&& GameCanvas.currentScreen instanceof LevelScreen && state((LevelScreen) GameCanvas.currentScreen) == 0);
		Client.waitFor("the gold", () -> Hero.getPlayer().gold == gold + 25);
		assertEquals(50, LoginSteps.get(StandIn.player("Quester"), "exp"));

		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance()
				&& GameCanvas.overlayScreen == null);
	}

	private static LevelScreen open() throws Exception {
		if (!(GameCanvas.currentScreen instanceof LevelScreen)) {
			LoginSteps.hud(Texts.clanInfo);
		}
		Client.waitFor("the quest list", () -> GameCanvas.currentScreen instanceof LevelScreen);
		return (LevelScreen) GameCanvas.currentScreen;
	}

	private static int state(LevelScreen quests) {
		return ((byte[]) LoginSteps.get(quests, "unitState"))[0];
	}
}
