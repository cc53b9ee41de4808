package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 12: the shop's upgrade, enhance and disassemble lists (tabs 3, 4, 5): the worn pistol
 * upgraded to +1 and then enhanced with a star for gold; the bag's helmet disassembled into metal.
 */
public class ImproveTest {
	static final int PISTOL = 1, HELMET = 4, METAL = 13;

	@Test
	public void upgradeEnhanceDisassemble() throws Exception {
		LoginSteps.newPlayer("Smith");
		Hero me = Hero.getPlayer();
		Shop.counter("Upgrade", 3);
		Shop.select(3, PISTOL);
		// the button shows the next level once the pistol's detail has come
		Client.waitFor("the upgrade", () -> LoginSteps.entry(Texts.upgrade + "\n" + Texts.up + " +1") != null);
		Client.key(Client.FIRE);
		Client.waitFor("confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		Client.waitFor("the pistol +1", () -> WorldScreen.findItemAt(3, 0).suffix == 1 && me.gold == 1000 - 50);
		Shop.close();

		Shop.counter("Enhance", 4);
		Shop.select(4, PISTOL);
		Client.waitFor("the enhance", () -> Menu.has(Texts.improve + " " + Texts.up + "\nCritical"));
		Client.key(Client.FIRE);
		Client.waitFor("confirm", () -> Menu.has(Texts.yes));
		Client.key(Client.FIRE);
		// a star costs the +1 pistol's upgrade price; enhanced once, the button is disabled
		Client.waitFor("the pistol's star", () -> WorldScreen.findItemAt(3, 0).stars == 1 && me.gold == 950 - 100);
		Client.waitFor("nothing more to enhance", () -> Menu.has(Texts.improve));
		Shop.close();

		Shop.counter("Disassemble", 5);
		Shop.select(5, HELMET);
		Client.waitFor("the success rate", () -> Menu.has(Texts.textRate + "\n100,00%"));
		Client.key(Client.FIRE);
		Client.waitFor("the helmet taken apart", () -> LoginSteps.toast("Disassembled: +1 Metal.") && Shop.count(5, HELMET) == 0
				&& Shop.count(1, METAL) == 1);
		assertEquals(850 - 8, me.gold);
	}
}
