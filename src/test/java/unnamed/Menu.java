package unnamed;

/** Reads and picks the entries of the command panel (DialogPanel) that the screens open. */
final class Menu {
	static boolean has(String label) {
		return index(label) >= 0;
	}

	static int index(String label) {
		EntryList items = DialogPanel.getInstance().items;
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.elementAt(i) instanceof MenuCommand && label.equals(((MenuCommand) items.elementAt(i)).label)) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the selection onto the entry with the keys and fires it. */
	static void pick(String label) throws InterruptedException {
		Client.waitFor(label, () -> has(label));
		for (int i = 0; DialogPanel.getInstance().selectedIndex != index(label); i++) {
			if (i > 20) {
				throw new AssertionError("the keys do not reach " + label);
			}
			Client.key(DialogPanel.getInstance().selectedIndex < index(label) ? Client.RIGHT : Client.LEFT);
		}
		Client.key(Client.FIRE);
	}
}
