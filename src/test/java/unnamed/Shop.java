package unnamed;

import main.GameCanvas;

/** Steps of the shop jobs, sent as keys like a user does, and readers of the shop's lists. */
final class Shop {
	static ShopScreen screen() {
		return ShopScreen.getInstance();
	}

	/** The HUD's shop: the catalogue and the stand-in's shop menu; runs the menu's row. */
	static void counter(String row, int list) throws Exception {
		LoginSteps.hud(Texts.menuTabs[2]);
		Client.waitFor("the shop's menu", () -> GameCanvas.dialogScreen == screen() && "Shop".equals(DialogPanel.getInstance().title));
		Menu.pick(row);
		Client.waitFor("list " + list, () -> screen().tab == list && !"Shop".equals(DialogPanel.getInstance().title));
	}

	/** The HUD's inventory: the worn list comes, with the bag above it. */
	static void inventory() throws Exception {
		EntryList old = list(0);
		LoginSteps.hud(Texts.inventoryTab);
		Client.waitFor("the worn list", () -> GameCanvas.dialogScreen == screen() && screen().tab == 0 && list(0) != old);
	}

	static EntryList list(int n) {
		return ((EntryList[]) LoginSteps.get(screen(), "itemLists"))[n];
	}

	static int index(int n) {
		return ((int[]) LoginSteps.get(ShopScreen.class, "selectedIndices"))[n];
	}

	/** The selected cell of a list. */
	static ShopEntry selected(int n) {
		return (ShopEntry) list(n).elementAt(index(n));
	}

	/** Moves the selection of the strip in focus right until its cell holds the item. */
	static void select(int n, int itemId) throws Exception {
		Client.waitFor("item " + itemId + " in list " + n, () -> count(n, itemId) > 0);
		for (int i = 0; selected(n).itemId != itemId; i++) {
			if (i > list(n).size()) {
				throw new AssertionError("item " + itemId + " not selectable in list " + n);
			}
			Client.key(Client.RIGHT);
		}
	}

	/** How many cells of a list hold the item. */
	static int count(int n, int itemId) {
		int found = 0;
		for (int i = 0; list(n) != null && i < list(n).size(); i++) {
			found += ((ShopEntry) list(n).elementAt(i)).itemId == itemId ? 1 : 0;
		}
		return found;
	}

	/** Close on the right soft key; the home world shows again. */
	static void close() throws Exception {
		Client.key(Client.RIGHT_SOFT);
		Client.waitFor("the shop closed", () -> GameCanvas.dialogScreen == null);
	}
}
