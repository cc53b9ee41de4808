package unnamed;

import org.junit.Test;

/**
 * Job 1: the MIDlet starts, the intro hands on to the login menu, which connects and shows the
 * server menu over the backdrop map.
 */
public class StartTest {
	@Test
	public void startReachesTheServerMenu() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		// behind it, the backdrop: map 0
		Client.waitFor("the backdrop", () -> !LoginMenu.getInstance().connectionMode && World.isLoaded());
	}
}
