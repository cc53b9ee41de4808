/*
 * Draws a tile map of world spots with a movable cursor. The player walks the cursor with
 * direction keys or drags and flings the map by pointer, then zooms into a chosen spot to page
 * through its options before asking the server to load it. enter() loads images and the tile bytes
 * and sets the scale, tick() eases the camera (targetX/targetY into scrollX/scrollY), the cursor
 * (focusX/focusY into viewX/viewY) and the zoom (targetTileSize into tileSize), update() turns
 * input into new targets, and renderScene() paints the result. Spot and cursor positions are map
 * pixels at the current tileSize, and rescale() converts them whenever the tile size changes. Menu
 * choices arrive through onCommand(), and server data through updateSpotData(), onInvite() and
 * onLeavePlayer().
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class MapScreen extends GameScene implements CommandListener {
   /**
    * Shared instance, created on the first getInstance() call.
    */
   public static MapScreen instance;
   /**
    * Camera x that scrollX eases toward each tick; refreshFocus() and drags set it within
    * 0..maxScrollX.
    */
   private int targetX;
   /**
    * Camera x used for drawing; it can briefly pass 0 or maxScrollX during a fling overscroll.
    */
   private int scrollX;
   /**
    * Largest scroll that keeps the right map edge on screen; 0 when the map is narrower than the
    * view.
    */
   private int maxScrollX;
   private int scrollVelX;
   /**
    * Leftover sixteenths of a pixel from the x easing, kept in 0..15 between ticks.
    */
   private int scrollFrac;
   private int targetY;
   private int scrollY;
   private int scrollFracY;
   private int scrollVelY;
   private int maxScrollY;
   /**
    * Cursor target in map pixels, snapped to the tile grid by refreshFocus(); keys, taps and
    * snapping move it.
    */
   private int focusX;
   /**
    * Cursor position as drawn; eased toward focusX in tick() and set straight to it during zoom
    * steps.
    */
   private int viewX;
   private int viewVelX;
   private int viewFracX;
   private int focusY;
   private int viewY;
   private int viewFracY;
   private int viewVelY;
   /**
    * Tile size that tick() steps toward one pixel per tick; 6 is the overview and 12 is focus
    * mode, so a zoom takes six ticks.
    */
   private int targetTileSize;
   private int tileSize;
   /**
    * Screen offset of the map area: x centers a map narrower than the view, y sits below the
    * header.
    */
   private int mapOffsetX;
   private int mapOffsetY;
   private int mapPixelW;
   private int mapPixelH;
   private int screenW;
   private int screenH;
   /**
    * Index in spots of the spot under the cursor, or -1 when the cursor is on no spot.
    */
   private int focusIndex = -1;
   private int pulseTick;
   /**
    * Bytes per row in the tile data; mapRows is derived from the data length.
    */
   private int mapColumns = 76;
   private int mapRows;
   /**
    * 0 when refreshFocus() found a spot under the cursor, -1 otherwise.
    */
   private int focusFound;
   /**
    * Key-repeat acceleration counter; a key step moves tileSize * (moveStep / 3) pixels.
    */
   private int moveStep = 2;
   /**
    * Colors indexed by spot kind, so the kinds read here are 0, 1 and 2.
    */
   private int[] markerColors = new int[]{-27136, -3815995, -590080};
   /**
    * Animation frame 0..4; picks a 24-pixel-tall row of worldImage.
    */
   private byte blinkFrame;
   /**
    * One byte per tile, row by row with mapColumns bytes per row; a value above 0 is drawn as
    * land.
    */
   private byte[] mapData;
   /**
    * True once a spot is selected and the zoom-in starts; switches update() from cursor movement
    * to option paging.
    */
   private boolean inFocusMode;
   /**
    * Text shown in the dialog panel, taken from the focused spot's description.
    */
   private String statusText = "";
   private Image lockImage;
   private Image worldImage;
   private Image lineBackImage;
   private Image[] focusMapImages;
   /**
    * Counts down after a key step; at zero the cursor snaps to a nearby spot.
    */
   private byte stepTimer;
   /**
    * Arrow bob offset, bouncing between 0 and 3 with bobDir as its direction.
    */
   private byte bobOffset;
   private byte bobDir = 1;
   /**
    * Player id of the invite group's owner, or -1 when there is no group.
    */
   private int inviteOwnerId = -1;
   /**
    * The MapSpot list given to enter(); rescale() rewrites the positions stored in it.
    */
   private EntryList spots;
   /**
    * Width of the widest line in the focused spot's selected column, used to place the option
    * column around the cursor.
    */
   private int maxLabelWidth = 0;
   /**
    * Option column shown for the focused spot; static, so it is shared by every use of the class.
    */
   public static int selectedSubIndex;
   /**
    * Set to 5 when the left arrow is used and counted down in tick(); it pushes the arrow outward
    * and marks a tap on it until release.
    */
   private byte leftTimer;
   private byte rightTimer;
   /**
    * Scroll position when a drag started; pointer deltas are added to it.
    */
   private int savedScrollX = 0;
   private int savedScrollY;
   /**
    * Pointer position sampled every third frame while dragging, used to work out the fling speed
    * on release.
    */
   private int dragSampleX;
   private int dragSampleY;
   private int flingTimer;
   /**
    * Fling speed in tenths of a pixel per tick.
    */
   private int flingVelX;
   private int flingVelY;
   /**
    * Set on any pointer press in focus mode; freezes the arrow timers until release so the tap can
    * be resolved.
    */
   private boolean holdPending = false;
   private boolean dragging;
   private boolean touchHeld;
   /**
    * When true, snapToNearest() measures from the cursor; when false, from the pointer.
    */
   private boolean instantSnap;
   private long dragStartTime;
   /**
    * Counts update() calls; drag timing works on differences of it.
    */
   private long frameCounter;
   /**
    * frameCounter at the last drag sample, or -1 after release.
    */
   private long lastDragTime;
   /**
    * Updates since the last key step, shared by all four directions.
    */
   private int repeatCount;
   /**
    * Parallel arrays of invite members: display name, item id for the icon, and player id.
    */
   private String[] inviteNames;
   private short[] inviteIcons;
   private int[] invitePlayerIds;

   /**
    * Creates the instance on the first call and returns that same instance afterwards.
    */
   public static MapScreen getInstance() {
      if(instance == null) {
         return instance = new MapScreen();
      } else {
         return instance;
      }
   }

   /**
    * Drops images and invite data. The lockImage check makes a second call do nothing, and enter()
    * reloads all images when lockImage is null.
    */
   public void releaseResources() {
      if(lockImage != null) {
         lockImage = null;
         worldImage = null;
         focusMapImages = null;
         lineBackImage = null;
         inviteOwnerId = -1;
         inviteIcons = null;
         inviteNames = null;
         invitePlayerIds = null;
      }

   }

   /**
    * Needs a non-empty list of MapSpot entries, because element 0 sets the starting cursor. The
    * tile data must be read before rescale(), which derives the map size from mapRows.
    */
   public void enter(EntryList spotList) {
      if(lockImage == null) {
         lockImage = main.GameCanvas.loadImageQuiet("/game/lock.png");
         lineBackImage = main.GameCanvas.loadImageQuiet("/game/lineBack.png");
         // worldImage is loaded only when memory is not low, and it is drawn only under the same
         // condition.
         if(!main.GameCanvas.lowMemory) {
            worldImage = main.GameCanvas.loadImageQuiet("/game/focusWorld.png");
         }

         focusMapImages = new Image[2];

         for(int i = 0; i < 2; ++i) {
            focusMapImages[i] = main.GameCanvas.loadImageQuiet("/game/focusMap" + i + ".png");
         }
      }

      this.spots = spotList;
      this.mapOffsetY = 0;
      this.mapOffsetX = 0;
      this.targetTileSize = 6;
      this.tileSize = 6;
      DataInputStream stream = Assets.openStream("/map/mapMini");

      try {
         // available() is taken as the full length; mapRows drops a partial last row, e.g. 3050
         // bytes give 40 rows of 76.
         this.mapData = new byte[stream.available()];
         stream.read(this.mapData);
         this.mapRows = this.mapData.length / this.mapColumns;
         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      this.screenW = main.GameCanvas.screenWidth;
      // With equal sizes this only snaps every spot to the 6-pixel grid, e.g. posX 20 becomes 20 /
      // 6 * 6 = 18, and it sets the map size and scroll limits.
      this.rescale(this.tileSize, this.tileSize);
      this.inFocusMode = false;
      MapSpot spot = (MapSpot)spotList.elementAt(0);
      // The cursor starts on the first spot, snapped down to its tile.
      this.focusX = this.viewX = spot.posX / this.tileSize * this.tileSize;
      this.focusY = this.viewY = spot.posY / this.tileSize * this.tileSize;
      this.showDefaultMenu();
      DialogPanel.getInstance().canSelect = false;
      this.enter();
      // Finds the spot under the cursor and sets the camera target.
      this.refreshFocus();
      main.GameCanvas.overlayScreen = DialogPanel.getInstance();
      // The map height is recomputed from the panel position once the dialog panel is the overlay,
      // without the 3-pixel margin rescale() uses.
      this.screenH = DialogPanel.panelY - Layer.headerHeight;
      this.mapOffsetY = Layer.headerHeight;
      // The camera jumps to its target so the first frames do not ease in from an old position.
      this.scrollX = this.targetX;
      this.scrollY = this.targetY;
   }

   /**
    * In focus mode this offers OK (1001) and cancel (1002); OK gets state 2 while an invite group
    * exists that the player does not own. Otherwise it falls back to the overview menu. The soft
    * keys are set to the same commands listed in the panel.
    */
   public void showMenu() {
      if(this.inFocusMode) {
         EntryList items = new EntryList();
         MenuCommand okCommand = new MenuCommand(Texts.ok, this, 1001);
         if(this.inviteOwnerId != Hero.getPlayer().ownerId && this.inviteOwnerId != -1) {
            okCommand.state = 2;
         }

         items.addElement(okCommand);
         MenuCommand cancelCommand = new MenuCommand(Texts.cancel, this, 1002);
         items.addElement(cancelCommand);
         this.leftCommand = okCommand;
         this.rightCommand = cancelCommand;
         DialogPanel.getInstance().open(items, this.statusText, false);
      } else {
         this.showDefaultMenu();
      }

   }

   /**
    * Overview menu: clan list (1004), select (1001) on the left soft key, and back (1003) on the
    * right.
    */
   private void showDefaultMenu() {
      EntryList entries = new EntryList();
      entries.addElement(new MenuCommand(Texts.clanList, this, 1004));
      MenuCommand viewCommand = new MenuCommand(Texts.select, this, 1001);
      entries.addElement(viewCommand);
      MenuCommand backCommand = new MenuCommand(Texts.back, this, 1003);
      entries.addElement(backCommand);
      this.leftCommand = viewCommand;
      this.rightCommand = backCommand;
      DialogPanel.getInstance().open(entries, this.statusText, false);
   }

   /**
    * Converts cursor and spot positions from oldSize to newSize by tile index: each value is
    * divided by oldSize and multiplied by newSize, so it lands on the new grid. Example: posX 20
    * going from 6 to 7 is 20 / 6 = 3, times 7 = 21. It then recomputes the map size, scroll limits
    * and horizontal centering.
    */
   private void rescale(int oldSize, int newSize) {
      this.focusY = this.viewY = this.focusY / oldSize * newSize;
      this.focusX = this.viewX = this.focusX / oldSize * newSize;

      for(int i = 0; i < this.spots.size(); ++i) {
         MapSpot spot = (MapSpot)this.spots.elementAt(i);
         // Positions are stored back as short.
         spot.posX = (short)(spot.posX / oldSize * newSize);
         spot.posY = (short)(spot.posY / oldSize * newSize);
      }

      this.tileSize = newSize;
      this.screenH = DialogPanel.panelY - Layer.headerHeight - 3;
      this.mapPixelW = this.mapColumns * this.tileSize;
      this.mapPixelH = this.mapRows * this.tileSize;
      this.maxScrollX = this.mapPixelW - this.screenW;
      this.maxScrollY = this.mapPixelH - this.screenH;
      // A map narrower than the view is centered; a wider one starts at offset 0.
      this.mapOffsetX = (this.screenW - this.mapPixelW) / 2;
      if(this.mapOffsetX < 0) {
         this.mapOffsetX = 0;
      }

      // Any size above 6 needs focusIndex set, because the focused spot is read here; its y
      // becomes the cursor y.
      if(newSize > 6) {
         MapSpot spot = (MapSpot)this.spots.elementAt(this.focusIndex);
         this.viewY = this.focusY = spot.posY;
         if(spot.options != null) {
            this.maxLabelWidth = 0;

            for(int i = 0; i < spot.options[selectedSubIndex].length; ++i) {
               int w = Fonts.metricsFont.stringWidth(spot.options[selectedSubIndex][i]);
               if(this.maxLabelWidth < w) {
                  this.maxLabelWidth = w;
               }
            }
         }
      }

      // A map smaller than the view cannot scroll on that axis.
      if(this.maxScrollX < 0) {
         this.maxScrollX = 0;
      }

      if(this.maxScrollY < 0) {
         this.maxScrollY = 0;
      }

   }

   /**
    * Advances animations, flings, easing, zoom and timers by one frame, in that order. The key
    * steps and drags in update() only set targets, and this method moves the drawn values toward
    * them.
    */
   public void tick() {
      GameScene.tickTimers();
      // The blink frame advances every second frame and wraps from 4 back to 0.
      if(main.GameCanvas.frameTicks % 2 == 0) {
         ++this.blinkFrame;
         if(this.blinkFrame == 5) {
            this.blinkFrame = 0;
         }
      }

      // The bob changes every fourth frame and reverses at 0 and 3, giving 0, 1, 2, 3, 2, 1, 0.
      if(main.GameCanvas.frameTicks % 4 == 1) {
         this.bobOffset += this.bobDir;
         if(this.bobOffset == 3 || this.bobOffset == 0) {
            this.bobDir = (byte)(-1 * this.bobDir);
         }
      }

      if(this.inFocusMode) {
         MapSpot spot = (MapSpot)this.spots.elementAt(this.focusIndex);
         if(spot.options != null) {
            // slide each option column toward its target offset
            for(int i = 0; i < spot.offsetSpeeds.length; ++i) {
               // Each column moves 20 pixels per tick and stops exactly on its target, e.g. offset
               // 50 heading to 0 goes 30, 10, 0.
               if(spot.offsets[i] != spot.targetOffsets[i]) {
                  if(spot.offsets[i] > spot.targetOffsets[i]) {
                     spot.offsets[i] -= 20;
                     if(spot.offsets[i] <= spot.targetOffsets[i]) {
                        spot.offsets[i] = spot.targetOffsets[i];
                     }
                  } else if(spot.offsets[i] < spot.targetOffsets[i]) {
                     spot.offsets[i] += 20;
                     if(spot.offsets[i] >= spot.targetOffsets[i]) {
                        spot.offsets[i] = spot.targetOffsets[i];
                     }
                  }
               }
            }
         }
      }

      if(this.focusIndex != -1) {
         // pulseTick wraps to 0 once it passes three tiles.
         this.pulseTick += 2;
         if(this.pulseTick > this.tileSize * 3) {
            this.pulseTick = 0;
         }
      }

      if(this.flingTimer > 0) {
         --this.flingTimer;
         if(this.flingTimer == 0) {
            this.instantSnap = true;
            this.snapToNearest();
            this.instantSnap = false;
         }
      }

      // While the camera is outside the bounds, the fling loses a quarter of its speed each tick
      // and stops once speed / 10 is 1 or less.
      if(this.flingVelX != 0) {
         if(this.scrollX < 0 || this.scrollX > this.maxScrollX) {
            this.flingVelX -= this.flingVelX / 4;
            this.scrollX += this.flingVelX / 20;
            if(this.flingVelX / 10 <= 1) {
               this.flingVelX = 0;
            }
         }

         // Overscroll is capped at half a screen; reaching the cap stops the fling and aims the
         // camera back at the edge.
         if(this.scrollX < 0) {
            if(this.scrollX < -this.screenW / 2) {
               this.scrollX = -this.screenW / 2;
               this.targetX = 0;
               this.flingVelX = 0;
            }
         } else if(this.scrollX > this.maxScrollX) {
            if(this.scrollX > this.maxScrollX + this.screenW / 2) {
               this.scrollX = this.maxScrollX + this.screenW / 2;
               this.targetX = this.maxScrollX;
               this.flingVelX = 0;
            }
         } else {
            // Inside the bounds the camera moves speed / 10 pixels per tick, e.g. 200 gives 20.
            this.scrollX += this.flingVelX / 10;
         }

         // Any x overscroll past the right edge is cut back here on every fling tick.
         if(this.scrollX > this.maxScrollX) {
            this.scrollX = this.maxScrollX;
         }

         // The target follows the camera so that the easing below does not pull against the fling.
         this.targetX = this.scrollX;
         // Friction removes a tenth of the speed per tick, and the fling ends once the speed is
         // below 10.
         this.flingVelX -= this.flingVelX / 10;
         if(this.flingVelX / 10 == 0) {
            this.flingVelX = 0;
         }
      } else if(this.scrollX < 0) {
         this.targetX = 0;
      } else if(this.scrollX > this.maxScrollX) {
         this.scrollX = this.maxScrollX;
      }

      // ease toward the target in 1/16 fixed-point steps
      if(this.scrollX != this.targetX) {
         this.scrollVelX = this.targetX - this.scrollX << 2;
         this.scrollFrac += this.scrollVelX;
         this.scrollX += this.scrollFrac >> 4;
         this.scrollFrac &= 15;
      }

      if(this.flingVelY != 0) {
         if(this.scrollY < 0 || this.scrollY > this.maxScrollY) {
            this.flingVelY -= this.flingVelY / 4;
            this.scrollY += this.flingVelY / 20;
            if(this.flingVelY / 10 <= 1) {
               this.flingVelY = 0;
            }
         }

         if(this.scrollY < 0) {
            if(this.scrollY < -this.screenH / 2) {
               this.scrollY = -this.screenH / 2;
               this.targetY = 0;
               this.flingVelY = 0;
            }
         } else if(this.scrollY > this.maxScrollY) {
            if(this.scrollY > this.maxScrollY + this.screenH / 2) {
               this.scrollY = this.maxScrollY + this.screenH / 2;
               this.targetY = this.maxScrollY;
               this.flingVelY = 0;
            }
         } else {
            this.scrollY += this.flingVelY / 10;
         }

         this.targetY = this.scrollY;
         this.flingVelY -= this.flingVelY / 10;
         if(this.flingVelY / 10 == 0) {
            this.flingVelY = 0;
         }
      } else if(this.scrollY < 0) {
         this.targetY = 0;
      } else if(this.scrollY > this.maxScrollY) {
         this.targetY = this.maxScrollY;
      }

      if(this.scrollY != this.targetY) {
         this.scrollVelY = this.targetY - this.scrollY << 2;
         this.scrollFracY += this.scrollVelY;
         this.scrollY += this.scrollFracY >> 4;
         this.scrollFracY &= 15;
      }

      // The drawn cursor eases toward focusX and focusY with the same quarter-gap steps as the
      // camera.
      if(this.viewX != this.focusX) {
         this.viewVelX = this.focusX - this.viewX << 2;
         this.viewFracX += this.viewVelX;
         this.viewX += this.viewFracX >> 4;
         this.viewFracX &= 15;
      }

      if(this.viewY != this.focusY) {
         this.viewVelY = this.focusY - this.viewY << 2;
         this.viewFracY += this.viewVelY;
         this.viewY += this.viewFracY >> 4;
         this.viewFracY &= 15;
      }

      // Each zoom step rescales positions, recomputes the camera target, then jumps the cursor and
      // camera onto their targets, so nothing lags during the zoom.
      if(this.tileSize != this.targetTileSize) {
         int oldSize = this.tileSize;
         if(this.tileSize < this.targetTileSize) {
            ++this.tileSize;
            if(this.tileSize > this.targetTileSize) {
               this.tileSize = this.targetTileSize;
            }
         } else {
            --this.tileSize;
            if(this.tileSize < this.targetTileSize) {
               this.tileSize = this.targetTileSize;
            }
         }

         this.rescale(oldSize, this.tileSize);
         this.refreshFocus();
         this.viewX = this.focusX;
         this.viewY = this.focusY;
         this.scrollX = this.targetX;
         this.scrollY = this.targetY;
      }

      // The arrow timers stay frozen while a pointer press is pending.
      if(this.leftTimer > 0 && !this.holdPending) {
         --this.leftTimer;
      }

      if(this.rightTimer > 0 && !this.holdPending) {
         --this.rightTimer;
      }

      // Each key step restarts the 20 ticks, so the snap happens 20 ticks after the last step.
      if(this.stepTimer > 0) {
         --this.stepTimer;
         if(this.stepTimer == 0) {
            this.snapToNearest();
         }
      }

   }

   /**
    * In the overview, turns key and pointer input into cursor and camera targets; in focus mode,
    * into option paging. Key flags are cleared at the end.
    */
   public void update() {
      this.touchHeld = false;
      ++this.frameCounter;
      // Keeps drag timing non-negative if the counter ever wraps.
      if(this.frameCounter < 0L) {
         this.frameCounter = 0L;
      }

      super.update();
      if(!this.inFocusMode) {
         // Key index 2 moves the cursor up.
         if(main.GameCanvas.keyDownState[2]) {
            // A fresh press steps at once and resets the acceleration. While the key is held, a
            // step fires every 4 frames. The step is tileSize * (moveStep / 3): one tile for
            // counts 3 to 5, two tiles for 6 to 8, and so on.
            if(this.repeatCount > 3 || main.GameCanvas.keyPressedNow[2]) {
               if(main.GameCanvas.keyPressedNow[2]) {
                  this.moveStep = 3;
               }

               this.stepTimer = 20;
               main.GameCanvas.keyPressedNow[2] = false;
               this.repeatCount = 0;
               // Example: holding after a fresh press gives moveStep 3, 4 and 5 for the first
               // three steps (one tile each) and 6 on the fourth (two tiles).
               this.focusY -= this.tileSize * (this.moveStep / 3);
               ++this.moveStep;
               // The cursor is kept at least one tile from the top.
               if(this.focusY < this.tileSize) {
                  this.focusY = this.tileSize;
               }

               this.instantSnap = true;
               this.refreshFocus();
            }

            ++this.repeatCount;
         }

         if(main.GameCanvas.keyDownState[4]) {
            if(this.repeatCount > 3 || main.GameCanvas.keyPressedNow[4]) {
               if(main.GameCanvas.keyPressedNow[4]) {
                  this.moveStep = 3;
               }

               this.stepTimer = 20;
               main.GameCanvas.keyPressedNow[4] = false;
               this.repeatCount = 0;
               this.focusX -= this.tileSize * (this.moveStep / 3);
               ++this.moveStep;
               // The cursor is kept at least one tile from the left edge.
               if(this.focusX < this.tileSize) {
                  this.focusX = this.tileSize;
               }

               this.instantSnap = true;
               this.refreshFocus();
            }

            ++this.repeatCount;
         }

         if(main.GameCanvas.keyDownState[6]) {
            if(this.repeatCount > 3 || main.GameCanvas.keyPressedNow[6]) {
               if(main.GameCanvas.keyPressedNow[6]) {
                  this.moveStep = 3;
               }

               this.stepTimer = 20;
               main.GameCanvas.keyPressedNow[6] = false;
               this.repeatCount = 0;
               this.focusX += this.tileSize * (this.moveStep / 3);
               ++this.moveStep;
               // Going past the right edge puts both the cursor and the drawn cursor on the last
               // grid line and resets the acceleration.
               if(this.focusX > this.mapPixelW) {
                  this.focusX = this.viewX = this.mapPixelW / this.tileSize * this.tileSize;
                  this.moveStep = 3;
               }

               this.instantSnap = true;
               this.refreshFocus();
            }

            ++this.repeatCount;
         }

         if(main.GameCanvas.keyDownState[8]) {
            if(this.repeatCount > 3 || main.GameCanvas.keyPressedNow[8]) {
               if(main.GameCanvas.keyPressedNow[8]) {
                  this.moveStep = 3;
               }

               this.stepTimer = 20;
               main.GameCanvas.keyPressedNow[8] = false;
               this.repeatCount = 0;
               this.focusY += this.tileSize * (this.moveStep / 3);
               ++this.moveStep;
               // The check compares tile indices, so the cursor can reach the row starting at
               // mapPixelH.
               if(this.focusY / this.tileSize > this.mapPixelH / this.tileSize) {
                  this.focusY = this.mapPixelH / this.tileSize * this.tileSize;
               }

               this.instantSnap = true;
               this.refreshFocus();
            }

            ++this.repeatCount;
         }

         // With no direction key down the count rests at -5, which delays the first repeat step of
         // a hold that starts without a fresh-press flag.
         if(!main.GameCanvas.keyDownState[2] && !main.GameCanvas.keyDownState[4] && !main.GameCanvas.keyDownState[6] && !main.GameCanvas.keyDownState[8]) {
            this.repeatCount = -5;
         }

         // A press inside the map area starts a drag and consumes the press flag.
         if(main.GameCanvas.pointerActive[0] && main.GameCanvas.isPointerOver(this.mapOffsetX, this.mapOffsetY, this.screenW, this.screenH)) {
            main.GameCanvas.pointerActive[0] = false;
            this.savedScrollX = this.scrollX;
            this.savedScrollY = this.scrollY;
            this.dragStartTime = this.frameCounter;
            this.dragging = true;
            this.instantSnap = false;
         }

         if(this.dragging) {
            int dragDeltaX = main.GameCanvas.pointerDeltaX();
            int dragDeltaY = main.GameCanvas.pointerDeltaY();
            // While the pointer is down, the map follows it directly and any fling is cancelled.
            if(main.GameCanvas.pointerDownNow[0]) {
               if(main.GameCanvas.frameTicks % 3 == 0) {
                  this.dragSampleX = main.GameCanvas.pointerX[0];
                  this.dragSampleY = main.GameCanvas.pointerY[0];
                  this.lastDragTime = this.frameCounter;
               }

               this.flingVelX = 0;
               this.flingVelY = 0;
               // Inside the bounds the target is the start scroll plus the drag distance; beyond a
               // bound it moves by a tenth of the overshoot, and the clamps below keep it within
               // 0..max.
               if(this.savedScrollX + dragDeltaX >= 0 && this.savedScrollX + dragDeltaX <= this.maxScrollX) {
                  this.targetX = this.savedScrollX + dragDeltaX;
               } else if(this.savedScrollX + dragDeltaX < 0) {
                  this.targetX += (this.savedScrollX + dragDeltaX) / 10;
               } else {
                  this.targetX += (this.savedScrollX + dragDeltaX - this.maxScrollX) / 10;
               }

               if(this.savedScrollY + dragDeltaY >= 0 && this.savedScrollY + dragDeltaY <= this.maxScrollY) {
                  this.targetY = this.savedScrollY + dragDeltaY;
               } else if(this.savedScrollY + dragDeltaY < 0) {
                  this.targetY += (this.savedScrollY + dragDeltaY) / 10;
               } else {
                  this.targetY += (this.savedScrollY + dragDeltaY - this.maxScrollY) / 10;
               }

               if(this.targetX < 0) {
                  this.targetX = 0;
               }

               if(this.targetX > this.maxScrollX) {
                  this.targetX = this.maxScrollX;
               }

               if(this.targetY < 0) {
                  this.targetY = 0;
               }

               if(this.targetY > this.maxScrollY) {
                  this.targetY = this.maxScrollY;
               }

               // Setting the scroll equal to the target removes the easing lag while dragging.
               this.scrollX = this.targetX;
               this.scrollY = this.targetY;
            }

            // A release inside the map area ends the drag.
            if(main.GameCanvas.pointerReleasedNow[0] && main.GameCanvas.isPointerOver(this.mapOffsetX, this.mapOffsetY, this.screenW, this.screenH)) {
               this.dragging = false;
               int dt = (int)(this.frameCounter - this.lastDragTime);
               int dx = this.dragSampleX - main.GameCanvas.pointerX[0];
               int dy = this.dragSampleY - main.GameCanvas.pointerY[0];
               // A fling needs more than 40 pixels of travel since the last sample, a sample under
               // 10 updates old, and the camera strictly between the bounds. The speed is dx / dt
               // * 10; e.g. dx 60 over dt 3 gives 200, a first move of 20 pixels.
               if(Geometry.abs(dx) > 40 && dt < 10 && dt > 0 && this.targetX > 0 && this.targetX < this.maxScrollX) {
                  this.flingVelX = dx / dt * 10;
               }

               if(Geometry.abs(dy) > 40 && dt < 10 && dt > 0 && this.targetY > 0 && this.targetY < this.maxScrollY) {
                  this.flingVelY = dy / dt * 10;
               }

               this.lastDragTime = -1L;
               // A drag shorter than 20 pixels on both axes counts as a tap and snaps to a spot
               // near the pointer.
               if(Math.abs(dragDeltaX) < 20 && Math.abs(dragDeltaY) < 20) {
                  this.snapToNearest();
               }

               // The pointer flags are cleared so the release is handled once.
               main.GameCanvas.pointerDownNow[0] = false;
               main.GameCanvas.pointerReleasedNow[0] = false;
            }
         }
      } else {
         MapSpot entry;
         if(main.GameCanvas.keyPressedNow[4]) {
            main.GameCanvas.keyPressedNow[4] = false;
            entry = (MapSpot)this.spots.elementAt(this.focusIndex);
            // Paging needs more than one column. The current column slides out to the left by half
            // a screen width, and the new one starts half a width to the right and slides to 0.
            // The index wraps at both ends.
            if(entry.options != null && entry.options.length > 1) {
               entry.offsets[selectedSubIndex] = 0;
               entry.targetOffsets[selectedSubIndex] = -main.GameCanvas.screenWidth / 2;
               --selectedSubIndex;
               this.leftTimer = 5;
               if(selectedSubIndex < 0) {
                  selectedSubIndex = entry.options.length - 1;
               }

               entry.targetOffsets[selectedSubIndex] = 0;
               entry.offsets[selectedSubIndex] = main.GameCanvas.screenWidth / 2;
            }
         } else if(main.GameCanvas.keyPressedNow[6]) {
            main.GameCanvas.keyPressedNow[6] = false;
            entry = (MapSpot)this.spots.elementAt(this.focusIndex);
            if(entry.options != null && entry.options.length > 1) {
               entry.offsets[selectedSubIndex] = 0;
               entry.targetOffsets[selectedSubIndex] = main.GameCanvas.screenWidth / 2;
               ++selectedSubIndex;
               this.rightTimer = 5;
               if(selectedSubIndex >= entry.options.length) {
                  selectedSubIndex = 0;
               }

               entry.targetOffsets[selectedSubIndex] = 0;
               entry.offsets[selectedSubIndex] = -main.GameCanvas.screenWidth / 2;
            }
         }

         // The two 40-by-40 hit boxes surround the arrows drawn 50 pixels left and right of the
         // cursor; a hit sets that arrow's timer.
         if(main.GameCanvas.pointerActive[0] && this.focusIndex != -1 && this.inFocusMode) {
            entry = (MapSpot)this.spots.elementAt(this.focusIndex);
            if(main.GameCanvas.isPointerOver(this.viewX + this.tileSize / 2 - 1 - 50 - this.leftTimer - this.scrollX + this.mapOffsetX - 20, entry.posY - this.scrollY + this.mapOffsetY - 20 + this.tileSize / 2 - Fonts.nameFont.getHeight() - (ScaledGraphics.getImageHeight(entry.icon) / 2 + 5) + ScaledGraphics.getImageHeight(UiAssets.arrowImage) / 2, 40, 40)) {
               this.leftTimer = 5;
            } else if(main.GameCanvas.isPointerOver(this.viewX + this.tileSize / 2 - 1 + 50 + this.rightTimer - this.scrollX + this.mapOffsetX - 20, entry.posY - this.scrollY + this.mapOffsetY - 20 + this.tileSize / 2 - Fonts.nameFont.getHeight() - (ScaledGraphics.getImageHeight(entry.icon) / 2 + 5) + ScaledGraphics.getImageHeight(UiAssets.arrowImage) / 2, 40, 40)) {
               this.rightTimer = 5;
            }

            // Any press here waits for release, and the arrow timers stay frozen until then.
            this.holdPending = true;
            main.GameCanvas.pointerActive[0] = false;
         }

         // On release a positive timer pages the columns, using half the screen height as the
         // slide distance rather than the width.
         if(this.holdPending && main.GameCanvas.pointerReleasedNow[0]) {
            this.holdPending = false;
            main.GameCanvas.pointerDownNow[0] = false;
            main.GameCanvas.pointerReleasedNow[0] = false;
            if(this.leftTimer > 0 && ((MapSpot)this.spots.elementAt(this.focusIndex)).options != null) {
               entry = (MapSpot)this.spots.elementAt(this.focusIndex);
               entry.offsets[selectedSubIndex] = 0;
               entry.targetOffsets[selectedSubIndex] = -main.GameCanvas.screenHeight / 2;
               --selectedSubIndex;
               if(selectedSubIndex < 0) {
                  selectedSubIndex = entry.options.length - 1;
               }

               entry.targetOffsets[selectedSubIndex] = 0;
               entry.offsets[selectedSubIndex] = main.GameCanvas.screenHeight / 2;
            } else if(this.rightTimer > 0 && ((MapSpot)this.spots.elementAt(this.focusIndex)).options != null) {
               entry = (MapSpot)this.spots.elementAt(this.focusIndex);
               entry.offsets[selectedSubIndex] = 0;
               entry.targetOffsets[selectedSubIndex] = main.GameCanvas.screenHeight / 2;
               ++selectedSubIndex;
               if(selectedSubIndex >= entry.options.length) {
                  selectedSubIndex = 0;
               }

               entry.targetOffsets[selectedSubIndex] = 0;
               entry.offsets[selectedSubIndex] = -main.GameCanvas.screenHeight / 2;
            }
         }
      }

      main.GameCanvas.clearKeyFlags();
   }

   /**
    * Snaps the cursor to the tile grid, finds the spot under it, and recomputes the camera target.
    */
   private void refreshFocus() {
      this.focusX = this.focusX / this.tileSize * this.tileSize;
      this.focusY = this.focusY / this.tileSize * this.tileSize;
      this.focusIndex = -1;
      this.focusFound = -1;

      for(int i = 0; i < this.spots.size(); ++i) {
         MapSpot spot = (MapSpot)this.spots.elementAt(i);
         // A spot matches when both coordinates agree at 5-pixel granularity, e.g. cursor x 18
         // matches spot x 19 (both give 3) but not 20 (which gives 4). The first match in list
         // order wins.
         if(this.focusX / 5 == spot.posX / 5 && this.focusY / 5 == spot.posY / 5) {
            this.focusIndex = i;
            selectedSubIndex = 0;
            // The infoPending flag marks a pending info request, so each spot is asked for at most
            // once until a reply clears it. Once options exist, the selection starts at the last
            // one.
            if(spot.options == null && !spot.infoPending) {
               spot.infoPending = true;
               PacketSender.getInstance().requestSpotInfo(spot.id, (byte)1);
            } else if(spot.options != null) {
               selectedSubIndex = spot.options.length - 1;
            }

            this.statusText = "";
            this.statusText = spot.description;
            this.focusFound = 0;
            break;
         }
      }

      // With no spot under the cursor, the panel description is cleared while statusText keeps its
      // last value.
      if(this.focusFound == -1) {
         DialogPanel.getInstance().setDescription("");
      }

      // The camera centers the cursor; once zoomed in, the cursor sits 60 pixels below the top of
      // the view instead.
      this.targetX = this.focusX - this.screenW / 2;
      this.targetY = this.focusY - this.screenH / 2;
      if(this.tileSize > 6) {
         this.targetY = this.focusY - 60;
      }

      if(this.targetX > this.maxScrollX) {
         this.targetX = this.maxScrollX;
      } else if(this.targetX < 0) {
         this.targetX = 0;
      }

      if(this.targetY > this.maxScrollY) {
         this.targetY = this.maxScrollY;
      } else if(this.targetY < 0) {
         this.targetY = 0;
      }

      // The overview menu is reopened at the overview scale, which includes the last step of a
      // zoom back out.
      if(this.tileSize == 6) {
         this.showDefaultMenu();
      }

   }

   /**
    * Moves the cursor to the closest spot less than 20 away. The distance is measured from the
    * cursor when instantSnap is set, else from the pointer's map point (screen position minus
    * mapOffset, plus scroll). On a tie the earlier spot is kept.
    */
   private void snapToNearest() {
      int best = 20;
      int startX = this.focusX;
      int startY = this.focusY;

      for(int i = 0; i < this.spots.size(); ++i) {
         MapSpot spot = (MapSpot)this.spots.elementAt(i);
         int distance;
         if(this.instantSnap) {
            distance = Geometry.distance(spot.posX, spot.posY, startX, startY);
         } else {
            distance = Geometry.distance(spot.posX, spot.posY, this.scrollX + (main.GameCanvas.pointerX[0] - this.mapOffsetX), this.scrollY + (main.GameCanvas.pointerY[0] - this.mapOffsetY));
         }

         if(distance < best) {
            best = distance;
            this.focusX = spot.posX;
            this.focusY = spot.posY;
         }
      }

      // If a tap finds no spot in range, the cursor goes to the tapped map point, and
      // refreshFocus() then snaps it to the grid.
      if(best == 20 && !this.instantSnap) {
         this.focusX = this.scrollX + (main.GameCanvas.pointerX[0] - this.mapOffsetX);
         this.focusY = this.scrollY + (main.GameCanvas.pointerY[0] - this.mapOffsetY);
      }

      this.refreshFocus();
   }

   /**
    * Draws the header, then the map clipped to the map area. The two translates make the following
    * coordinates map pixels, so spots and the cursor are drawn at their stored positions.
    */
   public void renderScene(ScaledGraphics g) {
      main.GameCanvas.centerCamera(g);
      g.setColor(0);
      g.fillRect(0, this.mapOffsetY, this.screenW, this.screenH);
      UiAssets.drawBackdrop(g, 0);
      Fonts.titleFont.drawString(g, Texts.missionTitle, 5, Layer.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);
      UiAssets.drawBanner(g, main.GameCanvas.screenWidth - 3, Layer.headerHeight / 2, true, false, true);
      g.setClip(0, Layer.headerHeight, this.screenW, this.screenH);
      g.translate(this.mapOffsetX, this.mapOffsetY);
      g.translate(-this.scrollX, -this.scrollY);
      g.setColor(-16724224);
      int startRow;
      // Visible rows run from the row at the top of the view to one screenful later, capped at the
      // row count.
      if((startRow = this.scrollY / this.tileSize) < 0) {
         startRow = 0;
      }

      int endRow;
      if((endRow = startRow + this.screenH / this.tileSize) >= this.mapData.length / this.mapColumns) {
         endRow = this.mapData.length / this.mapColumns;
      }

      int startCol;
      if((startCol = this.scrollX / this.tileSize) < 0) {
         startCol = 0;
      }

      int endCol;
      // One extra column covers a partly visible tile.
      if((endCol = startCol + this.screenW / this.tileSize + 1) >= this.mapColumns) {
         endCol = this.mapColumns;
      }

      g.setColor(-16724224);

      // land tiles are drawn as horizontal runs
      for(int row = startRow; row < endRow; ++row) {
         // run holds the count of consecutive land tiles minus one, with -1 meaning no run. A run
         // is drawn when water ends it or at the last visible column. Example: land at columns 3
         // to 5 and water at 6 makes run reach 2, and at column 6 one rectangle starts at 6 - 3 =
         // 3 with a width of 3 tiles.
         int run = -1;

         for(int col = startCol; col < endCol; ++col) {
            if(this.mapData[row * this.mapColumns + col] > 0) {
               ++run;
               if(col == endCol - 1) {
                  g.fillRect((col - run) * this.tileSize, row * this.tileSize, (run + 1) * this.tileSize, this.tileSize);
               }
            } else if(run != -1) {
               g.fillRect((col - (run + 1)) * this.tileSize, row * this.tileSize, (run + 1) * this.tileSize, this.tileSize);
               run = -1;
            }
         }
      }

      // Grid lines sit one pixel left of each tile edge; when the map is centered they also extend
      // over the side margins.
      g.setColor(-15711728);
      int gridOffsetX = -1;
      int lastCol = endCol + 1;
      if(this.mapOffsetX > 0) {
         gridOffsetX = -1 - this.mapOffsetX / this.tileSize * this.tileSize;
         lastCol += (this.mapOffsetX << 1) / this.tileSize;
      }

      for(int col = startCol; col < lastCol; ++col) {
         g.fillRect(col * this.tileSize + gridOffsetX, 0, 1, this.mapPixelH);
      }

      int lineStartX = -1;
      int lineWidth = this.mapPixelW;
      if(this.mapOffsetX > 0) {
         lineStartX = -1 - this.mapOffsetX;
         lineWidth += this.mapOffsetX << 1;
      }

      for(int row = startRow; row < endRow + 1; ++row) {
         g.fillRect(lineStartX, row * this.tileSize - 1, lineWidth, 1);
      }

      // Markers are drawn only once the images are loaded, and in focus mode only the focused
      // spot's. Kind 0 uses the lock image, kind 1 uses focusMap1, and other kinds use focusMap0.
      if(this.lockImage != null && this.focusMapImages != null) {
         for(int i = 0; i < this.spots.size(); ++i) {
            MapSpot spot = (MapSpot)this.spots.elementAt(i);
            if(!this.inFocusMode || i == this.focusIndex) {
               if(spot.kind == 0) {
                  g.drawImage(this.lockImage, spot.posX + this.tileSize / 2, spot.posY + this.tileSize / 2, 3);
               } else {
                  g.drawImage(this.focusMapImages[spot.kind == 1 ? 1 : 0], spot.posX + this.tileSize / 2, spot.posY + this.tileSize / 2 - 1, 3);
               }
            }
         }
      }

      // Crosshair lines through the drawn cursor; the horizontal one spans the view, including the
      // margins.
      g.setColor(-16450812);
      g.fillRect(this.viewX + this.tileSize / 2 - 1, 0, 1, this.mapPixelH);
      g.fillRect(this.scrollX - this.mapOffsetX, this.viewY + this.tileSize / 2 - 1, this.screenW + (this.mapOffsetX << 1), 1);
      if(this.focusIndex != -1) {
         MapSpot spot = (MapSpot)this.spots.elementAt(this.focusIndex);
         // At overview scale, the animated world frame marks the focused spot when its kind is not
         // 0.
         if(this.tileSize == 6) {
            g.setColor(this.markerColors[spot.kind]);
            if(spot.kind != 0 && !main.GameCanvas.lowMemory && this.worldImage != null) {
               g.drawRegion(this.worldImage, 0, this.blinkFrame * 24, 24, 24, 0, spot.posX + this.tileSize / 2, spot.posY + this.tileSize / 2 - 1, 3);
            }
         }

         // The title is drawn only when the camera has settled; in focus mode it is raised above
         // the icon and arrows.
         if(this.scrollX == this.targetX && this.scrollY == this.targetY) {
            int labelGap = 8;
            if(this.inFocusMode && spot.icon != null && UiAssets.arrowImage != null) {
               labelGap = ScaledGraphics.getScaledHeight(spot.icon) / 2 + 10 + ScaledGraphics.getScaledHeight(UiAssets.arrowImage) / 2;
            }

            Fonts.titleFont.drawString(g, spot.title, this.viewX + this.tileSize / 2 - 1, this.viewY - Fonts.titleFont.getHeight() - labelGap, 2);
         }

         if(this.inFocusMode && spot.icon != null && UiAssets.arrowImage != null) {
            // Requires the selected index to be within labels. The arrows are shown only with more
            // than one column, shifted outward by the tap timers and inward by the bob.
            if(spot.options != null && selectedSubIndex < spot.labels.length) {
               if(spot.options.length > 1) {
                  g.drawRegion(UiAssets.arrowImage, 0, 0, 15, 9, 4, this.viewX + this.tileSize / 2 - 1 - 50 - this.leftTimer + this.bobOffset, spot.posY + this.tileSize / 2 - Fonts.nameFont.getHeight() - (ScaledGraphics.getScaledHeight(spot.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(UiAssets.arrowImage) / 2, 3);
                  g.drawRegion(UiAssets.arrowImage, 0, 0, 15, 9, 7, this.viewX + this.tileSize / 2 - 1 + 50 + this.rightTimer - this.bobOffset, spot.posY + this.tileSize / 2 - Fonts.nameFont.getHeight() - (ScaledGraphics.getScaledHeight(spot.icon) / 2 + 5) + ScaledGraphics.getScaledHeight(UiAssets.arrowImage) / 2, 3);
               }

               Fonts.nameFont.drawString(g, spot.labels[selectedSubIndex], spot.posX + this.tileSize / 2, spot.posY + this.tileSize / 2 - Fonts.nameFont.getHeight() - (ScaledGraphics.getScaledHeight(spot.icon) / 2 + 5), 2);

               // The selected column and any column still sliding are drawn, so the outgoing and
               // incoming columns both show during a page. Each line gets status icon 1 when its
               // flag is 1, else icon 0.
               for(int option = 0; option < spot.options.length; ++option) {
                  if(selectedSubIndex == option || spot.offsets[option] != spot.targetOffsets[option]) {
                     for(int line = 0; line < spot.flags[option].length; ++line) {
                        g.drawImage(spot.flags[option][line] == 1 ? UiAssets.statusIcons[1] : UiAssets.statusIcons[0], this.viewX + this.tileSize / 2 - 1 - this.maxLabelWidth / 2 + spot.offsets[option], this.viewY + this.tileSize / 2 - 1 + line * (UiAssets.lineSpacing + 3) + Fonts.bodyFont.getHeight() / 2 + ScaledGraphics.getScaledHeight(spot.icon) / 2 + 10, 3);
                        Fonts.bodyFont.drawString(g, spot.options[option][line], this.viewX + this.tileSize / 2 - 1 - this.maxLabelWidth / 2 + 10 + spot.offsets[option], this.viewY + this.tileSize / 2 - 1 + line * (UiAssets.lineSpacing + 3) + ScaledGraphics.getScaledHeight(spot.icon) / 2 + 10, 0);
                     }
                  }
               }
            }

            // The loading label shows while an info request for this spot is pending.
            if(spot.infoPending) {
               Fonts.bodyFont.drawString(g, Texts.loading, this.viewX + this.tileSize / 2 - 1, this.viewY + this.tileSize / 2 - 1 + (this.tileSize << 2) + Fonts.bodyFont.getHeight(), 2);
            }
         }

         if(this.inFocusMode && spot.icon != null) {
            g.drawImageAt(spot.icon, spot.posX + this.tileSize / 2 - ScaledGraphics.getScaledWidth(spot.icon) / 2, spot.posY + this.tileSize / 2 - ScaledGraphics.getScaledHeight(spot.icon) / 2, 0, false);
         }

         // In the overview, the focused spot's tags are listed below it, each on a backing image.
         if(this.lineBackImage != null && spot.tags.size() > 0 && !this.inFocusMode) {
            for(int i = 0; i < spot.tags.size(); ++i) {
               SpotEntry tag = (SpotEntry)spot.tags.elementAt(i);
               g.drawImage(this.lineBackImage, spot.posX - spot.width / 2 - 2, spot.posY + 15 + i * (Fonts.smallFont.getHeight() + 3), 0);
               Fonts.smallFont.drawString(g, Texts.spotTypeNames[tag.typeIndex] + " - " + tag.value + " - " + tag.amount + " " + Texts.spotSuffix, spot.posX - spot.width / 2, spot.posY + 15 + i * (Fonts.smallFont.getHeight() + 3) + 9 - Fonts.smallFont.getHeight() / 2, 0);
            }
         }
      }

      // The camera is reset so that invites are drawn in screen coordinates.
      main.GameCanvas.centerCamera(g);
      if(this.inviteNames != null) {
         this.paintInvites(g);
      }
   }

   /**
    * One row per invite member, 20 pixels apart below the header. The owner's backing image starts
    * at x -20 instead of -50, so more of it shows. Needs the icon and id arrays to be at least as
    * long as inviteNames.
    */
   private void paintInvites(ScaledGraphics g) {
      for(int i = 0; i < this.inviteNames.length; ++i) {
         ItemDef item = WorldScreen.findItemById(this.inviteIcons[i]);
         g.drawImage(this.lineBackImage, this.inviteOwnerId == this.invitePlayerIds[i] ? -20 : -50, Layer.headerHeight + 5 + i * 20 + Fonts.nameFont.getHeight() / 2 - ScaledGraphics.getImageHeight(this.lineBackImage) / 2, 0);
         ImageCache.drawIcon(g, item.iconId, 10, Layer.headerHeight + 5 + i * 20 + Fonts.nameFont.getHeight() / 2, 0, 3);
         Fonts.captionFont.drawString(g, this.inviteNames[i], 20, Layer.headerHeight + 5 + i * 20, 0);
      }
   }

   /**
    * Handles the command codes set up in showMenu() and showDefaultMenu().
    */
   public void onCommand(int action) {
      switch(action) {
      case 1001:
         // Select works only on a spot, and only with no invite group or when the player owns it.
         // It also asks for the spot's info if it has not been asked for yet.
         if(this.focusIndex != -1 && (this.inviteOwnerId == -1 || this.inviteOwnerId == Hero.getPlayer().ownerId)) {
            MapSpot spot = (MapSpot)this.spots.elementAt(this.focusIndex);
            if(spot.options == null && !spot.infoPending) {
               spot.infoPending = true;
               PacketSender.getInstance().requestSpotInfo(spot.id, (byte)1);
            }

            this.statusText = spot.description;
            this.focusFound = 0;

            if(this.inFocusMode) {
               // A spot above the player's level sets levelWarningTimer and does nothing else.
               if(spot.level > Hero.getPlayer().level) {
                  levelWarningTimer = 20;
                  return;
               }

               // A spot of a kind other than 0 sends a map load with the selected column and shows
               // a wait panel with no soft commands; kind 0 does nothing more here.
               if(spot.kind != 0) {
                  PacketSender.getInstance().sendLoadMap(0, spot.id, selectedSubIndex);
                  DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
                  this.rightCommand = null;
                  this.leftCommand = null;
                  return;
               }
            } else {
               // In the overview, select starts the zoom to 12, enters focus mode and loads the
               // spot's icon by id.
               this.targetTileSize = 12;
               this.inFocusMode = true;
               spot.icon = main.GameCanvas.loadImageSilent("/iconMap/" + spot.id + ".png");
               this.showMenu();
            }
         }
         break;
      case 1002:
         // Cancel zooms back out, makes a zeroed targetOffsets array and resets the selection to
         // the last label.
         this.targetTileSize = 6;
         this.inFocusMode = false;
         MapSpot focused;
         if(this.focusIndex != -1 && (focused = (MapSpot)this.spots.elementAt(this.focusIndex)) != null && focused.labels != null) {
            focused.targetOffsets = new int[focused.labels.length];
            selectedSubIndex = focused.labels.length - 1;
         }

         this.showDefaultMenu();
         break;
      case 1003:
         // Back leaves the map: it removes the overlay, tells the server when the player is in a
         // clan, returns to the world screen and drops the invite data.
         main.GameCanvas.overlayScreen = null;
         if(Hero.getPlayer().clanId != -1) {
            PacketSender.getInstance().sendLeaveWorldMap();
         }

         WorldScreen.getInstance().enter();
         WorldScreen.pendingDialogId = -1;
         Session.getInstance().sessionState = 0;
         this.inviteOwnerId = -1;
         this.inviteIcons = null;
         this.inviteNames = null;
         this.invitePlayerIds = null;
         break;
      case 1004:
         // Requests the clan list from the server and marks the buddy list to reload.
         PacketSender.getInstance().sendListCombat();
         BuddyListScreen.getInstance().m_needsReload = true;
      }

   }

   /**
    * Applies a spot info reply to the spot with the matching id. It stores the level, clears the
    * pending flag and, when options are present, installs the columns with fresh offset arrays.
    * The arrays are sized by labels while the selection comes from options, so both need the same
    * length.
    */
   public void updateSpotData(short spotId, String[][] options, byte[][] flags, byte totalCount, byte currentCount, short level, String[] labels) {
      selectedSubIndex = 0;

      for(int i = 0; i < this.spots.size(); ++i) {
         MapSpot spot = (MapSpot)this.spots.elementAt(i);
         if(spot.id == spotId) {
            spot.level = level;
            spot.infoPending = false;
            if(options != null) {
               spot.targetOffsets = new int[labels.length];
               spot.offsets = new int[labels.length];
               spot.offsetSpeeds = new int[labels.length];
               spot.labels = labels;
               selectedSubIndex = options.length - 1;
               spot.options = options;
               spot.flags = flags;
            }

            // For kind 0, a non-zero level replaces the description with a price line; for other
            // kinds, a non-zero total appends the count. Either way only the first matching spot
            // is updated.
            if(spot.kind == 0) {
               if(level != 0) {
                  spot.description = Texts.priceLabel + " " + "\n" + level + Fonts.unitText;
                  return;
               }
            } else if(totalCount != 0) {
               spot.description = spot.description + "\n" + currentCount + "/" + totalCount + Fonts.unitText;
               return;
            }
            break;
         }
      }

   }

   /**
    * Stores the invite arrays as given; paintInvites() reads them as parallel arrays by index.
    */
   public void onInvite(int[] playerIds, String[] names, short[] icons, int ownerId) {
      Logger.log("onInvite: " + playerIds.length);
      this.inviteNames = names;
      this.inviteIcons = icons;
      this.invitePlayerIds = playerIds;
      this.inviteOwnerId = ownerId;
   }

   /**
    * Records the new owner and rebuilds the member arrays without the leaving player.
    */
   public void onLeavePlayer(int leavingId, int ownerId) {
      Logger.log("onLeavePlayer: " + leavingId + "   " + ownerId);
      this.inviteOwnerId = ownerId;
      // With no invite list, only the owner changes.
      if (inviteNames == null)
         return;
      try {
         // names and icons are one entry shorter, so exactly one match is expected. With no match,
         // or an empty list, an exception is thrown before any field is replaced, the catch
         // swallows it, and the lists stay as they were.
         String[] names = new String[this.inviteNames.length - 1];
         short[] icons = new short[this.inviteNames.length - 1];
         int[] ids = new int[this.inviteNames.length];
         int count = 0;

         for (int i = 0; i < this.inviteNames.length; ++i) {
            if (this.invitePlayerIds[i] != leavingId) {
               names[count] = this.inviteNames[i];
               icons[count] = this.inviteIcons[i];
               ids[count] = this.invitePlayerIds[i];
               ++count;
            }
         }

         this.inviteNames = names;
         this.inviteIcons = icons;
         this.invitePlayerIds = ids;
      } catch (Exception ex) {
      }
   }
}
