package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 11: the HUD's shop; a helmet bought with the price choice (gold goes down, a second helmet
 * is in the bag); the inventory's worn list with an item's detail, a worn medkit used; the bag's
 * helmet sold (gold goes up) and the other worn; five bag slots unlocked for gems; a grenade put
 * into the storage and taken out again.
 */
public class ShopTest {
	static final int PISTOL = 1, HELMET = 4, GRENADE = 10, MEDKIT = 11;

	@Test
	public void buyEquipSellUseUnlockStore() throws Exception {
		LoginSteps.newPlayer("Shopper");
		Hero me = Hero.getPlayer();
		Shop.counter("Buy", 2);
		Shop.select(2, HELMET);
		// its price button opens the choice of gold or gems; OK takes the first row, gold
		Client.key(Client.FIRE);
		Client.waitFor("the price choice", () -> DialogPanel.getInstance().title == Texts.buyPrompt);
		Client.key(Client.FIRE);
		Client.waitFor("the helmet bought", () -> me.gold == 1000 - 80 && Shop.count(1, HELMET) == 2);
		Shop.close();

		Shop.inventory();
		Shop.select(0, PISTOL);
		Client.waitFor("the pistol's detail", () -> WorldScreen.findItemAt(3, 0).keys != null);
		assertEquals(10, WorldScreen.findItemAt(3, 0).lookupValue(0));
		Shop.select(0, MEDKIT);
		Client.key(Client.FIRE);
		Client.waitFor("use, confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		Client.waitFor("the medkit used", () -> LoginSteps.toast("Used Medkit: +50 exp.") && GameCanvas.dialogScreen == null);

		Shop.inventory();
		Client.key(Client.DOWN);
		Shop.select(1, HELMET);
		Client.key(Client.FIRE);
		Client.waitFor("sell, confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		Client.waitFor("the helmet sold", () -> me.gold == 920 + 40 && Shop.count(1, HELMET) == 1);
		Client.key(Client.DOWN);
		Shop.select(1, HELMET);
		Client.key(Client.LEFT_SOFT);
		Client.waitFor("wear, confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		Client.waitFor("the helmet worn", () -> Shop.count(0, HELMET) == 1 && Shop.count(1, HELMET) == 0);

		// the last bag cell is locked: unlocking asks, then opens five more for 5 gems
		Client.key(Client.DOWN);
		while (Shop.index(1) != Shop.list(1).size() - 1) {
			Client.key(Client.LEFT);
		}
		Client.key(Client.FIRE);
		Client.waitFor("the unlock offer", () -> "Open 5 more bag slots?".equals(DialogPanel.getInstance().title));
		Client.key(Client.FIRE);
		Client.waitFor("five more slots", () -> WorldScreen.maxSlots == 15 && me.gems == 10 - 5);
		Shop.close();

		Shop.counter("Storage", 10);
		Client.key(Client.DOWN);
		Shop.select(1, GRENADE);
		Client.key(Client.FIRE);
		Client.waitFor("the grenade stored", () -> Shop.count(10, GRENADE) == 1 && Shop.count(1, GRENADE) == 0);
		Shop.select(10, GRENADE);
		Client.key(Client.FIRE);
		Client.waitFor("take out, confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		Client.waitFor("the grenade back in the bag", () -> Shop.count(10, GRENADE) == 0 && Shop.count(1, GRENADE) == 1);
	}
}
