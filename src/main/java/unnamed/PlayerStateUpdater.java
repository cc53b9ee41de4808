package unnamed;

final class PlayerStateUpdater implements ActionHandler {
	public PlayerStateUpdater(PacketHandler dispatcher, Packet packet) {
		this.connection = packet;
	}

	/**
	 * Field order is team (int), character id (byte), hp (int), then hit count (int). Any
	 * exception is printed and the rest of the update is dropped.
	 */
	public final void execute() {
		try {
			int i = connection.getInput().readInt();
			byte id;
			GameObject character;
			(character = MapScreen2.findHeroById(
					id = connection.getInput().readByte())).side = (byte) i;
			// Team values below 10 also set direction.
			if (character.side < 10) {
				character.direction = (byte) character.side;
			}
			if (character.side == -1) {
				character.facing = 2;
			} else if (character.side == 1) {
				character.facing = 0;
			}
			character.hp = connection.getInput().readInt();
			character.maxHp = connection.getInput().readInt();
		} catch (Exception e) {
			Exception exception = e;
			Exception exception2 = e;
			e.printStackTrace();
		}
	}

	private Packet connection;
}
