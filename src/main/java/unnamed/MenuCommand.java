package unnamed;

/**
 * A soft-key or menu command: a label plus either a listener and command id, or an action of its
 * own. Also used as an on-screen button placed at x, y.
 */
public class MenuCommand {
	public String label;
	/**
	 * 2 means disabled: it is skipped, drawn dim and never activated.
	 */
	public byte state;
	public String[] lines;
	public String[] timerLines;
	/**
	 * Seconds left; DialogPanel counts it down and runs onExpire at zero.
	 */
	public int countdown;
	/**
	 * Mob shown as a preview next to the command; -1 for none.
	 */
	public short mobId = -1;
	public ActionHandler onExpire;
	/**
	 * The command's own action; when set it runs instead of the listener.
	 */
	public ActionHandler handler;
	public CommandListener listener;
	public int id;
	public int x;
	public int y;

	public MenuCommand(String label, CommandListener listener, int id) {
		this.label = label;
		this.listener = listener;
		this.id = id;
	}

	public MenuCommand(String label, ActionHandler handler) {
		this.label = label;
		this.handler = handler;
	}

	public void activate() {
		if (handler != null) {
			handler.execute();
		} else if (listener != null) {
			listener.onCommand(id);
		}
	}
}
