package unnamed;

/**
 * Selection indices shared by the world screens; reset on disconnect.
 */
public final class SelectionState {
	public static int targetIndex = -1;
	public static int selectedIndex = -1;
	public static int hoverIndex = -1;
	public static int pageIndex;
}
