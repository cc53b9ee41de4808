package unnamed;

/**
 * Position holder. A targetId, hpLimit or index of -1 marks that field as unset.
 */
public final class Cell {
	public int x;
	
	public int y;
	
	public int targetId = -1;
	
	public int hpLimit = -1;
	
	public int damage;
	
	public byte kind;
	
	public byte flags = 0;
	public byte targetType;
	
	public short index = -1;
	
	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public Cell(int x, int y, int kind) {
		this.x = x;
		this.y = y;
		this.kind = (byte) kind;
	}
	
	public Cell() {
	}
}
