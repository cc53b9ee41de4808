package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 11's buying rules: an offer above the player's level is refused at once (no price choice,
 * nothing sent); the price choice's second row buys with gems, leaving the gold as it was.
 */
public class BuyChecksTest {
	static final int HELMET = 4, VEST = 5;

	@Test
	public void levelRefusedAndGemRow() throws Exception {
		LoginSteps.newPlayer("Haggler");
		Hero me = Hero.getPlayer();
		Shop.counter("Buy", 2);
		// the vest needs level 2
		Shop.select(2, VEST);
		Client.key(Client.FIRE);
		Shop.select(2, HELMET);
		assertEquals(Texts.buyHere, DialogPanel.getInstance().title);
		Client.key(Client.FIRE);
		Client.waitFor("the price choice", () -> DialogPanel.getInstance().title == Texts.buyPrompt);
		Client.key(Client.DOWN);
		Client.key(Client.FIRE);
		Client.waitFor("the helmet bought with gems", () -> me.gems == 10 - 2 && Shop.count(1, HELMET) == 2);
		assertEquals(1000, me.gold);
		assertEquals(1, Shop.count(1, VEST));
	}
}
