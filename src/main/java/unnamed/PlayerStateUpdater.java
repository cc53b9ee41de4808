package unnamed;

final class PlayerStateUpdater implements ActionHandler {
	public PlayerStateUpdater(PacketHandler dispatcher, Packet packet) {
		this.packet = packet;
	}

	/**
	 * Field order is team (int), character id (byte), hp (int), then hit count (int). Any
	 * exception is printed and the rest of the update is dropped.
	 */
	public final void execute() {
		try {
			int side = packet.getInput().readInt();
			GameObject character;
			(character = WorldScreen.findHeroById(
					packet.getInput().readByte())).side = (byte) side;
			// Team values below 10 also set direction.
			if (character.side < 10) {
				character.direction = character.side;
			}
			if (character.side == -1) {
				character.facing = 2;
			} else if (character.side == 1) {
				character.facing = 0;
			}
			character.hp = packet.getInput().readInt();
			character.maxHp = packet.getInput().readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Packet packet;
}
