package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.GameCanvas;
import server.GameServer;

/**
 * Starts the stand-in server and the MIDlet in MicroEmulator inside the test JVM (each test class
 * runs in a JVM of its own), and sends keys as the device does.
 */
public final class Client {
	public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	public static GameServer server;

	public interface Condition {
		boolean holds();
	}

	/** Starts the server (port 0: any free port) and the game, and waits for the login menu. */
	public static void start() throws Exception {
		server = new GameServer(0);
		server.start();
		LoginMenu.serverPorts[0] = server.getPort();
		Thread emulator = new Thread(() -> Headless.main(new String[] {"--rms", "memory",
				"--appclassloader", "system", "main.GameMidlet"}));
		emulator.setDaemon(true);
		emulator.start();
		// the tests read the login menu's panel once the game has made it: a getInstance call
		// racing the game's own first one would make a second panel
		waitFor("the login menu", () -> GameCanvas.currentScreen instanceof LoginMenu && GameCanvas.overlayScreen != null);
	}

	public static void waitFor(String what, Condition c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			if (c.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** A key press and release, each given a frame, as the device sends them. */
	public static void key(int code) throws InterruptedException {
		betweenFrames();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		Thread.sleep(120);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		Thread.sleep(120);
	}

	/**
	 * Waits (at most about 100 ms) until the game loop sleeps after a frame: a press sent then is
	 * read by the next frame's update and not wiped by the end of the frame that runs.
	 */
	private static void betweenFrames() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (StackTraceElement[] s : Thread.getAllStackTraces().values()) {
				if (s.length > 1 && "sleep".equals(s[0].getMethodName()) && GameCanvasBase.class.getName().equals(s[1].getClassName())) {
					return;
				}
			}
			Thread.sleep(1);
		}
	}

	public static void tap(int x, int y) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		Thread.sleep(120);
		betweenFrames();
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
		Thread.sleep(120);
	}
}
