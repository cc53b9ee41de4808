package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 7: after a new game the home world shows the player under the camera, its HUD menu opens a
 * screen, and server prompts (0x11) are answered from that menu: back home from the world map, the
 * clan member invited into its party sends a request, then an invite; accept a request
 * (ConfirmAction), refuse (NoOpTask) and accept an invite (CommandTask, the battle together).
 */
public class HomeWorldTest {
	@Test
	public void homeWorldMenuAndServerPrompts() throws Exception {
		LoginSteps.newPlayer("Hana");
		Battle player = Battle.getPlayer();
		assertEquals("Hana", player.name);
		Client.waitFor("the camera on the player", () -> MapScreen2.cameraX == MapScreen2.targetX
				&& MapScreen2.renderLayers[player.getLane()].contains(player));

		LoginSteps.hud(Texts.profileTab);
		Client.waitFor("the profile", () -> GameCanvas.currentScreen instanceof UpgradeMenu);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == MapScreen2.getInstance());

		LoginSteps.joinClan();
		requestAndInvite();
		Client.waitFor("the server's answer", () -> LoginSteps.toast("Scout joins you."));
		LoginSteps.pickRow(Texts.refuse);
		Client.waitFor("the prompt closed", () -> !MapScreen2.menuOpen);

		requestAndInvite();
		assertEquals("refusing sent nothing: still at home", 0, World.mode);
		LoginSteps.pickRow(Texts.accept); // the battle together
		Client.waitFor("the battle", () -> World.mode == 1 && GameCanvas.currentScreen == MapScreen2.getInstance());
	}

	/** Scout joins the world map's party; back home its request prompt is accepted, and its invite shows. */
	private static void requestAndInvite() throws Exception {
		LoginSteps.party();
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the request prompt", () -> MapScreen2.menuOpen && "Scout asks to join you.".equals(prompt()));
		LoginSteps.pickRow(Texts.accept);
		Client.waitFor("the invite prompt", () -> MapScreen2.menuOpen
				&& "Scout invites you to fight together.".equals(prompt()));
	}

	/** The prompt lines shown above the menu, joined. */
	private static String prompt() {
		String[] lines = (String[]) LoginSteps.get(MapScreen2.class, "messages");
		return lines == null ? null : String.join(" ", lines);
	}
}
