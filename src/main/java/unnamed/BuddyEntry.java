/*
 * Holds one entry's ids, caption, timer and flags, plus a short message history whose size depends
 * on pointer support.
 */
package unnamed;

public final class BuddyEntry {
	public int code;
	public byte mode;
	public byte phase;
	public short part0Id = -1;
	public short part2Id;
	public short part1Id;
	public short part3Id;
	public String lastMessage;
	public String caption;
	public short timer;
	public String[] lines;
	public boolean visible;
	public boolean dirty;

	public BuddyEntry() {
		if (main.GameCanvas.pointerSupported) {
			lines = new String[3];
		} else {
			lines = new String[2];
		}
	}
	
	/**
	 * The newest message goes into lines[0] and older ones shift down, dropping the oldest.
	 * Example with three slots: A,B,C then D gives D,A,B.
	 */
	public final void addLine(String message) {
		if (lines.length == 3) {
			lines[2] = lines[1];
			lines[1] = null;
		}

		lines[1] = lines[0];
		lines[0] = null;
		lines[0] = message;
	}
}
