/*
 * Simulates one spark. update raises its age by one, shifts the trail so slot 1 holds the position
 * before last, recomputes the position from the start point, and sets offscreen once the spark
 * passes the right or bottom edge. render draws an 11x11 region of the shared sprite at the
 * current point and a one-pixel dot in the particle's colour at each trail position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * A spark on a ballistic path that trails two one-pixel dots at its previous positions. The launch
 * angle is in degrees, for Geometry.cos and Geometry.sin.
 */
public class Particle {
   private int startX;
   public int x;
   public int y;
   public int layer;
   public int drift;
   private int startY;
   private int color;
   private short angle;
   private short age;
   private byte gravity;
   private byte power;
   private int[] trailX;
   private int[] trailY;
   public boolean offscreen;
   /**
    * Loaded by the first constructor call that finds it null, then shared by every particle.
    */
   private static Image sprite;

   public Particle(int x, int y, int power, int angle, int color) {
      this.color = 16711680;
      this.age = 0;
      this.trailX = new int[2];
      this.trailY = new int[2];
      this.y = y;
      this.startY = y;
      this.x = x;
      this.startX = x;
      this.gravity = 2;
      this.power = (byte)power;
      this.angle = (short)angle;

      // Both trail slots start at the launch point, so no dot appears away from the spark on the
      // first frames.
      for(int i = 0; i < 2; ++i) {
         this.trailX[i] = x;
         this.trailY[i] = y;
      }

      this.color = color;
      if (sprite == null) {
         sprite = GameCanvas.loadImageQuiet("/eff/st.png");
      }

   }

   public final void update() {
      this.age++;
      this.trailX[1] = this.trailX[0];
      this.trailY[1] = this.trailY[0];
      this.trailX[0] = this.x;
      this.trailY[0] = this.y;
      // ballistic path: launch angle and power, pulled down by gravity over time
      int offsetX = Geometry.cos(this.angle) * this.power * this.age / 10000;
      int offsetY = this.power * Geometry.sin(this.angle) * this.age / 10000 - this.gravity * this.age * this.age / 2;
      this.x = this.startX + offsetX;
      // Screen y grows downward, so the upward offset is subtracted. The gravity term grows with
      // the square of age: gravity 2 at age 10 pulls 2 * 10 * 10 / 2 = 100 pixels.
      this.y = this.startY - offsetY;
      // Only the right and bottom edges set offscreen; a spark leaving past the left or top edge
      // keeps the flag false.
      if (this.x > GameCanvas.screenWidth || this.y > GameCanvas.screenHeight) {
         this.offscreen = true;
      }

   }

   public final void render(ScaledGraphics g) {
      g.drawRegion(sprite, 0, 33, 11, 11, 0, this.x, this.y, 3);

      for(int i = 0; i < 2; ++i) {
         g.setColor(this.color);
         g.fillRect(this.trailX[i], this.trailY[i], 1, 1);
      }

   }

   public Particle() {
   }
}
