package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 8: the HUD menu opens the world map with the server's spots; focusing a spot asks for its
 * info and shows it; a spot above the player's level is not entered; entering a spot loads its
 * battle.
 */
public class WorldMapTest {
	@Test
	public void spotsInfoAndEnteringASpot() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		LoginSteps.newGame("Scout");
		LoginSteps.hud(Texts.changeArea);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen instanceof MapScreen);
		MapScreen map = MapScreen.getInstance();
		EntryList spots = (EntryList) LoginSteps.get(map, "spots");
		assertEquals(5, spots.size());

		// River needs level 2: View, then OK sends nothing and the focus view stays
		focus(map, (MapSpot) spots.elementAt(2), "Crawlers by the river.");
		Client.key(Client.FIRE);
		Client.waitFor("the focus view", () -> Menu.has(Texts.ok) && Menu.has(Texts.cancel));
		Client.key(Client.FIRE);
		assertTrue("nothing sent", Menu.has(Texts.ok) && !LoginSteps.toast("You need level 2."));
		assertSame(map, GameCanvas.currentScreen);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the overview", () -> Menu.has(Texts.select));

		MapSpot camp = (MapSpot) spots.elementAt(1);
		focus(map, camp, "The team battle camp.");
		Client.waitFor("the spot info", () -> camp.options != null);
		assertEquals("Fight", camp.labels[0]);
		Client.key(Client.FIRE);
		Client.waitFor("the focus view with the count", () -> Menu.has(Texts.ok)
				&& MobSelectMenu.getInstance().title.startsWith("The team battle camp.\n0/4"));
		Client.key(Client.FIRE);
		Client.waitFor("the spot's battle", () -> GameCanvas.currentScreen == MapScreen2.getInstance() && World.mapId == 2);
		assertEquals(1, World.mode);
	}

	/** Steps the map's crosshair onto the spot with the arrow keys; the spot's text shows as the panel's title. */
	static void focus(MapScreen map, MapSpot spot, String text) throws Exception {
		for (int i = 0; i < 80 && !LoginSteps.get(map, "focusX").equals((int) spot.posX); i++) {
			Client.key((Integer) LoginSteps.get(map, "focusX") < spot.posX ? Client.RIGHT : Client.LEFT);
		}
		for (int i = 0; i < 80 && !LoginSteps.get(map, "focusY").equals((int) spot.posY); i++) {
			Client.key((Integer) LoginSteps.get(map, "focusY") < spot.posY ? Client.DOWN : Client.UP);
		}
		Client.waitFor(text, () -> text.equals(MobSelectMenu.getInstance().title));
	}
}
