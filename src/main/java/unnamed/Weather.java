/*
 * Simulates particles drifting down across the camera view: kind 0 draws 5 px cells and kind 1
 * draws 3 px cells from one loaded image. The constructor sizes the pool from the screen area and
 * scatters the particles over a region twice the screen in each direction. update moves them and
 * paint draws the ones in view. Positions are stored times 10, so every draw and bound divides by
 * 10. With recycle set, a particle that reaches the bottom is removed instead of respawned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class Weather
{

    private byte                    kind                = 0;

    private int                     count               = 0;

    private Image                   image;

    /**
     * fallSpeed and gustTimer are static, so every Weather instance shares one gust, and 5 is the
     * calm base speed.
     */
    private static int              fallSpeed           = 5;

    private static int              gustTimer;

    private static int              windSpeed           = Geometry.between(1, -1);

    private EntryList particles      = new EntryList();

    public boolean                  recycle             = false;

    public Weather()
    {
    }

    public Weather(int maxParticles, byte kind)
    {
        // Kinds other than 0 and 1 keep 1000 particles and load no image, and paint draws none of
        // them.
        count = 1000;
        this.kind = kind;
        GameCanvas.currentTimeMillis();
        switch (kind)
        {
            case 0:
                // Example: a 240 by 320 screen gives 76800 / 500 = 153 particles for kind 0, or
                // 76800 / 2000 = 38 for kind 1.
                count = (GameCanvas.screenWidth * GameCanvas.screenHeight) / 500;
                image = GameCanvas.loadImageQuiet("/game/tuyet.png");
                break;
            case 1:
                count = (GameCanvas.screenWidth * GameCanvas.screenHeight) / 2000;
                image = GameCanvas.loadImageQuiet("/game/domdom.png");
                break;
            default:
                break;
        }

        Particle p;
        for (int i = 0; i < count; i++)
        {
            p = new Particle();
            // x starts at cameraX - screenWidth across two screen widths, and y starts at cameraY
            // - centerY across two screen heights.
            p.y = (WorldScreen.cameraY - GameCanvas.centerY + Geometry.nextInt(GameCanvas.screenHeight << 1)) * 
            10;
            p.x = (WorldScreen.cameraX - GameCanvas.screenWidth + 
            Geometry.nextInt(GameCanvas.screenWidth << 1)) * 10;
            if (kind == 0)
            {
                p.layer = Geometry.nextInt(3);
            } else
            {
                p.layer = Geometry.nextInt(2);
            }
            p.drift = 16 + (Geometry.nextInt(3) << 2);
            int w = Geometry.between(-1, 1);
            int h = Geometry.nextInt(p.drift);
            int limit = Geometry.nextInt(20);
            particles.addElement(p);
        }
    }

    public final void paint(ScaledGraphics graphics)
    {
        GameCanvas.centerCamera(graphics);
        graphics.translate(-WorldScreen.cameraX, -WorldScreen.cameraY);
        Particle p;
        switch (kind)
        {
            case 0:
            
                for (int i = 0; i < count; i++)
                {
                    p = (Particle) particles.elementAt(i);
                    if (p.x / 10 > WorldScreen.cameraX && 
                    p.x / 10 < WorldScreen.cameraX + GameCanvas.screenWidth && 
                    p.y / 10 > WorldScreen.cameraY)
                    {
                        // Layer 2 reads row 0 of the sheet and layer 0 reads row 10, each cell 5
                        // px square.
                        graphics.drawRegion(image, 0, (2 - p.layer) * 5, 
                        5, 5, 0, p.x / 10, 
                        p.y / 10, 0);
                    }
                }
                break;
            case 1:
                for (int i = 0; i < count; i++)
                {
                    p = (Particle) particles.elementAt(i);
                    if (p.x / 10 > WorldScreen.cameraX && p.x / 10 < WorldScreen.cameraX + 
                    GameCanvas.screenWidth &&
                     p.y / 10 > WorldScreen.cameraY)
                    {
                        graphics.drawRegion(image, 0, (1 - p.layer) * 3, 
                        3, 3, 0, p.x / 10, 
                        p.y / 10, 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void update()
    {
        switch (kind)
        {
            case 0:
            
                int gustRoll = 1;
                // On one tick in six a roll is taken with Geometry.nextInt(15). A roll of 0 while
                // fallSpeed is 5 adds nextInt(20) to the speed and sets gustTimer to 50 plus
                // nextInt(100). After the timer runs out, the speed drops by 1 on every fourth
                // tick until it is back at 5.
                if (GameCanvas.frameTicks % 6 == 3)
                    gustRoll = Geometry.nextInt(15);
                if (gustRoll == 0 && fallSpeed == 5)
                {
                    fallSpeed = 5 + Geometry.nextInt(20);
                    gustTimer = 50 + Geometry.nextInt(100);
                }
                if (gustTimer > 0)
                    gustTimer--;
                if (gustTimer == 0 && fallSpeed > 5 && 
                 GameCanvas.frameTicks % 4 == 2)
                    fallSpeed--;
                moveParticles();
                // falls through: snow is moved twice per tick
            case 1:
                moveParticles();
                break;
            default:
                break;
        }
    }

    private void moveParticles()
    {
        Particle p;
        for (int i = 0; i < count; i++)
        {
            p = (Particle) particles.elementAt(i);
            // Per call, y gains 12, 15 or 18 tenths for layers 0, 1 and 2, and x gains 2, 4 or 6
            // tenths plus the wind term.
            p.y += (p.layer + 4) * 3;
            p.x += ((p.layer + 1) << 1) + (fallSpeed * windSpeed);
            // A particle ends once it passes (4 - layer) * 20 px above mapHeight, which is 80 px
            // for layer 0 and 40 px for layer 2.
            if (p.y / 10 > World.mapHeight - (4 - p.layer) * 20)
                if (recycle)
                {
                    particles.removeElement(p);
                    count = particles.size();
                    // count shrinks with the list and i steps back, so the particle that moved
                    // into this index is still processed.
                    i--;
                    if (particles.size() == 0)
                        WorldScreen.battleBanner = null;
                } else
                {
                    p.y = (WorldScreen.cameraY - GameCanvas.centerY + 
                    Geometry.nextInt(GameCanvas.screenHeight << 1)) * 10;
                    p.x = (WorldScreen.cameraX - GameCanvas.screenWidth + 
                    Geometry.nextInt(GameCanvas.screenWidth << 1)) * 10;
                }
        }
    }
}
