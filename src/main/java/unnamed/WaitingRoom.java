/*
 * A lobby where party members line up beside two team actors before a battle. The constructor
 * places the two actors off-screen, each with a waypoint at the horizontal centre. tick advances
 * the actors, steps shared effects, counts a seconds countdown and pins each member beside its
 * side's actor, while paint layers world, members and actors. buildMenu picks the commands from
 * role, member count, countdown and partyId, and the on* callbacks update members, partyId and
 * countdown.
 */
package unnamed;

public final class WaitingRoom extends BaseScreen implements TextInputListener, CommandListener {
	public static WaitingRoom getInstance() {
		if (instance == null) {
			return instance = new WaitingRoom();
		}
		return instance;
	}

	/**
	 * members is replaced even when this screen is already current, but role and the screen setup
	 * change only when switching to it.
	 */
	public final void switchToMe(EntryList members, byte role) {
		this.members = members;
		Logger.log("switchToMe: " + role + "    " + main.GameCanvas.currentScreen);
		if (main.GameCanvas.currentScreen == instance) {
			return;
		}
		this.role = role;
		initScreen();
		super.enter();
	}

	public final void show() {
		initScreen();
		super.enter();
	}

	private void initScreen() {
		UiPainter.reset();
		main.GameCanvas.overlayScreen = null;
		leftCommand = new MenuCommand("Menu", this, 1003);
		rightCommand = new MenuCommand(Texts.back, this, 1004);
		// Camera Y and its limit are set to the map height minus one screen, while targetY ends at
		// 0 and both X values at 0.
		int i = World.mapHeight - main.GameCanvas.screenHeight;
		WorldScreen.targetY = i;
		WorldScreen.cameraY = i;
		WorldScreen.maxCameraY = i;
		WorldScreen.targetY = 0;
		WorldScreen.targetX = 0;
		WorldScreen.cameraX = 0;
	}

	private void buildMenu() {
		EntryList commands = new EntryList();
		// Start is offered only to a member-role player, with exactly five members, no countdown
		// running, and a party id equal to the player's objectId.
		if (role == ROLE_MEMBER && members.size() == 5 && countdown == -1
				&& partyId == Hero.getPlayer().objectId) {
			commands.addElement(new MenuCommand(Texts.start, this, 1006));
		}
		commands.addElement(new MenuCommand(Texts.chat, this, 1005));
		// Join needs fewer than five members, no countdown, and a partyId that is −1 or equal to
		// the player's objectId.
		if (members.size() < 5 && countdown == -1
				&& (partyId == Hero.getPlayer().objectId || partyId == -1)) {
			commands.addElement(new MenuCommand(Texts.join, this, 1001));
		}
		commands.addElement(new MenuCommand(Texts.exit, this, 1002));
		WorldScreen.itemRowHeight = 55;
		WorldScreen.showMenu(commands);
	}

	public WaitingRoom() {
		Logger.log("WaitingRoom");
		// Each slot gets 100 hp and a name built from Texts.team plus 1 or 2.
		slots = new Actor[2];
		for (int i = 0; i < 2; i++) {
			slots[i] = new Actor();
			slots[i].objectId = i;
			slots[i].kind = 40;
			slots[i].name = Texts.team + " " + (i + 1);

			slots[i].maxHp = 100;
			slots[i].hp = 100;
			slots[i].stage = 4;
		}
		// Slot 0 faces 1 and starts 50 left of the screen; slot 1 faces −1 and starts 50 past the
		// right edge.
		slots[0].direction = 1;
		slots[1].direction = -1;

		// x and startX receive the same value here; each slot's vertical position likewise goes
		// into y and startY.
		slots[0].x = -50;
		slots[0].startX = -50;

		int leftY = World.floorY + World.floorOffset;
		slots[0].y = leftY;
		slots[0].startY = leftY;

		// y must already be set, because the spawn point copies it; its x is the horizontal
		// screen centre.
		slots[0].waypoints
				.addElement(new Waypoint(main.GameCanvas.screenWidth / 2,
						slots[0].y, (byte) -1));

		int rightX = main.GameCanvas.screenWidth + 50;
		slots[1].x = rightX;
		slots[1].startX = rightX;

		// Slot 1's y is 2 * floorOffset more than slot 0's.
		int rightY = World.floorY + World.floorOffset * 3;
		slots[1].y = rightY;
		slots[1].startY = rightY;

		slots[1].waypoints
				.addElement(new Waypoint(main.GameCanvas.screenWidth / 2,
						slots[1].y, (byte) 1));
	}

	// places a member next to the first part of type 2 in the slot's current frame
	private void positionMember(int index, Hero member, int offset) {
		// Without template parts nothing is placed, so members keep their previous coordinates.
		if (slots[index].template == null
				|| slots[index].template.parts == null) {
			return;
		}
		SpritePart frameData = slots[index].template.parts[slots[index].state];

		for (int partIndex = 0; partIndex < frameData.dx.length; partIndex++) {
			if (frameData.partIds[partIndex] == 2) {

				FrameRect part = slots[index].template.getFrame(frameData.partIds[partIndex]);
				// Facing −1, members extend rightward from the part's left edge 20 pixels apart;
				// otherwise they extend leftward from its right edge. For example, offset 2 on a
				// slot facing −1 gives x = slot x + dx + 40 + 15.
				if (slots[index].direction == -1) {
					member.x = slots[index].x + frameData.dx[partIndex] + offset
							* 20 + 15;
					member.y = slots[index].y + frameData.dy[partIndex] + 15;
					return;
				}
				member.x = slots[index].x + frameData.dx[partIndex] + part.width
						- offset * 20 + 15;
				member.y = slots[index].y + frameData.dy[partIndex] + 15;
				return;
			}
		}

	}

	public final void update() {
		if (WorldScreen.menuOpen) {
			WorldScreen.getInstance().updateMenuScroll();
		} else {

			// A press on the header, except its rightmost 70 pixels, is consumed and marked with
			// hudPressIndex 0; the release then opens the menu.
			if (main.GameCanvas.pointerActive[0]
					&& main.GameCanvas.isPointerOver(0, 0, main.GameCanvas.screenWidth - 70, Layer.headerHeight)) {
				main.GameCanvas.pointerActive[0] = false;
				headerPressed = true;
				WorldScreen.getInstance().hudPressIndex = 0;
			}
			if (headerPressed && main.GameCanvas.pointerReleasedNow[0]) {
				main.GameCanvas.pointerReleasedNow[0] = false;
				WorldScreen.getInstance().hudPressIndex = -1;
				buildMenu();
				headerPressed = false;
			}
		}
		super.update();
	}

	public final void tick() {
		// countdown drops by one per elapsed second while at 0 or above, so 0 becomes −1 a second
		// later.
		if (main.GameCanvas.currentTimeMillis() - lastTickTime >= 1000L) {
			lastTickTime = main.GameCanvas.currentTimeMillis();
			if (countdown >= 0) {
				countdown--;
			}
		}
		int i;
		for (i = 0; i < WorldScreen.effectsFront.size(); i++) {
			Scene particle;
			(particle = (Scene) WorldScreen.effectsFront.elementAt(i)).update();
			if (particle.removed) {
				WorldScreen.effectsFront.removeElement(particle);
				// The i-- keeps the loop from skipping the element that shifts into the removed
				// position.
				i--;
			}
		}

		for (i = 0; i < 2; i++) {
			slots[i].update();
			slots[i].move();
		}

		byte rightCount = 0;
		byte leftCount = 0;

		Hero member;
		// Members of side 0 or 1 line up on slot 0 and all others on slot 1; each side's running
		// count gives the member its spacing offset.
		for (i = 0; i < members.size(); i++) {
			if ((member = (Hero) members.elementAt(i)).decoration != null) {
				// A chat bubble follows its member 45 units above and is dropped once it reports
				// finished.
				member.decoration.setPosition(member.x, member.y - 45);
				if (member.decoration.isFinished()) {
					member.decoration = null;
				}
			}

			if (member.side != 1 && member.side != 0) {
				positionMember(1, member, rightCount);
				rightCount++;
			} else {
				positionMember(0, member, leftCount);
				leftCount++;
			}

		}
		if (WorldScreen.menuOpen) {
			WorldScreen.getInstance().tickMenu();
		}
		WorldScreen.getInstance();
		WorldScreen.updateCamera();
	}

	public final void paint(ScaledGraphics graphics) {
		World.drawBackground(graphics);
		World.drawLayer(graphics, 0);
		World.drawLayer(graphics, 1);
		World.drawLayer(graphics, 2);
		World.drawLayer(graphics, 3);
		World.drawLayer(graphics, 4);
		World.drawLayer(graphics, 5);
		World.drawForeground(graphics);
		main.GameCanvas.centerCamera(graphics);
		graphics.translate(-WorldScreen.cameraX, -WorldScreen.cameraY);
		for (int i = 0; i < WorldScreen.effectsFront.size(); i++) {
			Scene particle;
			(particle = (Scene) WorldScreen.effectsFront.elementAt(i)).paint(graphics);
		}

		// Draw order is side 0 and 1 members, slot 0, side −1 members, then slot 1, so each actor
		// is painted over its members.
		int i;
		for (i = 0; i < members.size(); i++) {
			Hero member;
			if ((member = (Hero) members.elementAt(i)).side == 1
					|| member.side == 0) {
				member.paintAt(graphics, member.x, member.y, true);
				if (member.decoration != null) {
					member.decoration.paint(graphics);
				}
			}
		}

		if (slots[0].template != null
				&& slots[0].template.parts != null) {
			slots[0].paint(graphics);
		}

		for (i = 0; i < members.size(); i++) {
			Hero member;
			if ((member = (Hero) members.elementAt(i)).side == -1) {
				member.paintAt(graphics, member.x, member.y, true);
				if (member.decoration != null) {
					member.decoration.paint(graphics);
				}
			}
		}
		if (slots[1].template != null && 
				slots[1].template.loaded
				&& slots[1].template.image != null) {
			slots[1].paint(graphics);
		}

		main.GameCanvas.centerCamera(graphics);

		WorldScreen.getInstance().paintHud(graphics);
		if (WorldScreen.getInstance().menuHeight > 5) {
			WorldScreen.getInstance().paintMenu(graphics);
		}

		if (countdown > 0) {
			graphics.drawImage(UiPainter.clockImage, ScaledGraphics.getImageWidth(UiPainter.clockImage) / 2 + 4,
					WorldScreen.getInstance().menuHeight + WorldScreen.chatOffsetY
							+ Layer.headerHeight + 11, 3);
			// Shown as minutes:seconds without zero padding, so 65 gives "1:5"; nothing is drawn
			// at 0.
			Fonts.regular.drawString(graphics, countdown / 60 + ":" + countdown % 60,
					ScaledGraphics.getImageWidth(UiPainter.clockImage) / 2 + 4,
					WorldScreen.getInstance().menuHeight + WorldScreen.chatOffsetY
							+ Layer.headerHeight + 12 - Fonts.regular.getHeight() / 2, 2);
		}
	}

	public final void onChat(String message) {
		PacketSender.getInstance().sendChat(message);
		GameObject character;
		// The sent message also appears as a bubble over the player's own member, when present.
		if ((character = findMemberById(Hero.getPlayer().objectId)) != null) {
			character.decoration = new Decoration(150, message);
		}
	}

	public final void onCommand(int command) {
		switch (command) {
		case 1003:
			buildMenu();
			return;

		case 1004:
			WorldScreen.menuOpen = false;
			return;

		case 1001:
			if (role == ROLE_LEADER) {
				PacketSender.getInstance().requestJoinAsLeader();
			} else {
				PacketSender.getInstance().requestJoinAsMember();
			}
			RequestState.getInstance().waiting = true;
			RequestState.getInstance().locked = true;

			return;

		case 1002:
			WorldScreen.pendingDialogId = -1;
			PacketSender.getInstance().sendLeaveRoom(11, (byte) -1, (byte) -1, (byte) -1);
			return;

		case 1005:
			InputDialog.getInstance().open(this, "", 1);
			return;

		case 1006:
			PacketSender.getInstance().startBattle();
			// Setting countdown to 0 removes Start and Join from buildMenu until tick lowers it to
			// −1.
			countdown = 0;
			break;
		}
	}

	/**
	 * Returns null when there is no member list or no member with that objectId.
	 */
	public final Hero findMemberById(int id) {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				Hero member;
				if ((member = (Hero) members.elementAt(i)).objectId == id) {
					return member;
				}
			}

		} else {
			return null;
		}
		return null;
	}

	public final void removeMemberById(int id) {
		Hero member;
		if ((member = findMemberById(id)) != null) {
			members.removeElement(member);
			return;
		}
		return;
	}

	public final void setMemberMessage(int id, String message) {
		GameObject character;
		if ((character = findMemberById(id)) != null) {
			character.decoration = new Decoration(150, message);
		}
	}

	public final void onStartBattle(int millis) {
		if (millis != -1) {
			// Milliseconds become whole seconds, so 90500 gives 90; −1 leaves countdown unchanged.
			countdown = millis / 1000;
		} else {
			millis = -1;
		}
		Logger.log("onStartBattleClanaaaaaaaaaa: " + millis + "   "
				+ countdown);
	}

	/**
	 * Removes only the first member whose objectId matches memberId. partyId is set to
	 * newPartyId even when no member matched.
	 */
	public final void onLeaveParty(int newPartyId, int memberId) {
		Logger.log("onLeaveParty: " + newPartyId + "   " + memberId);
		for (int i = 0; i < members.size(); i++) {
			Hero member;
			if ((member = (Hero) members.elementAt(i)).objectId == memberId) {
				members.removeElement(member);
				break;
			}
		}

		partyId = newPartyId;
	}

	public static WaitingRoom instance;
	/**
	 * Only ROLE_MEMBER can be offered Start, and join requests use the leader call only for
	 * ROLE_LEADER.
	 */
	public static byte ROLE_LEADER = 0;
	public static byte ROLE_MEMBER = 1;
	private Actor[] slots;
	public EntryList members;
	private byte role;
	/**
	 * countdown −1 means none is running; partyId −1 lets Join appear for any player.
	 */
	private int countdown = -1;
	public int partyId = -1;
	private long lastTickTime;
	private boolean headerPressed;

}
