package unnamed;

final class ClearSlotTask implements ActionHandler {
	public ClearSlotTask(ShopScreen shop, SpriteInfo spriteInfo) {
		this.info = spriteInfo;
	}

	/**
	 * Disables the matching item, drops its keys, then switches the shop to tab 0.
	 */
	public final void execute() {
		ItemDef item;
		(item = ShopScreen.findItem(ShopScreen.instance, info)).enabled = false;
		item.keys = null;

		ShopScreen.selectTab(ShopScreen.getInstance(), 0);
	}

	private SpriteInfo info;
}
