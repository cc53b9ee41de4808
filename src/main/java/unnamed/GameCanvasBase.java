package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas under GameCanvas: it runs the frame loop and passes keys and pointer
 * releases on to GameCanvas's handlers. Sizes are in logical units (pixels divided by
 * ScaledGraphics.scale).
 */
public abstract class GameCanvasBase extends Canvas implements Runnable {
	/**
	 * Milliseconds between frames.
	 */
	private static final int FRAME_TIME = 50;
	private static GameCanvasBase canvas;

	protected GameCanvasBase() {
		setFullScreenMode(true);
		canvas = this;
	}

	/**
	 * Shows the canvas on the MIDlet's display.
	 */
	public static void init(MIDlet midlet) {
		Display.getDisplay(midlet).setCurrent(canvas);
	}

	protected int getCanvasWidth() {
		return getWidth() / ScaledGraphics.scale;
	}

	protected int getCanvasHeight() {
		return getHeight() / ScaledGraphics.scale;
	}

	/**
	 * One frame: game logic, then a repaint that completes before the pause. A failing frame is
	 * logged and the loop goes on.
	 */
	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			try {
				updateFrame();
				repaint();
				serviceRepaints();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	public abstract void updateFrame();

	protected void keyPressed(int keyCode) {
		onKeyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		onKeyReleased(keyCode);
	}

	protected void pointerReleased(int x, int y) {
		pointerReleasedAt(x, y);
	}

	protected abstract void onKeyPressed(int keyCode);

	protected abstract void onKeyReleased(int keyCode);

	protected abstract void pointerReleasedAt(int x, int y);
}
