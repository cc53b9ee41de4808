package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 8: the HUD menu opens the world map with the server's spots; a clan member invited from its
 * clan list joins the party drawn on the map, and leaves it when deleted there; focusing a spot
 * asks for its info and shows it; a spot above the player's level is not entered; entering a spot
 * loads its battle (the player owns the party, so may select).
 */
public class WorldMapTest {
	@Test
	public void spotsInfoAndEnteringASpot() throws Exception {
		LoginSteps.newPlayer("Mapper");
		LoginSteps.joinClan();
		MapScreen map = LoginSteps.party();
		Client.waitFor("the party", () -> "Mapper Scout".equals(party(map)));
		// the clan list's Delete, then Yes: Scout leaves the party
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the clan list", () -> GameCanvas.currentScreen instanceof BuddyListScreen && Menu.has(Texts.delete));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the question", () -> Menu.has(Texts.yes));
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("Scout left", () -> "Mapper".equals(party(map)));
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the world map", () -> GameCanvas.currentScreen == map && Menu.has(Texts.select));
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
				&& DialogPanel.getInstance().title.startsWith("The team battle camp.\n0/4"));
		Client.key(Client.FIRE);
		Client.waitFor("the spot's battle", () -> GameCanvas.currentScreen == WorldScreen.getInstance() && World.mapId == 2);
		assertEquals(1, World.mode);
	}

	/** The names of the party drawn on the map, joined. */
	private static String party(MapScreen map) {
		String[] names = (String[]) LoginSteps.get(map, "inviteNames");
		return names == null ? null : String.join(" ", names);
	}

	/** Steps the map's crosshair onto the spot with the arrow keys; the spot's text shows as the panel's title. */
	static void focus(MapScreen map, MapSpot spot, String text) throws Exception {
		for (int i = 0; i < 80 && !LoginSteps.get(map, "focusX").equals((int) spot.posX); i++) {
			Client.key((Integer) LoginSteps.get(map, "focusX") < spot.posX ? Client.RIGHT : Client.LEFT);
		}
		for (int i = 0; i < 80 && !LoginSteps.get(map, "focusY").equals((int) spot.posY); i++) {
			Client.key((Integer) LoginSteps.get(map, "focusY") < spot.posY ? Client.DOWN : Client.UP);
		}
		Client.waitFor(text, () -> text.equals(DialogPanel.getInstance().title));
	}
}
