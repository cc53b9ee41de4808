package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		LoginSteps.hud(Texts.profileTab);
		Client.waitFor("the profile", () -> GameCanvas.currentScreen instanceof UpgradeMenu);
		UpgradeMenu profile = (UpgradeMenu) GameCanvas.currentScreen;
		assertEquals("Profiler", MobSelectMenu.getInstance().mobName);
		// a new character: level 1 with 10 bag slots; no exp, matches, wins, defeats or kills; 3 friends
		int[] counts = (int[]) LoginSteps.get(profile, "levels");
		assertEquals(1, counts[0]);
		assertEquals(10, counts[2]);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 3}, (int[]) LoginSteps.get(UpgradeMenu.class, "stats"));
		assertEquals("1+0.00%", LoginSteps.get(profile, "levelGunProgress"));

		// the panel has no selection here: the soft keys run its three entries
		// guns: the worn pistol; units: the worn medkit
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the guns view", () -> Menu.has(Texts.info) && Menu.has(Texts.carInfo));
		assertEquals("Pistol", ((String[][]) LoginSteps.get(profile, "gunNameLines"))[0][0]);
		Client.key(Client.FIRE);
		Client.waitFor("the units view", () -> Menu.has(Texts.info) && Menu.has(Texts.gunInfo));
		assertArrayEquals(new short[] {11}, (short[]) LoginSteps.get(profile, "units"));

		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == MapScreen2.getInstance());
		assertTrue(GameCanvas.overlayScreen == null);
	}
}
