package unnamed;

/**
 * OK button of the price choice for an owned item (lists 0 and 1, command 1029): renews the item
 * at the chosen price row and waits for the reply.
 */
final class RenewAction implements ActionHandler {
	private ShopScreen screen;
	private ShopEntry entry;

	public RenewAction(ShopScreen screen, ShopEntry entry) {
		this.screen = screen;
		this.entry = entry;
	}

	public final void execute() {
		if (this.screen.canBuy(this.entry)) {
			byte list = ShopScreen.isFocusedTab(this.screen) ? this.screen.focusTab : this.screen.tab;
			PacketSender.getInstance().sendRenew(list, this.entry.slot, (byte)ShopScreen.getSubCursor(this.screen),
					ShopScreen.getItemCursor(this.screen));
			DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
		}
		ShopScreen.clearCommandMode(this.screen, false);
		ShopScreen.clearSubMenu(this.screen, false);
	}
}
