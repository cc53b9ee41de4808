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
		Hero player = Hero.getPlayer();
		assertEquals("Hana", player.name);
		Client.waitFor("the camera on the player", () -> WorldScreen.cameraX == WorldScreen.targetX
				&& WorldScreen.renderLayers[player.getLane()].contains(player));

		LoginSteps.hud(Texts.profileTab);
		Client.waitFor("the profile", () -> GameCanvas.currentScreen instanceof UpgradeMenu);
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the home world", () -> GameCanvas.currentScreen == WorldScreen.getInstance());

		LoginSteps.joinClan();
		requestAndInvite();
		Client.waitFor("the server's answer", () -> LoginSteps.toast("Scout joins you."));
		LoginSteps.pickRow(Texts.refuse);
		Client.waitFor("the prompt closed", () -> !WorldScreen.menuOpen);

		requestAndInvite();
		assertEquals("refusing sent nothing: still at home", 0, World.mode);
		LoginSteps.pickRow(Texts.accept); // the battle together
		Client.waitFor("the battle", () -> World.mode == 1 && GameCanvas.currentScreen == WorldScreen.getInstance());
	}

	/** Scout joins the world map's party; back home its request prompt is accepted, and its invite shows. */
	private static void requestAndInvite() throws Exception {
		LoginSteps.party();
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the request prompt", () -> WorldScreen.menuOpen && "Scout asks to join you.".equals(prompt()));
		LoginSteps.pickRow(Texts.accept);
		Client.waitFor("the invite prompt", () -> WorldScreen.menuOpen
				&& "Scout invites you to fight together.".equals(prompt()));
	}

	/** The prompt lines shown above the menu, joined. */
	private static String prompt() {
		String[] lines = (String[]) LoginSteps.get(WorldScreen.class, "messages");
		return lines == null ? null : String.join(" ", lines);
	}
}
