package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 13: the home world's HUD menu opens the profile (UpgradeMenu) with the stand-in's counts, the
 * stats table, the worn gun and the other worn item; Back returns to the home world.
 */
public class ProfileTest {
	@Test
	public void profileShowsCountsGunsUnitsAndStats() throws Exception {
		LoginSteps.newPlayer("Profiler");
		// 250 points: level 2 and 150 of the 200 that level needs
		Object player = StandIn.player("Profiler");
		Method addExp = player.getClass().getDeclaredMethod("addExp", int.class);
		addExp.setAccessible(true);
		addExp.invoke(player, 250);
		LoginSteps.hud(Texts.profileTab);
		Client.waitFor("the profile", () -> GameCanvas.currentScreen instanceof UpgradeMenu);
		UpgradeMenu profile = (UpgradeMenu) GameCanvas.currentScreen;
		assertEquals("Profiler", DialogPanel.getInstance().mobName);
		// the counts under the labels health, attack and armor; 250 points; no matches, wins,
		// defeats or kills; 3 friends
		assertArrayEquals(new int[] {call(player, "maxHp"), call(player, "power"), call(player, "armor")},
				(int[]) LoginSteps.get(profile, "counts"));
		assertArrayEquals(new int[] {250, 0, 0, 0, 0, 3}, (int[]) LoginSteps.get(UpgradeMenu.class, "stats"));
		assertEquals("2+75.00%", LoginSteps.get(profile, "levelProgress"));
		InboxTest.fling(profile, "scrollWidth", "dragTarget", "dragOffset");

		// the panel has no selection here: the soft keys run its three entries
		// guns: the worn pistol; units: the worn medkit
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the guns view", () -> Menu.has(Texts.info) && Menu.has(Texts.carInfo));
		assertEquals("Pistol", ((String[][]) LoginSteps.get(profile, "gunNameLines"))[0][0]);
		Client.key(Client.FIRE);
		Client.waitFor("the units view", () -> Menu.has(Texts.info) && Menu.has(Texts.gunInfo));
		assertArrayEquals(new short[] {11}, (short[]) LoginSteps.get(profile, "units"));

		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance());
		assertTrue(GameCanvas.overlayScreen == null);
	}

	/** A count the stand-in's player computes (maxHp, power, armor). */
	private static int call(Object player, String name) throws Exception {
		Method m = player.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return (Integer) m.invoke(player);
	}
}
