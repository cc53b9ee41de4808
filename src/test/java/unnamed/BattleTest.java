package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 9: from the world map the player enters a spot; its battle map loads with the monsters, a
 * grenade (key 0) and shots (fire) hit them until they die, the result shows, and closing it
 * returns home with the gold the result reports.
 */
public class BattleTest {
	@Test
	public void spotBattleFromTheWorldMapToTheResultAndHome() throws Exception {
		LoginSteps.newPlayer("Tuan");
		Hero player = Hero.getPlayer();
		int gold = player.gold;
		LoginSteps.hud(Texts.changeArea);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen && Menu.has(Texts.select));
		Client.key(Client.FIRE); // focus the first spot
		Client.waitFor("the spot's options", () -> Menu.has(Texts.ok));
		Client.key(Client.FIRE);
		Client.waitFor("the battle map", () -> GameCanvas.currentScreen == WorldScreen.getInstance() && World.mode == 1
				&& World.mapId == 1 && WorldScreen.monsters.size() == 3 && World.state == World.STATE_PLAY);

		// the grenade flies at the nearest monster ahead in the player's lane and hurts it
		Actor aimed = (Actor) Weapon.findNearestTarget(player, 150);
		Client.key('0');
		Client.waitFor("the grenade's hit", () -> aimed.hp < aimed.maxHp);

		// shots while walking right, until every monster is dead and the result shows
		for (int i = 0; i < 60 && GameCanvas.popupScreen == null; i++) {
			Client.key(i % 3 == 2 ? Client.RIGHT : Client.FIRE);
		}
		Client.waitFor("the result", () -> GameCanvas.popupScreen instanceof ResultDialog);
		for (int i = 0; i < 3; i++) {
			assertEquals(0, ((Actor) WorldScreen.monsters.elementAt(i)).hp);
		}
		int won = ((Integer) LoginSteps.get(GameCanvas.popupScreen, "realAways")).intValue();
		assertTrue(won > 0);

		Client.key(Client.FIRE); // opens the lucky box
		Client.key(Client.FIRE); // close
		Client.waitFor("the home world", () -> GameCanvas.popupScreen == null && World.mode == 0
				&& GameCanvas.currentScreen == WorldScreen.getInstance());
		assertEquals(gold + won, player.gold);
	}
}
