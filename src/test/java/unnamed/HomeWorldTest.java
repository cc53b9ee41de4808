package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 7: after a new game the home world shows the player under the camera, its HUD menu opens a
 * screen, and server prompts (0x11) are answered from that menu: refuse (NoOpTask), accept a
 * request (ConfirmAction) and accept an invite (CommandTask, which starts the battle together).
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

		// No screen offers a bot invite with the stand-in's lists, so the test sends the invites the
		// buddy list would (BuddyListScreen 1006); the bots answer with prompts.
		PacketSender.getInstance().sendPlayerInvite((byte) 0, 902, (byte) 0);
		Client.waitFor("the invite prompt", () -> MapScreen2.menuOpen
				&& "Ranger invites you to fight together.".equals(prompt()));
		LoginSteps.pickRow(Texts.refuse);
		Client.waitFor("the prompt closed", () -> !MapScreen2.menuOpen);

		PacketSender.getInstance().sendPlayerInviteByte((byte) 0, 901);
		Client.waitFor("the request prompt", () -> MapScreen2.menuOpen && "Scout asks to join you.".equals(prompt()));
		LoginSteps.pickRow(Texts.accept);
		Client.waitFor("the server's answer", () -> LoginSteps.toast("Scout joins you."));
		assertEquals("refusing sent nothing: still at home", 0, World.mode);

		PacketSender.getInstance().sendPlayerInvite((byte) 0, 902, (byte) 0);
		Client.waitFor("the invite prompt", () -> MapScreen2.menuOpen && prompt() != null);
		LoginSteps.pickRow(Texts.accept); // the battle together
		Client.waitFor("the battle", () -> World.mode == 1 && GameCanvas.currentScreen == MapScreen2.getInstance());
	}

	/** The prompt lines shown above the menu, joined. */
	private static String prompt() {
		String[] lines = (String[]) LoginSteps.get(MapScreen2.class, "messages");
		return lines == null ? null : String.join(" ", lines);
	}
}
