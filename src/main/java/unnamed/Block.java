package unnamed;

/**
 * Plain data record of three ints and three bytes.
 */
public final class Block {
	public int offset;
	public int size;
	public int count;
	public byte kind;
	public byte flags;
	/**
	 * state starts at -1; the other fields start at zero.
	 */
	public byte state = -1;
}
