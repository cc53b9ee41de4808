/*
 * Base for full screens: enter clears leftover key state and makes the scene current, render draws
 * the layer only while the input dialog is hidden, and tickTimers counts the shared warning timers
 * down.
 */
package unnamed;

import main.GameCanvas;

public class GameScene extends Layer {
   public static byte priceWarningTimer;
   public static byte altPriceWarningTimer;
   public static byte levelWarningTimer;
   public static byte[] statWarningTimers = new byte[2];

   /**
    * Clears pending and held keys before becoming current, so a press on the previous screen
    * doesn't act here.
    */
   public void enter() {
      GameCanvas.clearKeyFlags();
      GameCanvas.clearHeldKeys();
      GameCanvas.currentScreen = this;
   }

   public void render(ScaledGraphics g) {
      if (!InputDialog.getInstance().visible) {
         super.render(g);
      }
   }

   /**
    * Each timer drops by one per call and stops at zero, so a value set elsewhere lasts that many
    * calls.
    */
   public static void tickTimers() {
      if (priceWarningTimer > 0) {
         --priceWarningTimer;
      }

      if (altPriceWarningTimer > 0) {
         --altPriceWarningTimer;
      }

      if (levelWarningTimer > 0) {
         --levelWarningTimer;
      }

      for(int i = 0; i < 2; ++i) {
         if (statWarningTimers[i] > 0) {
            --statWarningTimers[i];
         }
      }

   }

   /**
    * Tiles the first panel image over the whole screen in 44x46 cells, with one extra row and
    * column to cover the remainder.
    */
   public static void drawBackground(ScaledGraphics g) {
      for(int row = 0; row < GameCanvas.screenWidth / 44 + 1; ++row) {
         for(int col = 0; col < GameCanvas.screenHeight / 46 + 1; ++col) {
            g.drawImage(UiAssets.panelImages[0], row * 44, col * 46, 0);
         }
      }

   }
}
