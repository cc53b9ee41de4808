/*
 * Starts the game once per process: startApp builds the canvas and its thread, hands the packet
 * handler to the network layer, then shows the intro screen and initialises the canvas base with
 * this MIDlet.
 */
package main;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvasBase;
import unnamed.IntroScreen;
import unnamed.NetworkFactory;
import unnamed.PacketHandler;

public class GameMidlet extends MIDlet {
    private static GameCanvas canvas;
    public static GameMidlet instance;
    private static boolean started;

    public GameMidlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

    public void startApp() {
        // The started flag keeps a second startApp call from the platform, such as after a pause,
        // from rebuilding the canvas and thread.
        if (!started) {
            canvas = new GameCanvas();
            canvas.startThread();
            NetworkFactory.getInstance().setHandler(PacketHandler.getInstance());
            IntroScreen.ticks = 0;
            GameCanvas.currentScreen = new IntroScreen();
            GameCanvasBase.init(instance);
            started = true;
        }
    }
}
