package unnamed;

/**
 * Grid position holder. A parentCol, parentRow or index of -1 marks that field as unset.
 */
public final class Cell {
	public int col;
	
	public int row;
	
	public int parentCol = -1;
	
	public int parentRow = -1;
	
	public int cost;
	
	public byte kind;
	
	public byte flags = 0;
	public byte state;
	
	public short index = -1;
	
	public Cell(int x, int y) {
		this.col = x;
		this.row = y;
	}
	
	public Cell(int x, int y, int kind) {
		this.col = x;
		this.row = y;
		this.kind = (byte) kind;
	}
	
	public Cell() {
	}
}
