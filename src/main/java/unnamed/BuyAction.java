package unnamed;

/**
 * OK button of the price choice for a shop offer (lists 2 and 7): buys the chosen price row, as
 * command 1003 does, and waits for the reply.
 */
final class BuyAction implements ActionHandler {
	private ShopScreen screen;
	private ShopEntry entry;

	public BuyAction(ShopScreen screen, ShopEntry entry) {
		this.screen = screen;
		this.entry = entry;
	}

	public final void execute() {
		if (this.screen.canBuy(this.entry)) {
			PacketSender.getInstance().sendBuy(this.entry.itemId, ShopScreen.getSubCursor(this.screen), ShopScreen.getItemCursor(this.screen));
			DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
		}
		ShopScreen.clearCommandMode(this.screen, false);
		ShopScreen.clearSubMenu(this.screen, false);
	}
}
