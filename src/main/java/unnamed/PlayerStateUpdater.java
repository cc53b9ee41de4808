package unnamed;

final class PlayerStateUpdater implements ActionHandler {
	public PlayerStateUpdater(PacketHandler dispatcher, Packet packet) {
		this.connection = packet;
	}

	/**
	 * Field order is team (int), character id (byte), timer (int), then hit count (int). Any
	 * exception is printed and the rest of the update is dropped.
	 */
	public final void execute() {
		try {
			int i = connection.getInput().readInt();
			byte id;
			Battle character;
			(character = MapScreen2.findPlayer(
					id = connection.getInput().readByte())).team = i;
			// Team values below 10 also set direction.
			if (character.team < 10) {
				character.direction = (byte) character.team;
			}
			if (character.team == -1) {
				character.facing = 2;
			} else if (character.team == 1) {
				character.facing = 0;
			}
			character.timer = connection.getInput().readInt();
			character.hitCount = connection.getInput().readInt();
		} catch (Exception e) {
			Exception exception = e;
			Exception exception2 = e;
			e.printStackTrace();
		}
	}

	private Packet connection;
}
