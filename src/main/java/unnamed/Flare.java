/*
 * Animates a projectile that flies toward a point ahead of its owner near the floor line and then
 * bursts into a ring of trails. A kind 0 flare moves on each advance call until it is within 10
 * units of its aim point. Then explode lays out ten ring points, spawns a sprite effect at each
 * and adds a kind 1 flare at the same spot, whose constructor explodes at once into spark trails.
 * Once exploded, advance steps the trails and marks the flare removed 10 seconds later. paint
 * draws the trails and, for kind 0 only, the projectile frame.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class Flare extends Scene
{

   private Trail       sparkEffect;

   private Trail       smokeEffect;

   private int         frame;

   private int         targetX;

   private int         targetY;

   private boolean     exploded;

   private long        startTime    = 0;

   private byte        kind;

   public static Image flareImage;

   public Flare(int posX, int posY, byte type, Target owner)
   {
      this.x = posX;
      this.y = posY;
      this.kind = type;
      this.owner = owner;
      if (type == 0)
      {
         // The aim point is 60 above the doubled floor offset line and 120 units ahead, so an
         // owner at x 200 facing -1 aims at x 80.
         targetY = World.floorY + (World.floorOffset << 1) - 60;
         targetX = x + 120 * owner.getDirection();
         if (flareImage == null)
         {
            flareImage = GameCanvas.loadImage("/eff/lodan.png");
         }
         smokeEffect = new Trail();
      } else
      {
         sparkEffect = new Trail();
         explode();
      }
   }

   private Target owner;

   public final void advance()
   {
      // frame cycles 0 to 11, and paint divides it by 3 to pick one of four 15 px rows of the glow
      // image.
      frame++;
      if (frame >= 12) frame = 0;
      if (!exploded && kind == 0)
      {
         // The y gap is negated before angleOf because screen y grows downward, and dy negates the
         // sine back, so each step heads toward the aim point.
         int angle = Geometry.angleOf(targetX - x,  
         -(targetY - y));
         final int SPEED = 1;
         int dx = SPEED * (10 * Geometry.cos(Geometry.normalizeAngle(angle)) >> 10);
         int dy = -SPEED * (10 * Geometry.sin(Geometry.normalizeAngle(angle))) >> 10;
         x += dx;
         y += dy;
         if (Geometry.distance(x, y, targetX, targetY) < 10)
         {
            explode();
         }
      }
      if (exploded)
      {
         if (sparkEffect != null) sparkEffect.update();
         if (smokeEffect != null) smokeEffect.update();
      }
      // startTime stays 0 until explode runs, so only an exploded flare times out.
      if (startTime != 0)
      {
         if (GameCanvas.currentTimeMillis() - startTime >= 10 * 1000)
         {
            removed = true;
         }
      }
   }

   private void explode()
   {
      int angle;
      int dx;
      int dy;
      int MAX_RADIUS = 72;
      EntryList points;
      if (kind == 1)
      {
         points = new EntryList();
         for (int i = 0; i < 11; i++)
         {
            angle = i * 36;
            final int SPEED = 1;
            dx = SPEED * (MAX_RADIUS * Geometry.cos(Geometry.normalizeAngle(angle)) >> 10);
            dy = -SPEED * (MAX_RADIUS * Geometry.sin(Geometry.normalizeAngle(angle))) >> 10;
            // Both branches halve dy with rounding toward zero, flattening the ring vertically: dy
            // -9 becomes -9 - (-4) = -5.
            if (dy < 0)
            {
               dy -= (dy / 2);
            } else if (dy > 0)
            {
               dy -= (dy / 2);
            }
            Cell point = new Cell(x + dx, 
            World.floorY + (World.floorOffset << 1) + dy);
            points.addElement(point);
         }
         sparkEffect.active = false;
         sparkEffect.visible = false;
         sparkEffect.buildTrails(points, (Cell) points.elementAt(0), true);
      } else
      {
         points = new EntryList();
         for (int i = 0; i < 10; i++)
         {
            angle = i * 36;
            final int SPEED = 1;
            dx = SPEED * (MAX_RADIUS * Geometry.cos(Geometry.normalizeAngle(angle)) >> 10);
            dy = -SPEED * (MAX_RADIUS * Geometry.sin(Geometry.normalizeAngle(angle))) >> 10;
            if (dy < 0)
            {
               dy -= (dy / 2);
            } else if (dy > 0)
            {
               dy -= (dy / 2);
            }
            Cell point = new Cell(x + dx, 
            World.floorY + (World.floorOffset << 1) + dy);

            points.addElement(point);
            SpriteEffect effect = new SpriteEffect(x + dx, 
            World.floorY + (World.floorOffset << 1) + dy, flareImage, 3, -1, 2);
            effect.lifetime = 15;
            effect.frameDelay = 3;
            WorldScreen.effectsFront.addElement(effect);
         }
         smokeEffect.active = false;
         smokeEffect.visible = false;
         smokeEffect.buildTrails(points, new Cell(x, y), false);
         // The spawned kind 1 flare explodes inside its constructor, so the burst adds its spark
         // ring in the same call.
         Flare flare = new Flare(x, y, (byte) 1, owner);
         WorldScreen.effectsFront.addElement(flare);
      }
      this.startTime = GameCanvas.currentTimeMillis();
      exploded = true;
   }

   public final void paint(ScaledGraphics graphics)
   {
      if (exploded)
      {
         if (sparkEffect != null) sparkEffect.paint(graphics);
         if (smokeEffect != null) smokeEffect.paint(graphics);
      }
      if (kind == 0)
      {
         graphics.drawRegion(Trail.glowImage, 0, (frame / 3) * 15, 14, 15, 0, 
         x, y, 3);
      }
   }
}
