package unnamed;

/**
 * A queued toast: its text and kind (0 regular, 1 and 2 bold, 3 title font).
 */
public final class ToastMessage {
	public String text;
	public byte kind;
}
