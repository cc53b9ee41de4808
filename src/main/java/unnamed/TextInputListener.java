package unnamed;

/**
 * Receives the text confirmed in the InputDialog.
 */
public interface TextInputListener {
	void onChat(String text);
}
