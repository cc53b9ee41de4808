/*
 * An actor that, while its countdown is positive, draws a 20-pixel bar above its head, filled in
 * proportion to countdown over maxCountdown, with countdown / 10 printed to its right. updateTimer
 * lowers the count by one per call and spawns effect 38 on the actor when it reaches zero.
 */
package unnamed;

public final class CountdownBar extends Actor {
   public byte countdown = -1;
   public byte maxCountdown;

   public CountdownBar() {
      this.category = GameObject.KIND_C;
   }

   public final void paint(ScaledGraphics g) {
      if (this.countdown > 0) {
         g.setColor(0);
         g.fillRect(this.x - 2 - 10 + this.offsetX, this.y + this.offsetY - this.height - 10, 20, 5);
         int width = 30;
         // For example, 15 of 30 gives 15 * 100 / 30 = 50, then 50 * 20 / 100 = 10 filled pixels.
         if (this.countdown > 0) {
            // remaining fraction scaled to the 20px bar
            width = this.countdown * 100 / this.maxCountdown * 20 / 100;
         }

         g.setColor(-16170027);
         g.fillRect(this.x + this.offsetX - 2 - 10 + 1, this.y + this.offsetY - this.height - 10 + 1, width, 3);
         if (this.countdown > 0) {
            Fonts.tinyFont.drawString(g, (new StringBuffer(String.valueOf(this.countdown / 10))).toString(), this.x + this.offsetX - 2 - 10 + 1 + 21, this.y + this.offsetY - this.height - 10 + 1 + 1 - Fonts.tinyFont.getHeight() / 2, 0);
         }
      }

      super.paint(g);
   }

   public final void updateTimer() {
      // -1 means idle; a count of zero moves to -1 on the next call and then stays there.
      if (this.countdown != -1) {
         --this.countdown;
         if (this.countdown == 0) {
            Effect.spawnOnTarget(38, this, this.getDirection(), false, 0);
         }
      }

   }
}
