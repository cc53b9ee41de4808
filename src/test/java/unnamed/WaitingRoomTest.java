package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 10: the team battle's waiting room: join (after a walk in the home world, the members stand
 * on screen), chat (bubbles over the speakers), leave to the home world; then join again and
 * start: the countdown runs and the team's battle loads.
 */
public class WaitingRoomTest {
	@Test
	public void joinChatLeaveThenStartTheCountdown() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		LoginSteps.newGame("Sarge");
		Hero me = Hero.getPlayer();
		for (int i = 0; i < 30; i++) {
			Client.key(Client.RIGHT); // the home camera follows the player more than a screen right
		}
		WaitingRoom room = enterAndJoin();
		Client.waitFor("the members on screen", () -> WorldScreen.cameraX == WorldScreen.targetX && room.members.stream()
				.allMatch(m -> ((Hero) m).x - WorldScreen.cameraX >= 0 && ((Hero) m).x - WorldScreen.cameraX <= GameCanvas.screenWidth));

		LoginSteps.hud(Texts.chat);
		Client.waitFor("the chat box", () -> InputDialog.getInstance().visible);
		LoginSteps.type("hi");
		Client.key(Client.FIRE);
		Client.waitFor("the answer's bubble", () -> bubble(room.findMemberById(951)).equals("OK: hi"));
		assertEquals("hi", bubble(room.findMemberById(me.objectId)));

		LoginSteps.hud(Texts.exit);
		LoginSteps.home();
		assertEquals(null, room.findMemberById(me.objectId));

		enterAndJoin();
		LoginSteps.hud(Texts.start);
		Client.waitFor("the countdown", () -> (Integer) LoginSteps.get(room, "countdown") > 0);
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the menu", () -> LoginSteps.hasRow(Texts.chat));
		assertFalse("no Start or Join while counting down", LoginSteps.hasRow(Texts.start) || LoginSteps.hasRow(Texts.join));
		Client.waitFor("the team's battle", () -> GameCanvas.currentScreen == WorldScreen.getInstance() && World.mapId == 2);
	}

	/** The HUD menu's Challenge opens the room; its menu offers Join, not Start; Join makes the player one of five. */
	static WaitingRoom enterAndJoin() throws Exception {
		LoginSteps.hud(Texts.challenge);
		Client.waitFor("the waiting room", () -> GameCanvas.currentScreen instanceof WaitingRoom);
		WaitingRoom room = WaitingRoom.getInstance();
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("the room's menu", () -> LoginSteps.hasRow(Texts.join));
		assertFalse("no Start with fewer than five", LoginSteps.hasRow(Texts.start));
		LoginSteps.pickRow(Texts.join);
		Client.waitFor("joined", () -> room.findMemberById(Hero.getPlayer().objectId) != null
				&& room.members.size() == 5);
		return room;
	}

	static String bubble(Hero member) {
		return member == null || member.decoration == null ? ""
				: String.join(" ", (String[]) LoginSteps.get(member.decoration, "lines"));
	}
}
