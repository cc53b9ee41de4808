/*
 * Drives the bottom dialog bar: a header with the speaker's avatar and name, a wrapped description
 * in the left column, and a horizontally scrollable strip of option buttons on the right, or a
 * text input popup in its place. open or openWithAvatar loads the options, maps up to three of
 * them onto the left, centre and right soft commands, wraps labels and resets scrolling. update
 * turns keys and pointer drags into selection and scroll targets, tick runs flings, easing, option
 * countdowns and the stat-bar cycle, and render paints it all. Scroll and stat-bar state is
 * static, so it is shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class DialogPanel extends GameScene implements CommandListener {
   private static DialogPanel instance;
   public EntryList items;
   public int selectedIndex;
   public static int panelWidth;
   private int buttonWidth;
   public int footerHeight;
   /**
    * Top edge of the button strip; open sets it to panelY, and tick slides it back to panelY
    * whenever it is larger.
    */
   private int scrollTop;
   public static int panelX;
   public static int panelY;
   /**
    * Scroll position the strip is heading for, in pixels; scrollOffset is the value actually drawn
    * and eases toward it in tick.
    */
   private static int scrollTarget;
   private static int scrollOffset;
   /**
    * Largest scroll offset: the total width of the buttons minus the visible strip width
    * (panelWidth - 12), floored at 0.
    */
   private static int maxScroll;
   private static int scrollDelta;
   /**
    * Carries the low four bits of the fixed-point easing step from one tick to the next, so slow
    * moves are not lost to rounding.
    */
   private static int scrollFrac;
   /**
    * Set to 50 when a list opens and halved each tick: 50, 25, 12, 6, 3, 1, 0.
    */
   private static int flingDecay;
   public static int pulseCounter;
   public static int visibleCount;
   public static int cycleCount;
   /**
    * Stat-bar animation: barOffset holds the drawn positions and barTargets the goals, while
    * barVelocity and barMomentum hold the per-bar step and fractional carry, eased the same way as
    * the strip.
    */
   public static int[] barTargets;
   public static int[] barOffset;
   public static int[] barVelocity;
   public static int[] barMomentum;
   /**
    * Per-button glow counters; render counts each one down every frame and refills it, and half of
    * the value is the glow of the selected button.
    */
   private byte[] itemAnim;
   private String[] descLines;
   public boolean canSelect = true;
   public boolean isActive = true;
   public boolean showStats;
   private static Image avatar;
   public String mobName;
   /**
    * Text input shown in place of the option strip; init creates it, and both open methods set it
    * back to null.
    */
   public static InputField popup;
   private String[] popupLines;
   private long lastTickMs;
   public byte lineHeight;
   /**
    * Number of options the caller passed, taken before any filler is appended, so key selection
    * wraps only over the real options.
    */
   private byte itemCount;
   /**
    * Name of the avatar image currently loaded, so the same image is not loaded twice in a row.
    */
   private String avatarKey = "";
   public String title;
   private int contentWidth;
   /**
    * Scroll value at the previous drag step; each in-range drag step moves on from it.
    */
   private int flingStart = 0;
   /**
    * dragLastX and dragLastTime are sampled on every other tick while the pointer is held, and on
    * release they give the distance and time used for the fling speed.
    */
   private int dragLastX;
   /**
    * Ticks left before a short tap activates the selected option; set to 5 on release and run down
    * in tick.
    */
   private int tapTimer;
   private int flingSpeed;
   private int dragPrevX;
   private boolean dragging;
   private long dragStartTime;
   private long tickCount;
   private long dragLastTime;

   /**
    * Created on the first call; later calls return the same panel.
    */
   public static DialogPanel getInstance() {
      return instance == null ? (instance = new DialogPanel()) : instance;
   }

   public DialogPanel() {
      // The description column width panelX is a third of the screen, capped at 100, and the
      // option strip takes the rest. A 240-pixel screen gives panelX 80 and panelWidth 160.
      panelX = GameCanvas.screenWidth / 3;
      if (panelX > 100) {
         panelX = 100;
      }

      this.panelWidth = GameCanvas.screenWidth - panelX;
      this.buttonWidth = 60;
      this.footerHeight = 60;
      if (GameCanvas.pointerSupported) {
         this.footerHeight = 65;
      }

      panelY = GameCanvas.screenHeight - this.footerHeight;
   }

   /**
    * These lines are drawn above the popup from the bottom up, with index 0 directly above the
    * field.
    */
   public final void setLines(String[] lines) {
      this.popupLines = lines;
   }

   /**
    * Switches to text input mode: a 30-character field as wide as the strip, placed 5 pixels above
    * the bottom of the footer. The centre key runs the given command and the right key clears the
    * field. A later open call drops the popup again.
    */
   public final void init(MenuCommand command) {
      this.lastTickMs = GameCanvas.currentTimeMillis();
      popup = new InputField();
      popup.text = "";
      popup.enabled = true;
      popup.setMaxLength(30);
      popup.width = this.panelWidth - 20;
      popup.height = Layer.lineHeight + 2;
      popup.x = panelX + 5;
      popup.y = panelY + this.footerHeight - popup.height - 5;
      this.centerCommand = command;
      this.rightCommand = popup.clearCommand;
   }

   public final void open(EntryList items, String title, boolean canSelect) {
      this.showStats = false;
      this.canSelect = canSelect;
      this.title = title;
      this.itemCount = (byte)items.size();
      this.isActive = true;
      this.lineHeight = (byte)Fonts.nameFont.getHeight();
      this.items = items;
      this.mobName = WorldScreen.getMobName();
      String avatarName;
      // The avatar is named after the pending dialog id, and -1 means there is none. On shop tab
      // 2, outside mode 100, no avatar is shown.
      if (WorldScreen.pendingDialogId != -1) {
         avatarName = (new StringBuffer(String.valueOf(WorldScreen.pendingDialogId))).toString();
         if (ShopScreen.mode != 100 && ShopScreen.getInstance().tab == 2) {
            avatarName = "";
            avatar = null;
            this.avatarKey = "";
         }
      } else {
         avatar = null;
         this.avatarKey = "";
         avatarName = "";
      }

      // An unfinished tutorial, the login screen or dialog id -2 forces the "train" avatar, and
      // that avatar also fixes the speaker name.
      if (!Progress.tutorialDone) {
         avatarName = "train";
      }

      if (GameCanvas.currentScreen == LoginMenu.instance || WorldScreen.pendingDialogId == -2) {
         avatarName = "train";
      }

      if (avatarName.equals("train")) {
         this.mobName = "Stephen";
      }

      // With no mob name, the player's own name is shown as the speaker.
      if (this.mobName == null || this.mobName.equals("")) {
         this.mobName = Hero.getPlayer().name;
      }

      // The image is loaded only when the name differs from the one already loaded and is
      // non-empty; the branches above null the avatar when there is no name.
      if (!avatarName.equals(this.avatarKey) && !avatarName.equals("")) {
         avatar = GameCanvas.loadImageSilent((new StringBuffer("/avatarMob/")).append(avatarName).append(".png").toString());
      }

      this.avatarKey = avatarName;
      // A list of zero or one options gets a disabled filler (state 2) appended. It takes up a
      // slot, activateSelected never fires it, and itemCount leaves it out.
      if (this.items.size() <= 1) {
         MenuCommand command = new MenuCommand("", this, 1005);
         command.state = 2;
         this.items.addElement(command);
      }

      // Three options map to left, centre and right; with two, the first serves both left and
      // centre and the second right. Any option in state 2 leaves its key empty, and more than
      // three options leave the soft commands unchanged.
      if (items.size() == 3) {
         this.leftCommand = (MenuCommand)this.items.elementAt(0);
         this.centerCommand = (MenuCommand)this.items.elementAt(1);
         this.rightCommand = (MenuCommand)this.items.elementAt(2);
         if (this.leftCommand.state == 2) {
            this.leftCommand = null;
         }

         if (this.centerCommand.state == 2) {
            this.centerCommand = null;
         }

         if (this.rightCommand.state == 2) {
            this.rightCommand = null;
         }
      } else if (items.size() == 2) {
         this.leftCommand = this.centerCommand = (MenuCommand)this.items.elementAt(0);
         this.rightCommand = (MenuCommand)this.items.elementAt(1);
         if (this.leftCommand.state == 2) {
            this.leftCommand = null;
         }

         if (this.rightCommand.state == 2) {
            this.rightCommand = null;
         }
      } else if (items.size() == 1) {
         this.rightCommand = null;
         this.leftCommand = null;
         this.centerCommand = (MenuCommand)this.items.elementAt(0);
      }

      // Buttons share the strip evenly but are at least 50 pixels wide. With panelWidth 160, 3
      // options give 150 / 3 = 50, and 4 would give 37, raised to 50. Labels then wrap 12 pixels
      // narrower than the button.
      this.buttonWidth = (this.panelWidth - 10) / this.items.size();
      if (this.buttonWidth < 50) {
         this.buttonWidth = 50;
      }

      for(int i = 0; i < items.size(); ++i) {
         MenuCommand command = (MenuCommand)items.elementAt(i);
         command.lines = Fonts.itemFont.wrap(command.label, this.buttonWidth - 12);
      }

      this.layoutItems();
      this.scrollTop = panelY;
      this.selectedIndex = 0;
      // With 4 buttons of 50 on a 160-pixel panel: 200 - 148 = 52 pixels of scroll.
      maxScroll = this.items.size() * this.buttonWidth - (this.panelWidth - 12);
      if (maxScroll < 0) {
         maxScroll = 0;
      }

      scrollTarget = scrollOffset = 0;
      flingDecay = 50;
      this.contentWidth = items.size() * this.buttonWidth - 1;
      if (this.contentWidth > this.panelWidth - 2) {
         this.contentWidth = this.panelWidth - 2;
      }

      this.itemAnim = new byte[items.size()];

      for(int i = 0; i < this.itemAnim.length; ++i) {
         this.itemAnim[i] = (byte)Geometry.nextInt((this.footerHeight - 9) / 3 << 1);
      }

      // The title wraps to the description column; clearing popup here means a list opened after
      // init shows options instead of the text field.
      this.descLines = Fonts.textFont.wrap(title, panelX - 14);
      GameCanvas.graphicsBuffer = null;
      popup = null;
   }

   // strips a trailing "#mob<id>" tag from item lines and keeps the id for the preview sprite
   private void layoutItems() {
      for(int i = 0; i < this.items.size(); ++i) {
         MenuCommand command = (MenuCommand)this.items.elementAt(i);

         for(int j = 0; j < command.lines.length; ++j) {
            int atIndex;
            if ((atIndex = command.lines[j].indexOf("#mob")) != -1) {
               // For a line "Slime#mob12", mobId becomes 12 and the line becomes "Slime"; any text
               // after the tag must be a number, or parseInt throws NumberFormatException.
               command.mobId = (short)Integer.parseInt(command.lines[j].substring(atIndex + 4));
               command.lines[j] = command.lines[j].substring(0, atIndex);
            }
         }
      }

   }

   /**
    * Works like open, with these differences: the avatar name comes from the caller and is loaded
    * even when empty, the footer becomes 70 pixels on pointer devices, button width has no
    * 50-pixel minimum, labels wrap 8 pixels narrower, and title is not stored.
    */
   public final void openWithAvatar(EntryList items, String title, String avatarName, boolean canSelect) {
      this.showStats = false;
      this.canSelect = canSelect;
      this.itemCount = (byte)items.size();
      this.isActive = true;
      this.lineHeight = (byte)Fonts.nameFont.getHeight();
      this.items = items;
      this.mobName = WorldScreen.getMobName();
      avatarName = (new StringBuffer()).append(avatarName).toString();
      if (!Progress.tutorialDone) {
         avatarName = "train";
      }

      if (GameCanvas.currentScreen == LoginMenu.instance) {
         avatarName = "train";
      }

      if (avatarName.equals("train")) {
         this.mobName = "Stephen";
      }

      if (!avatarName.equals(this.avatarKey)) {
         avatar = GameCanvas.loadImageSilent((new StringBuffer("/avatarMob/")).append(avatarName).append(".png").toString());
      }

      this.avatarKey = avatarName;
      if (GameCanvas.pointerSupported) {
         this.footerHeight = 70;
      }

      // panelY is recomputed because the footer height may have just changed.
      panelY = GameCanvas.screenHeight - this.footerHeight;

      if (this.items.size() <= 1) {
         MenuCommand command = new MenuCommand("", this, 1005);
         command.state = 2;
         this.items.addElement(command);
      }

      if (items.size() == 3) {
         this.leftCommand = (MenuCommand)this.items.elementAt(0);
         this.centerCommand = (MenuCommand)this.items.elementAt(1);
         this.rightCommand = (MenuCommand)this.items.elementAt(2);
         if (this.leftCommand.state == 2) {
            this.leftCommand = null;
         }

         if (this.centerCommand.state == 2) {
            this.centerCommand = null;
         }

         if (this.rightCommand.state == 2) {
            this.rightCommand = null;
         }
      } else if (items.size() == 2) {
         this.leftCommand = this.centerCommand = (MenuCommand)this.items.elementAt(0);
         this.rightCommand = (MenuCommand)this.items.elementAt(1);
         if (this.leftCommand.state == 2) {
            this.leftCommand = null;
         }

         if (this.rightCommand.state == 2) {
            this.rightCommand = null;
         }
      } else if (items.size() == 1) {
         this.rightCommand = null;
         this.leftCommand = null;
         this.centerCommand = (MenuCommand)this.items.elementAt(0);
      }

      // Without a minimum, many options make narrow buttons: 6 options on a 160-pixel panel give
      // 150 / 6 = 25.
      this.buttonWidth = (this.panelWidth - 10) / this.items.size();
      for(int i = 0; i < items.size(); ++i) {
         MenuCommand command = (MenuCommand)items.elementAt(i);
         command.lines = Fonts.itemFont.wrap(command.label, this.buttonWidth - 8);
      }

      this.layoutItems();
      this.scrollTop = panelY;
      this.selectedIndex = 0;
      maxScroll = this.items.size() * this.buttonWidth - (this.panelWidth - 12);
      if (maxScroll < 0) {
         maxScroll = 0;
      }

      scrollTarget = scrollOffset = 0;
      flingDecay = 50;
      this.contentWidth = items.size() * this.buttonWidth - 1;
      if (this.contentWidth > this.panelWidth - 2) {
         this.contentWidth = this.panelWidth - 2;
      }

      this.itemAnim = new byte[items.size()];

      for(int i = 0; i < this.itemAnim.length; ++i) {
         this.itemAnim[i] = (byte)Geometry.nextInt((this.footerHeight - 9) / 3 << 1);
      }

      this.descLines = Fonts.textFont.wrap(title, panelX - 14);
      GameCanvas.graphicsBuffer = null;
      popup = null;
   }

   public final void setDescription(String description) {
      this.descLines = Fonts.textFont.wrap(description, panelX - 14);
   }

   public final void update() {
      boolean keyMoved = false;
      // All input is ignored while the panel is inactive, or while the tutorial is unfinished and
      // the hero is in state 6.
      if (!Progress.tutorialDone && Hero.getPlayer().state == 6 || !this.isActive) {
         return;
      }

      // In popup mode the field takes the typing and key 5 submits through the field's ok command;
      // the option strip gets no input.
      if (popup != null) {
         popup.update();
         if (GameCanvas.keyPressedNow[5]) {
            GameCanvas.keyPressedNow[5] = false;
            popup.okCommand.activate();
         }
         super.update();

      } else {
         // tickCount counts update calls, so every duration below is in ticks. It restarts at 0 on
         // overflow.
         ++this.tickCount;
         if (this.tickCount < 0L) {
            this.tickCount = 0L;
         }

         if (this.canSelect) {
            // Key 4 moves the selection back and key 6 moves it forward, wrapping within
            // itemCount, so going back from 0 lands on itemCount - 1. Each flag is cleared so that
            // one press acts once.
            if (GameCanvas.keyPressedNow[4]) {
               GameCanvas.keyPressedNow[4] = false;
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.itemCount - 1;
               }

               keyMoved = true;
            } else if (GameCanvas.keyPressedNow[6]) {
               GameCanvas.keyPressedNow[6] = false;
               ++this.selectedIndex;
               if (this.selectedIndex >= this.itemCount) {
                  this.selectedIndex = 0;
               }

               keyMoved = true;
            }

            if (GameCanvas.keyPressedNow[5]) {
               GameCanvas.keyPressedNow[5] = false;
               GameCanvas.keyReleasedNow[5] = false;
               this.activateSelected();
            }
         }

         // A press inside the strip starts a drag and selects the button under the pointer:
         // (scroll + pointerX - panelX) / buttonWidth. For example, (30 + 150 - 80) / 50 = 2,
         // clamped to the real options.
         if (GameCanvas.pointerActive[0] && GameCanvas.isPointerInRect(panelX, this.scrollTop + 1, this.panelWidth - 10, this.footerHeight - 2)) {
            this.dragPrevX = GameCanvas.dragStartX[0];
            GameCanvas.pointerActive[0] = false;
            this.dragStartTime = this.tickCount;
            this.flingStart = scrollOffset;
            this.dragging = true;
            this.flingSpeed = 0;
            this.selectedIndex = (scrollTarget + GameCanvas.pointerX[0] - panelX) / this.buttonWidth;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            if (this.selectedIndex >= this.itemCount) {
               this.selectedIndex = this.itemCount - 1;
            }
         }

         // Dragging moves the strip opposite to the pointer: moving from x 150 to 140 adds 10 to
         // the scroll.
         if (this.dragging) {
            long dragDuration = this.tickCount - this.dragStartTime;
            int dragDeltaX = this.dragPrevX - GameCanvas.pointerX[0];
            this.dragPrevX = GameCanvas.pointerX[0];
            if (GameCanvas.pointerDownNow[0]) {
               // Samples on even ticks only, so the release speed is measured over at least the
               // last tick or two.
               if (this.tickCount % 2L == 0L) {
                  this.dragLastX = GameCanvas.pointerX[0];
                  this.dragLastTime = this.tickCount;
               }

               this.flingSpeed = 0;
               // Strictly inside the range, the strip follows each tick's pointer movement. At 0
               // or maxScroll, including the start position, it moves from flingStart by half of
               // GameCanvas.pointerDeltaX(), which gives a resisting stretch past the ends.
               if (scrollTarget > 0 && scrollTarget < maxScroll) {
                  scrollTarget = this.flingStart + dragDeltaX;
                  this.flingStart = scrollTarget;
               } else {
                  scrollTarget = this.flingStart + GameCanvas.pointerDeltaX() / 2;
               }

               scrollOffset = scrollTarget;
               // For the first 20 ticks of a press the selection follows the pointer; after that
               // it stays put, so a long drag does not change it.
               if (dragDuration < 20L) {
                  this.selectedIndex = (scrollTarget + GameCanvas.pointerX[0] - panelX) / this.buttonWidth;
                  if (this.selectedIndex < 0) {
                     this.selectedIndex = 0;
                  }

                  if (this.selectedIndex >= this.itemCount) {
                     this.selectedIndex = this.itemCount - 1;
                  }
               }
            }

            if (GameCanvas.pointerReleasedNow[0]) {
               this.dragging = false;
               int dragDistance = this.dragLastX - GameCanvas.pointerX[0];
               int ticksSinceLastDrag = (int)(this.tickCount - this.dragLastTime);
               // A fling needs more than 20 pixels since the last sample, under 20 ticks, and an
               // offset strictly inside the range. For example, 30 pixels over 2 ticks gives 30 /
               // 2 * 10 = 150.
               if (Geometry.abs(dragDistance) > 20 && ticksSinceLastDrag < 20 && scrollTarget > 0 && scrollTarget < maxScroll) {
                  this.flingSpeed = dragDistance / ticksSinceLastDrag * 10;
               }

               this.dragLastTime = -1L;
               // a short tap waits a few ticks before activating, a longer press activates at once
               if (Geometry.abs(GameCanvas.pointerDeltaX()) < 10) {
                  if (dragDuration <= 4L) {
                     this.tapTimer = 5;
                  } else {
                     this.activateSelected();
                  }
               }

               this.dragging = false;
               GameCanvas.pointerReleasedNow[0] = false;
               GameCanvas.pointerDownNow[0] = false;
            }
         }

         // Keys centre the selected button in the strip, clamped to [0, maxScroll]. Index 2 with
         // 50-pixel buttons and a 148-pixel strip gives 100 - 74 + 25 = 51, under the maxScroll of
         // 52. At the first or last option the drawn offset jumps at once instead of easing.
         if (keyMoved) {
            if ((scrollTarget = this.selectedIndex * this.buttonWidth - (this.panelWidth - 12) / 2 + this.buttonWidth / 2) > maxScroll) {
               scrollTarget = maxScroll;
            }

            if (scrollTarget < 0) {
               scrollTarget = 0;
            }

            if (this.selectedIndex == this.itemCount - 1 || this.selectedIndex == 0) {
               scrollOffset = scrollTarget;
            }
         }

         super.update();
      }
   }

   private void activateSelected() {
      MenuCommand command;
      // Checks the index against the whole list and skips disabled options (state 2), so a filler
      // option never fires.
      if ((this.selectedIndex >= 0 & this.selectedIndex < this.items.size()) && (command = (MenuCommand)this.items.elementAt(this.selectedIndex)).state != 2) {
         command.activate();
      }

   }

   /**
    * Typed keys reach only the popup; the option strip uses the key flags read in update.
    */
   public final void onKey(int key) {
      if (popup != null) {
         popup.handleKey(key);
      }

   }

   public final void render(ScaledGraphics g) {
      if (this.items != null && this.descLines != null) {
         GameCanvas.centerCamera(g);

         // Tiles the first panel image behind the footer area in 44x46 cells, with one extra row
         // and column to cover the remainder.
         for(int col = 0; col < this.panelWidth / 44 + 1; ++col) {
            for(int row = 0; row < this.footerHeight / 46 + 1; ++row) {
               g.drawImage(UiAssets.panelImages[0], col * 44, panelY + row * 46, 0);
            }
         }

         g.setColor(0);
         // Black fill below the strip top, with three 2-pixel coloured bands just above it forming
         // the border.
         g.fillRect(panelX - 11, this.scrollTop, this.panelWidth + 11, GameCanvas.screenHeight - this.scrollTop);
         g.setColor(-13291219);
         g.fillRect(panelX - 11, this.scrollTop - 2, this.panelWidth + 11, 2);
         g.setColor(-9475741);
         g.fillRect(panelX - 11, this.scrollTop - 3, this.panelWidth + 11, 2);
         g.setColor(-13948117);
         g.fillRect(panelX - 11, this.scrollTop - 4, this.panelWidth + 11, 2);
         // The widest line sets one shared left edge, so the description block is centred in the
         // left column while each line stays left-aligned. Vertically the block is centred on the
         // middle of the footer.
         int maxLineWidth = 0;

         for(int i = 0; i < this.descLines.length; ++i) {
            int lineWidth;
            if ((lineWidth = Fonts.textFont.stringWidth(this.descLines[i])) > maxLineWidth) {
               maxLineWidth = lineWidth;
            }
         }

         GameCanvas.centerCamera(g);
         if (!getInstance().showStats) {
            for(int i = 0; i < this.descLines.length; ++i) {
               // A line starting with "#" and longer than one character is drawn in the highlight
               // font without the "#".
               if (this.descLines[i].length() > 1 && this.descLines[i].substring(0, 1).equals("#")) {
                  Fonts.highlightFont.drawString(g, this.descLines[i].substring(1), (panelX - 12) / 2 - maxLineWidth / 2, panelY + this.footerHeight / 2 + (this.lineHeight - Fonts.textFont.getHeight()) - this.descLines.length * this.lineHeight / 2 + i * this.lineHeight, 0);
               } else {
                  Fonts.textFont.drawString(g, this.descLines[i], (panelX - 12) / 2 - maxLineWidth / 2, panelY + this.footerHeight / 2 + (this.lineHeight - Fonts.textFont.getHeight()) - this.descLines.length * this.lineHeight / 2 + i * this.lineHeight, 0);
               }
            }
         } else {
            GameCanvas.centerCamera(g);
            // Stats mode replaces the description: drawing is clipped to the left column and the
            // shop's bars are painted at the eased barOffset positions.
            g.setClip(0, panelY, panelX - 12, GameCanvas.screenHeight - panelY);
            ShopScreen.getInstance().paintStatBars(g, barOffset);
         }

         GameCanvas.centerCamera(g);
         g.drawImage(UiAssets.panelImages[1], panelX - 11, this.scrollTop, 0);
         g.drawRegion(UiAssets.panelImages[1], 0, 0, 11, 70, 2, GameCanvas.screenWidth - 11, this.scrollTop - 2, 0);
         if (popup == null) {
            if (getInstance().showStats) {
               g.setColor(-16777216);
               g.fillRect(panelX + 1, this.scrollTop, this.panelWidth - 12, this.footerHeight);
            }

            // Clipped to the strip so that scrolled-off buttons are cut at its edges.
            g.setClip(panelX + 1, this.scrollTop, this.panelWidth - 12, this.footerHeight);
            // Buttons shift by the eased offset scrollOffset, not the target scrollTarget.
            g.translate(-scrollOffset, 0);

            for(int i = 0; i < this.items.size(); ++i) {
               MenuCommand command = (MenuCommand)this.items.elementAt(i);
               if (i >= this.itemAnim.length) {
                  break;
               }

               int style;
               int glow;
               // Style 1 marks the selected enabled option, 2 a disabled one and 0 the rest; a
               // selected disabled option keeps its glow but not the highlight style.
               if (i == this.selectedIndex && command.state != 2) {
                  style = 1;
                  glow = this.itemAnim[i] / 2;
               } else {
                  style = command.state == 2 ? 2 : 0;
                  glow = i == this.selectedIndex ? this.itemAnim[i] / 2 : 0;
               }

               UiAssets.drawButton(g, panelX + i * this.buttonWidth + 1, this.scrollTop + 5, this.buttonWidth - 2, this.footerHeight - 10, style, (byte)glow);
               // Counts down each frame and refills to (footerHeight - 19) / 3 * 2, which is 26
               // for a 60-pixel footer.
               --this.itemAnim[i];
               if (this.itemAnim[i] < 0) {
                  this.itemAnim[i] = (byte)((this.footerHeight - 19) / 3 << 1);
               }

               if (command.lines != null) {
                  // Centres the label block, timer lines included, on the strip's middle. Two
                  // 10-pixel lines on a 60-pixel footer start at 30 - 2 * 12 / 2 = 18 below the
                  // strip top.
                  int y = this.scrollTop + this.footerHeight / 2 - (command.lines.length + (command.countdown > 0 && command.timerLines != null ? command.timerLines.length : 0)) * (Fonts.itemFont.getHeight() + 2) / 2;
                  g.setColor(0);
                  g.drawFrame(0, this.scrollTop, GameCanvas.screenWidth, this.footerHeight, true);
                  // An option tagged with a mob shows the parts of its template's first idle frame
                  // around the button centre, 21 pixels below the middle, and its labels then
                  // start 23 pixels above the middle.
                  if (command.mobId != -1) {
                     int centerX = panelX + i * this.buttonWidth + this.buttonWidth / 2;
                     int baseY = this.scrollTop + this.footerHeight / 2 + 21;
                     SpriteSheet sheet;
                     if ((sheet = MobTemplate.findTemplate(command.mobId)) != null && sheet.idleFrames != null) {
                        byte frame = sheet.idleFrames[0];
                        SpritePart layout = sheet.parts[frame];

                        for(int part = 0; part < layout.dx.length; ++part) {
                           sheet.drawFrameIfPresent(g, sheet.getFrame(layout.partIds[part]), 0, centerX + layout.dx[part], baseY + layout.dy[part] + 1, 20);
                        }
                     }

                     y = this.scrollTop + this.footerHeight / 2 - 23;
                  }

                  for(int line = 0; line < command.lines.length; ++line) {
                     if (command.lines[line].length() > 1 && command.lines[line].substring(0, 1).equals("#")) {
                        Fonts.highlightFont.drawString(g, command.lines[line].substring(1), panelX + i * this.buttonWidth + this.buttonWidth / 2, y, 2);
                     } else {
                        Fonts.itemFont.drawString(g, command.lines[line], panelX + i * this.buttonWidth + this.buttonWidth / 2, y, 2);
                     }

                     // Line spacing is the font height, plus 3 on pointer devices.
                     y += Fonts.itemFont.getHeight() + (GameCanvas.pointerSupported ? 3 : 0);
                  }

                  // While an option counts down, its formatted remaining time is listed under the
                  // label.
                  if (command.countdown > 0 && command.timerLines != null) {
                     for(int line = 0; line < command.timerLines.length; ++line) {
                        Fonts.itemFont.drawString(g, command.timerLines[line], panelX + i * this.buttonWidth + this.buttonWidth / 2, y, 2);
                        y += Fonts.itemFont.getHeight() + (GameCanvas.pointerSupported ? 3 : 0);
                     }
                  }
               }
            }
         }

         GameCanvas.centerCamera(g);
         g.drawImage(UiAssets.headerImages[1], 0, panelY - 34, 0);
         g.drawImage(UiAssets.headerImages[0], panelX - 12, panelY - 27, 0);

         // Repeats header tile 2 every 19 pixels from x 23, then places one more flush with the
         // column edge to cover the remainder. With panelX 80 that gives 45 / 19 = 2 tiles at x 23
         // and 42, and a last one at 49.
         for(int i = 0; i < (panelX - 12 - 23) / 19; ++i) {
            g.drawImage(UiAssets.headerImages[2], 23 + i * 19, panelY - 27, 0);
         }

         g.drawImage(UiAssets.headerImages[2], panelX - 12 - 19, panelY - 27, 0);
         if (avatar != null) {
            // The avatar is centred in the left column and stands on the top of the header.
            g.drawImageAt(avatar, panelX / 2 - ScaledGraphics.getScaledWidth(avatar) / 2, panelY - 27 - ScaledGraphics.getScaledHeight(avatar), 0, false);
         }

         // The name sits 1 pixel lower when the default canvas state is the lobby state.
         Fonts.nameFont.drawString(g, this.mobName, panelX / 2 + 10, panelY - 27 + 14 - Fonts.nameFont.getHeight() / 2 - 2 + (GameCanvas.stateDefault == GameCanvas.stateLobby ? 1 : 0), 2);
         GameCanvas.centerCamera(g);
         if (popup != null) {
            if (this.popupLines != null) {
               for(int i = 0; i < this.popupLines.length; ++i) {
                  if (this.popupLines[i] != null) {
                     Fonts.textFont.drawString(g, this.popupLines[i], popup.x + 5, popup.y - 1 - Fonts.textFont.getHeight() * (i + 1), 0);
                  }
               }
            }

            popup.paint(g);
            GameCanvas.centerCamera(g);
         }

      }
   }

   public final void tick() {
      if (this.items != null) {
         // A short tap waits 5 ticks here before the selected option fires.
         if (this.tapTimer > 0) {
            --this.tapTimer;
            if (this.tapTimer == 0) {
               this.activateSelected();
            }
         }

         if (this.flingSpeed != 0) {
            // past either end the fling is clamped and damped harder
            if (scrollOffset < 0 || scrollOffset > maxScroll) {
               // Speeds are capped at ±500, lose a fifth each tick, and stop once below 110 in
               // magnitude, since 109 / 10 is still 10.
               if (this.flingSpeed > 500) {
                  this.flingSpeed = 500;
               } else if (this.flingSpeed < -500) {
                  this.flingSpeed = -500;
               }

               this.flingSpeed -= this.flingSpeed / 5;
               if (Geometry.abs(this.flingSpeed / 10) <= 10) {
                  this.flingSpeed = 0;
               }
            }

            // Moves by speed / 15 and then decays by speed / 20 plus one toward zero, so 200 moves
            // 13 px and drops to 189.
            scrollTarget = scrollOffset = scrollOffset + this.flingSpeed / 15;
            if (this.flingSpeed != 0) {
               this.flingSpeed -= this.flingSpeed / 20 + (this.flingSpeed > 0 ? 1 : -1);
            }
         } else if (scrollOffset < 0) {
            scrollTarget = 0;
         } else if (scrollOffset > maxScroll) {
            scrollTarget = maxScroll;
         }

         // eases the shown offset towards the target in 1/16 fixed-point steps
         if (scrollOffset != scrollTarget) {
            // Each step moves a quarter of the remaining distance: target 40 from 0 gives delta
            // 160, 160 >> 4 = 10 pixels, and a carry of 0.
            scrollDelta = scrollTarget - scrollOffset << 2;
            scrollFrac += scrollDelta;
            scrollOffset += scrollFrac >> 4;
            scrollFrac = scrollFrac & 15;
         }

         // The same easing applies to the stat bars. barTargets, barVelocity and barMomentum must
         // be at least as long as barOffset.
         if (barOffset != null) {
            for(int i = 0; i < barOffset.length; ++i) {
               if (barOffset[i] != barTargets[i]) {
                  barVelocity[i] = barTargets[i] - barOffset[i] << 2;
                  barMomentum[i] += barVelocity[i];
                  barOffset[i] += barMomentum[i] >> 4;
                  barMomentum[i] = barMomentum[i] & 15;
               }
            }
         }

         // Option countdowns use wall time rather than ticks: once per second each positive
         // countdown drops by one, its timer text is rewrapped, and onExpire runs when it reaches
         // zero.
         if (GameCanvas.currentTimeMillis() - this.lastTickMs >= 1000L) {
            this.lastTickMs = GameCanvas.currentTimeMillis();

            for(int i = 0; i < this.items.size(); ++i) {
               MenuCommand command;
               if ((command = (MenuCommand)this.items.elementAt(i)).countdown > 0) {
                  command.countdown--;
                  command.timerLines = Fonts.itemFont.wrap(GameCanvas.formatDuration(command.countdown), this.buttonWidth - 8);
                  if (command.countdown == 0 && command.onExpire != null) {
                     command.onExpire.execute();
                  }
               }
            }
         }

         // Closes half the gap to panelY each tick, at least 1 pixel: a gap of 20 closes as 10, 5,
         // 3, 2, 1, 0 over six ticks.
         if (this.scrollTop > panelY) {
            int step;
            if ((step = this.scrollTop - panelY >> 1) <= 0) {
               step = 1;
            }

            this.scrollTop -= step;
         }

         if (flingDecay != 0) {
            flingDecay >>= 1;
            if (flingDecay < 0) {
               flingDecay = 0;
            }
         }

         // In stats mode, every 51 ticks the visible bar targets move right by panelX. After
         // barOffset.length cycles, bar 0 restarts at -panelX and eases back to 0.
         if (this.showStats && barMomentum.length > 1) {
            ++pulseCounter;
            if (pulseCounter > 50) {
               pulseCounter = 0;
               ++cycleCount;

               for(int i = 0; i < visibleCount; ++i) {
                  barTargets[i] += panelX;
               }

               if (cycleCount >= barOffset.length) {
                  cycleCount = 0;
                  barOffset[0] = -panelX;
                  barTargets[0] = 0;
                  if (visibleCount > 1) {
                     barTargets[1] = 0;
                     barOffset[1] = 0;
                  }
               }
            }
         }

      }
   }

   public final void onCommand(int command) {
   }
}
