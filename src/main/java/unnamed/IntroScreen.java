package unnamed;

import main.GameCanvas;

public final class IntroScreen extends GameScene
{

    public IntroScreen()
    {
    }

    // shows a black screen for a few frames before opening the login menu
    public final void tick()
    {
        // The first six ticks only paint black; the seventh opens the login menu.
        if(ticks > 5)
        {
            GameCanvas.instance.refreshSize();
            LoginMenu.getInstance().loadImages();
            LoginMenu.getInstance().onEnter(true);
        }
        ticks++;
    }

    public final void renderScene(ScaledGraphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Static, so the count carries over to later instances.
     */
    public static int ticks;

}
