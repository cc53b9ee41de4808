package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 21: messages queue and show one at a time, in order. A name the server refuses comes back
 * as a toast; the home world's welcome, added while that one shows, waits its turn.
 */
public class ToastTest {
	@Test
	public void toastsShowOneAtATimeInOrder() throws Exception {
		Client.start();
		Menu.pick(Texts.newGame);
		Client.waitFor("the name form", () -> Menu.has(Texts.ok));
		Client.key('B');
		Client.key('o');
		Menu.pick(Texts.ok);
		String refused = "A name has 3 to 12 letters.";
		Client.waitFor("the server's toast", () -> ConnectionTest.toast(refused));

		Client.key('B');
		Client.key('o');
		Client.key('n');
		Menu.pick(Texts.ok);
		Client.waitFor("the welcome queued", () -> GameCanvas.toastQueue.size() == 1);
		assertTrue("the first still shows", ConnectionTest.toast(refused));
		Client.waitFor("the welcome", () -> ConnectionTest.toast(Texts.welcomeLines[0] + "Bon" + Texts.welcomeLines[1]));
		assertTrue(GameCanvas.toastQueue.size() == 0);
	}
}
