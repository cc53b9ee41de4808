package unnamed;

final class ClearSlotTask implements ActionHandler {
	public ClearSlotTask(ShopScreen shop, ShopEntry spriteInfo) {
		this.info = spriteInfo;
	}

	/**
	 * Clears the matching item's request mark, drops its keys, then refreshes the selection, which requests
	 * the item's detail again.
	 */
	public final void execute() {
		ItemDef item = ShopScreen.accessItemData(ShopScreen.instance, info);
		item.detailRequested = false;
		item.keys = null;

		ShopScreen.refreshSelection(ShopScreen.getInstance(), 0);
	}

	private ShopEntry info;
}
