/*
 * Runs a screen of horizontally scrolling item strips: a main strip and, outside mode 100 and tabs
 * 3 to 5, a second focus strip. Each strip draws one EntryList from itemLists, and the static
 * selectedIndices holds the selected cell of each list. setItems installs a list, often through
 * openItems, which filters, copies and sorts shop entries; it then adds the extra cells, derives
 * labels and frames, resets scrolling and calls refreshMenu to rebuild the DialogPanel buttons and
 * soft keys for the selection. Each frame, update reads keys and pointer drags and changes the
 * selection and scroll targets, tick eases and flings the strips toward those targets, and paint
 * draws them. Buttons carry this screen and a command number that onCommand dispatches to
 * PacketSender requests, and server callbacks such as updateItemData, onBuyResult and
 * onImproveResult store results and call refreshMenu again.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

/**
 * Screen object for the item strips; getInstance creates it on first use and returns the same
 * object afterwards. Scroll positions, selectedIndices, mode, the filter index and all images are
 * static, so they are shared with any other instance and keep their values across resetLists,
 * except selectedIndices, which resetLists replaces.
 */
public final class ShopScreen extends BaseScreen implements CommandListener {
   public static ShopScreen instance;
   /**
    * Row of the price option under the keys or pointer while in command mode. countSelectable maps
    * this row to itemCursor and subCursor, and tap handling and moveCursor reset it to 0.
    */
   private int cursor;
   private short mainX;
   private short focusX;
   private short focusY;
   private short mainY;
   private short bottomY;
   private short firstColumnX;
   private short secondColumnX;
   private short itemWidth;
   /**
    * Side length in pixels of one strip cell. The constructor replaces the initial 100 with 77,
    * and every cell position, scroll limit, visible range and pointer-to-index division uses it,
    * so all of them change together.
    */
   public static byte cellSize = 100;
   /**
    * Set to 74 by the constructor and read only there, to derive bottomY.
    */
   private static byte cellOffset;
   public static byte sideIndex;
   /**
    * Also goes back to -1 when the held pointer slides off the pressed arrow, so a release
    * somewhere else does not change the tab.
    */
   private static byte pressedArrow = -1;
   /**
    * Last index before the quarter-cell gap in list 0. resetScroll, the drag hit tests and both
    * paint loops all apply the same gap after this index; if one of them changed alone, taps would
    * select a different cell than the one drawn under the pointer.
    */
   public static byte slotSplit;
   /**
    * mainScroll is the horizontal target scroll of the main strip, and mainScrollShown is the drawn
    * value easing toward it.
    */
   private static int mainScroll;
   private static int mainScrollShown;
   /**
    * Low four bits carried from one frame to the next by the easing in tick. The mask keeps it in
    * 0 to 15, so the carry never grows past one pixel.
    */
   private static int mainScrollFraction;
   /**
    * Gap between target and drawn scroll, times four, recomputed in each frame that the two
    * differ.
    */
   private static int mainScrollStep;
   /**
    * Largest scroll value of the main strip, the one that puts the last cell at the right edge. It
    * is 0 when all cells fit on screen, so such a list cannot scroll.
    */
   private static int mainScrollMax;
   /**
    * Pixel shift of the pressed title arrow: a press sets -5 or 5, and tick moves it one step
    * toward 0 per frame, so the arrow springs back in five frames.
    */
   private static int arrowNudge;
   /**
    * Focus strip scroll: focusScroll is the target and focusScrollShown the drawn value.
    */
   private static int focusScroll;
   private static int focusScrollShown;
   /**
    * Same fraction carry as mainScrollFraction, for the focus strip.
    */
   private static int focusScrollFraction;
   private static int focusScrollStep;
   /**
    * Focus strip scroll limit, computed like mainScrollMax from the focus list in resetScroll.
    */
   private static int focusScrollMax;
   /**
    * Number of the list shown in the main strip and index into itemLists. findItemData treats
    * lists 2 and 7 as shop lists keyed by definition id and all others as owned items keyed by
    * slot; tabs 3, 4 and 5 also turn off the focus strip and the compact layout.
    */
   public byte tab;
   /**
    * List shown in the focus strip. paintFocusItems sets it to 1 on every draw, so any other value
    * lasts only until the next paint.
    */
   public byte focusTab = 1;
   /**
    * Height of one price-option row in command mode. paint and the pointer test in update both
    * multiply by it, so the rows that are drawn and the rows that are hit stay aligned.
    */
   private byte rowHeight = 30;
   private byte bounceOffset;
   private byte bounceStep = 1;
   /**
    * One list per list number 0 to 10. Entries stay null until setItems fills them, and
    * refreshMenu, update and onCommand call size() on the current lists without a null check, so
    * tab and focusTab must both name lists that setItems has filled before those methods run.
    */
   private EntryList[] itemLists = new EntryList[11];
   /**
    * Header text. refreshMenu takes it from Texts.menuTabs, except in tab 2, where openItems sets
    * it from the shop category.
    */
   private static String titleText = "";
   /**
    * Selected cell per list number. It is static, so a selection survives when a list is refilled;
    * refreshMenu and layoutItemLabels move it back to 0 when it falls outside the list, and -1 is
    * checked by paint and onCommand as no selection.
    */
   private static int[] selectedIndices = new int[11];
   /**
    * True while the price-option list opened by confirmAction is up. update then moves cursor
    * instead of the strip selection and takes touches on the option rows, and paint draws the
    * option rows instead of the strips. refreshMenu and onBuyResult clear it.
    */
   private boolean inCommandMode;
   /**
    * Set by command 1028. While it is set, the option lists, countSelectable and paint take prices
    * from the paired entry that findPairedItem returns instead of from the selected entry.
    */
   private boolean inSubMenu;
   /**
    * Chooses which strip holds the active selection: false for the main strip (tab), true for the
    * focus strip (focusTab). refreshMenu, refreshDetail, findItemData, clampScroll and
    * countSelectable all derive their current list from it.
    */
   private boolean useFocusedTab;
   /**
    * Set in refreshMenu. When true, descriptions go to wrappedLines and updateItemState prepares
    * DialogPanel stat bars; when false, paint draws paintStatRows. Tabs 3 to 5 are never compact.
    */
   private boolean compact;
   private static Image[] buttonImages;
   public static Image[] buttonFocusImages;
   private static Image unlockImage;
   public static Image popupImage;
   private static Image manaImage;
   public static Image highlightImage;
   private static Image shopButtonImage;
   private static Image manaOverlayImage;
   private static Image bagImage;
   private static Image starImage;
   /**
    * Copied from WorldScreen.pendingDialogId by command 1013. While it is not -1 and pendingItems
    * is kept, command 1001 reopens the shop list instead of closing the screen.
    */
   private int pendingDialogId = -1;
   /**
    * Time of the last switch between lists 0 and 1. changeTab refuses another call for 1000 ms
    * after it.
    */
   private long lastTabSwitchTime;
   private static int spinAngle = 0;
   /**
    * Bar length in pixels for paintStatRows and layoutItemLabels. refreshMenu sets 38, or 25 when
    * the current list is 3.
    */
   private byte barWidth = 38;
   /**
    * Per-stat pixel offsets that tick moves between 0 and 2 on every second frame in tabs 3 and 4.
    * refreshMenu sizes them from the item's stat arrays, and paintStatRows uses them to bounce the
    * gain and new-stat text.
    */
   private byte[] animOffsets;
   private byte[] animDirections;
   /**
    * Description or requirement lines already wrapped to the width right of DialogPanel.panelX;
    * paint draws them in the compact layout.
    */
   private String[] wrappedLines;
   /**
    * Scroll value the main-strip drag is measured from. Inside the scroll range it moves along
    * with the strip every frame; at either end it stays fixed, so the overscroll is measured from
    * where the edge was reached.
    */
   private int dragStartScroll = 0;
   /**
    * Pointer x sampled every second frame during a main-strip drag. prevPointerX keeps the sample
    * before it, and that older sample and its frame give the fling speed on release.
    */
   private int lastPointerX;
   private int prevPointerX;
   private int tapTimer;
   /**
    * Main-strip fling speed. tick adds a fifteenth of it to the scroll each frame and shrinks it
    * by a twentieth plus one, so the speed decays even while the strip stays inside its range.
    */
   private int flingVelocity;
   private int dragStartX;
   private boolean scrolled;
   private boolean pressActive;
   private boolean draggingLeft;
   /**
    * frameCounter value when the main-strip press began. The time held, counted from here, decides
    * whether the press selects a cell and whether a release counts as a tap.
    */
   private long dragStartFrame;
   /**
    * Frames counted by update and wrapped to 0 if the long ever overflows; drag timing and the
    * every-second-frame sampling use it.
    */
   private long frameCounter;
   private long sampleFrame;
   private long prevSampleFrame;
   /**
    * Start scroll of a focus-strip drag; same role as dragStartScroll.
    */
   private int dragStartScrollX = 0;
   private int lastPointerXR;
   private int prevPointerXR;
   /**
    * Focus-strip fling speed; tick applies it with the same rules as flingVelocity.
    */
   private int flingVelocityX;
   private int lastDragX;
   private boolean draggingRight;
   private long rightDragStartFrame;
   private long rightSampleFrame;
   private long rightPrevSampleFrame;
   /**
    * Set when a touch lands on a price-option row. The following release is then consumed, so the
    * title-arrow and strip code later in update do not act on it.
    */
   private boolean dragging = false;
   /**
    * 0 when the chosen option comes from the gold prices array and 1 when it comes from the
    * alternate (gem) prices. It is sent with itemCursor in buy and upgrade requests, and canBuy
    * uses it to pick the balance.
    */
   private int subCursor;
   /**
    * Index of the chosen option inside prices or altPrices. It is not the row number: rows skip
    * zero prices and negative discounts.
    */
   private int itemCursor;
   /**
    * Raw entries from the last openItems call, kept so changeTab can filter again, command 1001
    * can reopen the list and findPairedItem can find the type 5 entries that the shown list leaves
    * out.
    */
   private EntryList pendingItems;
   private short[] pendingIds;
   /**
    * Last mode passed to openItems. 100 selects the single-strip layout with day counts, 3 changes
    * the sort, and command 1001 sets -1 on close.
    */
   public static byte mode;
   /**
    * Position in filterGroups of the touch filter now shown; changeTab moves it with wrap-around.
    */
   private static byte filterIndex = 0;
   /**
    * Touch filter groups cycled by changeTab. openItems assigns the same values to category.
    */
   private static byte[] filterGroups = {1, 2, 7};
   public static boolean openShopPending = false;
   /**
    * Widest stat name in pixels, including its 2-pixel margin, as measured by layoutItemLabels.
    * The second column and the new-stat text are placed with it.
    */
   private byte labelWidth = 0;
   /**
    * Particles created by onImproveResult. tick updates them and drops those reported offscreen,
    * and paintItems draws them in strip coordinates, so they scroll with the cells.
    */
   private EntryList effects = new EntryList();

   /**
    * Creates the shared instance on the first call and returns the same one after that. The
    * constructor's changes to cellSize and cellOffset happen on that first call.
    */
   public static ShopScreen getInstance() {
      if (instance == null) {
         return instance = new ShopScreen();
      }
      return instance;
   }

   /**
    * Drops every list and every selection, so later setItems calls start fresh. tab and focusTab
    * keep their values, so refreshMenu and update must not run until setItems has filled those
    * lists again.
    */
   public final void resetLists() {
      this.itemLists = new EntryList[11];
      selectedIndices = new int[11];
   }

   /**
    * Starts with close on the right soft key and ok on the left; the first refreshMenu replaces
    * both. It also sets cellSize to 77, so anything sized before the first getInstance call used
    * 100.
    */
   public ShopScreen() {
      this.rightCommand = new MenuCommand(Texts.close, this, 1001);
      this.leftCommand = new MenuCommand(Texts.ok, this, 1002);
      cellSize = 77;
      cellOffset = 74;
      // mainY is still 0 here, so bottomY is 74. setItems moves mainY but not bottomY.
      this.bottomY = (short)(this.mainY + cellOffset);
   }

   /**
    * Loads the mana bar image once, for the upgrade bars of tabs 3 and 4; releaseImages clears it
    * so the next call loads it again.
    */
   private static void loadImages() {
      if (manaImage == null) {
         manaImage = GameCanvas.loadImageQuiet("/game/manaPer1.png");
      }
   }

   /**
    * Runs only when buttonImages is loaded, and clears it, so the next loadShopImages loads
    * everything again. bagImage, starImage, manaOverlayImage and shopButtonImage are left loaded.
    */
   public static void releaseImages() {
      if (buttonImages == null) {
         return;
      }
      manaImage = null;
      buttonImages = null;
      highlightImage = null;
      unlockImage = null;
      popupImage = null;
      buttonFocusImages = null;
   }

   /**
    * Guarded by buttonImages, so it loads once per release. itemWidth comes from the first button
    * image and sets the width and left edge of every price-option row, for both drawing and hit
    * testing.
    */
   public static void loadShopImages() {
      if (buttonImages != null) {
         return;
      }
      buttonImages = new Image[2];
      for (int index = 0; index < 2; index++) {
         buttonImages[index] = GameCanvas.loadImageQuiet(new StringBuffer("/shop/button").append(index).append(".png").toString());
      }
      // highlightImage is loaded only when memory is not low, and every draw of it checks the same flag.
      if (!GameCanvas.lowMemory) {
         highlightImage = GameCanvas.loadImageQuiet("/shop/domsang0.png");
      }
      unlockImage = GameCanvas.loadImageQuiet("/shop/unclock.png");
      popupImage = GameCanvas.loadImageQuiet("/shop/vanhPopup0.png");
      buttonFocusImages = new Image[4];
      for (int index = 0; index < 4; index++) {
         buttonFocusImages[index] = GameCanvas.loadImageQuiet(new StringBuffer("/shop/vanhFocus").append(index).append(".png").toString());
      }
      bagImage = GameCanvas.loadImageSilent("/avatarMob/hanhtrang.png");
      getInstance().itemWidth = (short)ScaledGraphics.getImageWidth(buttonImages[0]);
      starImage = GameCanvas.loadImageSilent("/shop/star.png");
   }

   /**
    * Rebuilds the buttons for the selected entry of the current list, which is focusTab when
    * useFocusedTab is set and tab otherwise. Each branch builds a primary and/or secondary
    * MenuCommand; state 2 keeps a button out of the soft keys. Some branches also collect a
    * requirements text, where a leading '#' marks a value above what the player has. The buttons
    * go to DialogPanel with close last, and the requirements go to wrappedLines or the panel
    * description.
    */
   public final void refreshMenu() {
      // 76800 equals 320 times 240, so any screen of that area or smaller is compact, and so is
      // any screen under 320 pixels tall whatever its width.
      compact = GameCanvas.screenWidth * GameCanvas.screenHeight <= 76800;
      if (GameCanvas.screenHeight < 320) {
         compact = true;
      }
      if (this.tab == 3 || this.tab == 4 || this.tab == 5) {
         compact = false;
      }
      // From here on, current names the list the buttons are built for; tab is still checked on
      // its own in a few places, because the focus strip can be active while tab shows another
      // list.
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      barWidth = 38;
      if (current == 3) {
         barWidth = 25;
      }
      loadShopImages();
      // Makes sure the panel that will hold the buttons is the active overlay before it is filled.
      if (GameCanvas.overlayScreen == null) {
         GameCanvas.overlayScreen = DialogPanel.getInstance();
      }
      // Tab 2 keeps the title that openItems chose from the shop category.
      if (this.tab != 2) {
         titleText = Texts.menuTabs[current];
      }
      EntryList buttons = new EntryList();
      MenuCommand primary = null;
      MenuCommand secondary = null;
      ItemDef item = null;
      ShopEntry entry = null;
      // Both selections go back to 0 when they point outside their lists, for example after a list
      // shrank. An empty list also ends at 0, which the size checks below then skip.
      if (selectedIndices[this.tab] >= this.itemLists[this.tab].size() || selectedIndices[this.tab] < 0) {
         selectedIndices[this.tab] = 0;
      }
      if (selectedIndices[this.focusTab] >= this.itemLists[this.focusTab].size() || selectedIndices[this.focusTab] < 0) {
         selectedIndices[this.focusTab] = 0;
      }
      // entry is assigned inside the condition even when its itemId is negative (a placeholder
      // cell), and item then stays null. The branches below see that pairing.
      if (this.itemLists[current].size() > 0 && selectedIndices[current] >= 0 && selectedIndices[current] < this.itemLists[current].size()
            && (entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current])) != null && entry.itemId >= 0) {
         item = this.findItemData(entry);
      }
      if (item != null) {
         this.layoutItemLabels();
      }
      WorldScreen.removeDeadEffects();
      String requirements = null;
      if (current == 10) {
         if (entry != null) {
            // Positions above WorldScreen.unlockedSlots get command 1033; the rest get 1034.
            if (selectedIndices[current] >= WorldScreen.unlockedSlots + 1) {
               secondary = new MenuCommand(Texts.textLocked, this, 1033);
               buttons.addElement(secondary);
            } else {
               secondary = new MenuCommand(Texts.textTakeOut, this, 1034);
               buttons.addElement(secondary);
            }
         }
      } else if (current == 7) {
         if (entry != null) {
            String price = describePrice(entry);
            String label = new StringBuffer(String.valueOf(Texts.textPrice)).append("\n").append(price).toString();
            if (item != null && item.type == 3) {
               label = new StringBuffer(String.valueOf(Texts.gun)).append("\n").append(describePrice(entry)).toString();
               ShopEntry paired = this.findPairedItem(entry);
               // findPairedItem may return null when no entry matches; describePrice would then be
               // handed null.
               primary = new MenuCommand(new StringBuffer(String.valueOf(Texts.ammo)).append(Texts.textPlus).append("\n").append(99)
                     .append("\n").append(describePrice(paired)).toString(), this, 1030);
               buttons.addElement(primary);
            }
            secondary = new MenuCommand(label, this, 1025);
            buttons.addElement(secondary);
         }
      } else if (current == 6) {
         primary = new MenuCommand(Texts.textAction, this, 1007);
         if (item == null) {
            primary.state = 2;
         }
         buttons.addElement(primary);
      } else if (current == 2) {
         if (entry != null) {
            String price = describePrice(entry);
            String label = new StringBuffer(String.valueOf(Texts.textPrice)).append("\n").append(price).toString();
            // In mode 100, a count above 0 or equal to -2 offers textAction and a count of 0
            // offers extend. Other negative counts keep the price label.
            if (mode == 100) {
               if (entry.count <= 0 && entry.count != -2) {
                  if (entry.count == 0) {
                     label = Texts.extend;
                  }
               } else {
                  label = Texts.textAction;
               }
            }
            if (item != null && item.type == 3) {
               label = new StringBuffer(String.valueOf(Texts.gun)).append("\n").append(describePrice(entry)).toString();
               ShopEntry paired = this.findPairedItem(entry);
               primary = new MenuCommand(new StringBuffer(String.valueOf(Texts.ammo)).append("\n").append(99).append(Texts.textPlus)
                     .append("\n").append(describePrice(paired)).toString(), this, 1028);
               buttons.addElement(primary);
            }
            secondary = new MenuCommand(label, this, 1002);
            // && binds before ||, so the button is kept out of the soft keys when in mode 100 the
            // entry is the player's selected item, or whenever the itemId is negative.
            if (mode == 100 && entry.itemId == Hero.getPlayer().selectedId || entry.itemId < 0) {
               secondary.state = 2;
            }
            // -3 and -4 are the extra cells that setItems puts at the front of a list; their
            // button gets an empty label.
            if (entry.itemId == -3 || entry.itemId == -4) {
               secondary.label = "";
            }
            buttons.addElement(secondary);
         }
      } else if (current == 0) {
         ItemDef def = null;
         primary = new MenuCommand(Texts.textTakeOff, this, 1007);
         if (item != null) {
            primary.countdown = item.upgradeSeconds;
         }
         secondary = new MenuCommand(Texts.textSell, this, 1008);
         if (item != null) {
            def = WorldScreen.findItemById(item.id);
         }
         if (item == null || def == null || def.type == 2 || def.type == 1 || def.type == 3 || def.type == 4) {
            primary.state = 2;
         }
         // An expired item (negative daysLeft) with a suffix or stars swaps equip for extend (1029).
         // The new button does not carry the count set above.
         if (item != null && item.daysLeft < 0 && (item.suffix > 0 || item.stars > 0)) {
            primary = new MenuCommand(Texts.extend, this, 1029);
         }
         if (item == null || def == null) {
            secondary.state = 2;
         }
         buttons.addElement(primary);
         // A type 10 definition gets a use button (1026) in place of sell.
         if (def != null && def.type == 10) {
            buttons.addElement(new MenuCommand(Texts.textAction, this, 1026));
         } else {
            buttons.addElement(secondary);
         }
      } else if (current == 1) {
         if (this.tab == 10) {
            if (((ShopEntry)this.itemLists[1].elementAt(selectedIndices[1])).itemId > 0) {
               primary = new MenuCommand(Texts.putInStorage, this, 1036);
               buttons.addElement(primary);
            }
         } else if (this.tab != 0) {
            primary = new MenuCommand("", this, 1001);
            primary.state = 2;
            buttons.addElement(primary);
         } else if (selectedIndices[current] < WorldScreen.maxSlots + 1) {
            // A positive openSeconds on an item that has not expired (daysLeft of 0 or more) shows
            // an open countdown (1031) in place of equip.
            if (item != null && item.openSeconds > 0 && item.daysLeft >= 0) {
               primary = new MenuCommand("", this, 1031);
               primary.countdown = item.openSeconds;
            } else {
               ItemDef def = null;
               if (item != null) {
                  def = WorldScreen.findItemById(item.id);
               }
               if (def != null) {
                  Logger.log(new StringBuffer("aaaaaaaaa: ").append(def.rarity).toString());
               }
               // rarity 100 to 102 selects command 1037 instead of equipping.
               if (def != null && (def.rarity == 100 || def.rarity == 101 || def.rarity == 102)) {
                  primary = new MenuCommand(Texts.textAction, this, 1037);
               } else {
                  primary = new MenuCommand(Texts.textEquip, this, 1007);
               }
               if (item != null) {
                  primary.countdown = item.upgradeSeconds;
               }
               if (item != null && item.daysLeft < 0 && (item.suffix > 0 || item.stars > 0)) {
                  primary = new MenuCommand(Texts.extend, this, 1029);
               }
            }
            // Sell is added even when primary has become 1031 or 1029; both are left out of the
            // soft keys when no owned item was found.
            secondary = new MenuCommand(Texts.textSell, this, 1008);
            if (item == null) {
               primary.state = 2;
               secondary.state = 2;
            }
            buttons.addElement(primary);
            buttons.addElement(secondary);
         } else {
            primary = new MenuCommand(Texts.textLocked, this, 1023);
            buttons.addElement(primary);
         }
      } else if (current == 5) {
         if (item != null && item.rate != 0 && item.daysLeft != -1) {
            // Example: a rate of 1250 gives the label 12,50%. The two last digits always go after
            // the comma.
            String rate = new StringBuffer(String.valueOf(item.rate)).toString();
            // the rate is stored in hundredths of a percent
            String label = new StringBuffer(String.valueOf(Texts.textRate)).append("\n").append(rate.substring(0, rate.length() - 2))
                  .append(",").append(rate.substring(rate.length() - 2)).append("%").toString();
            primary = new MenuCommand(label, this, 1022);
            buttons.addElement(primary);
            requirements = new StringBuffer(String.valueOf(item.fee > Hero.getPlayer().gold ? "#" : "")).append(item.fee)
                  .append(Fonts.suffixGems).toString();
         }
         if (primary == null) {
            primary = new MenuCommand(Texts.textRate, this, 1017);
            primary.state = 2;
            buttons.addElement(primary);
         }
      } else if (current == 3) {
         loadImages();
         if (item != null && item.lookupKeys != null && item.lookupValues != null && item.daysLeft != -1) {
            animOffsets = new byte[item.keys.length];
            animDirections = new byte[item.keys.length];
            for (int index = 0; index < item.keys.length; index++) {
               animDirections[index] = 1;
            }
            for (int index = 0; index < item.lookupKeys.length; index++) {
               if (item.lookupResults[index] != item.lookupValues[index]) {
                  String label = new StringBuffer(String.valueOf(Texts.upgrade)).append("\n").append(Texts.up).append(" +")
                        .append(item.suffix + 1).toString();
                  int bonus;
                  // Lookup 12 is a bonus in hundredths, printed like the rate but with ,00
                  // dropped: 1500 prints 15%, 1525 prints 15,25%.
                  if ((bonus = item.lookupResult(12)) > 0) {
                     String bonusText = new StringBuffer(String.valueOf(bonus)).toString();
                     String fraction;
                     if ((fraction = new StringBuffer(",").append(bonusText.substring(bonusText.length() - 2)).toString()).equals(",00")) {
                        fraction = "";
                     }
                     label = new StringBuffer(String.valueOf(label)).append("\n").append(bonusText.substring(0, bonusText.length() - 2))
                           .append(fraction).append("%").toString();
                  }
                  primary = new MenuCommand(label, this, 1014);
                  requirements = "";
                  int level;
                  // Lookup 8 is the level after the upgrade, compared with levelLimit; the
                  // requirement lines are then built in order level, stat amount and gold fee.
                  if ((level = item.lookupResult(8)) != 0) {
                     requirements = new StringBuffer(String.valueOf(level > Hero.getPlayer().levelLimit ? "#" : "")).append(level)
                           .append(Fonts.suffixLevel).append("\n").toString();
                  }
                  // Only the first stat with a positive required amount is listed.
                  for (int stat = 0; stat < item.requiredAmounts.length; stat++) {
                     if (item.requiredAmounts[stat] > 0) {
                        requirements = new StringBuffer(String.valueOf(requirements))
                              .append(item.requiredAmounts[stat] > Hero.getPlayer().statLimits[stat] ? "#" : "").append(item.requiredAmounts[stat])
                              .append(Fonts.unitSuffix[stat]).append("\n").toString();
                        break;
                     }
                  }
                  if (item.fee != 0) {
                     requirements = new StringBuffer(String.valueOf(requirements)).append(item.fee > Hero.getPlayer().gold ? "#" : "")
                           .append(item.fee).append(Fonts.suffixGold).append("\n").toString();
                  }
                  break;
               }
            }
         }
         // With no upgrade available a disabled upgrade button (1017) still fills the slot, so the
         // panel is never left with only close.
         if (primary == null) {
            primary = new MenuCommand(Texts.upgrade, this, 1017);
            primary.state = 2;
         }
         buttons.addElement(primary);
      } else if (current == 4) {
         loadImages();
         int found = 0;
         // Clearing keys for an item without lookupKeys ensures the lookupKeys accesses below only
         // run when it exists. It also hides that item's stat bars and lets refreshDetail ask the
         // server for the detail again.
         if (item != null && item.lookupKeys == null) {
            item.keys = null;
         }
         if (item != null && item.keys != null) {
            animOffsets = new byte[item.lookupKeys.length];
            animDirections = new byte[item.lookupKeys.length];
            for (int index = 0; index < item.lookupKeys.length; index++) {
               animDirections[index] = 1;
            }
            for (int index = 0; index < item.lookupKeys.length; index++) {
               if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
                  found = 1;
                  break;
               }
            }
         }
         if (found != 0) {
            int level = item.lookupResult(8);
            requirements = "";
            // The level line is added only while no timed upgrade is running.
            if (level != 0 && item.upgradeSeconds <= 0) {
               requirements = new StringBuffer(String.valueOf(level > Hero.getPlayer().levelLimit ? "#" : "")).append(level)
                     .append(Fonts.suffixLevel).append("\n").toString();
            }
            for (int stat = 0; stat < item.requiredAmounts.length; stat++) {
               if (item.requiredAmounts[stat] > 0) {
                  requirements = new StringBuffer(String.valueOf(requirements))
                        .append(item.requiredAmounts[stat] > Hero.getPlayer().statLimits[stat] ? "#" : "").append(item.requiredAmounts[stat])
                        .append(Fonts.unitSuffix[stat]).append("\n").toString();
                  break;
               }
            }
            // A positive upgradeSeconds switches to enhance (1020), whose price is compared with
            // gems. Otherwise enchant (1014) compares with gold.
            if (item.upgradeSeconds > 0) {
               primary = new MenuCommand(Texts.fastUpgrade, this, 1020);
               // The countdown shown is upgradeSeconds plus 2, and onExpire holds a ClearSlotTask
               // for this entry.
               primary.countdown = item.upgradeSeconds + 2;
               primary.onExpire = new ClearSlotTask(this, entry);
               if (item.fee != 0) {
                  requirements = new StringBuffer(String.valueOf(requirements)).append(item.fee > Hero.getPlayer().gems ? "#" : "")
                        .append(item.fee).append(Fonts.suffixGems).append("\n").toString();
               }
            } else {
               primary = new MenuCommand(new StringBuffer(String.valueOf(Texts.improve)).append(" ").append(Texts.up).append("\n")
                     .append(item.enchantLabel).toString(), this, 1014);
               if (item.fee != 0) {
                  requirements = new StringBuffer(String.valueOf(requirements)).append(item.fee > Hero.getPlayer().gold ? "#" : "")
                        .append(item.fee).append(Fonts.suffixGold).append("\n").toString();
               }
               int duration;
               // Lookup 10, when positive, is a duration, added as the last requirement line
               // through GameCanvas.formatDuration.
               if ((duration = item.lookupResult(10)) > 0) {
                  requirements = new StringBuffer(String.valueOf(requirements)).append(GameCanvas.formatDuration(duration)).toString();
               }
            }
         } else {
            // Without a new stat to add, a disabled improve button (1017) takes its place.
            primary = new MenuCommand(Texts.improve, this, 1017);
            primary.state = 2;
         }
         buttons.addElement(primary);
      }

      // Soft keys are assigned anew each time. Right is always close. Left takes the secondary
      // when it is enabled and, when there is no secondary at all, an enabled primary; an existing
      // but disabled secondary leaves left empty. Center is any enabled primary.
      this.rightCommand = null;
      this.leftCommand = null;
      this.centerCommand = null;
      MenuCommand close = new MenuCommand(Texts.close, this, 1001);
      buttons.addElement(close);
      this.rightCommand = close;
      if (secondary != null) {
         if (secondary.state != 2) {
            this.leftCommand = secondary;
         }
      } else if (primary != null && primary.state != 2) {
         this.leftCommand = primary;
      }
      if (primary != null && primary.state != 2) {
         this.centerCommand = primary;
      }
      // Shop list 2 opens with the buyHere prompt. refreshDetail is called with 100, which updates
      // the description without calling refreshMenu again, so this call does not recurse.
      if (current == 2) {
         DialogPanel.getInstance().open(buttons, Texts.buyHere, false);
         this.refreshDetail(100);
      } else {
         DialogPanel.getInstance().open(buttons, "", false);
         if (requirements != null) {
            // Requirements are wrapped to the side area only in the two-strip, non-compact layout;
            // in every other case they become the panel description.
            if (!compact && mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
               this.wrappedLines = Fonts.bodyFont.wrap(requirements, GameCanvas.screenWidth - DialogPanel.panelX - 20);
            } else {
               DialogPanel.getInstance().setDescription(requirements);
            }
         }
      }
      // Lists 3 and 4 show many short lines, so the panel rows are set to the small font height
      // plus 2.
      if (current == 3 || current == 4) {
         DialogPanel.getInstance().lineHeight = (byte)(Fonts.smallFont.getHeight() + 2);
      }
      // Rebuilding always leaves command mode and the sub-menu, so a purchase in progress is
      // dropped when the menu is rebuilt.
      this.updateItemState();
      this.inCommandMode = false;
      this.inSubMenu = false;
   }

   /**
    * Compact layout only. It counts the stat rows the selected item will show (named keys other
    * than 8 and 12, plus stats new in list 4) and sets up DialogPanel for one bar row when there
    * are 1 to 3 stats and two rows for more. Example: 5 stats give 2 rows. With no stats
    * DialogPanel keeps its previous settings.
    */
   private void updateItemState() {
      if (!compact) {
         return;
      }
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      if (this.itemLists[current].size() == 0) {
         return;
      }
      // Loaded once and never released here; paintStatBars clips it to draw each bar's fill.
      if (manaOverlayImage == null) {
         manaOverlayImage = GameCanvas.loadImage("/game/manaPer1zm.png");
      }
      if (selectedIndices[current] < 0 || selectedIndices[current] >= this.itemLists[current].size()) {
         selectedIndices[current] = 0;
      }
      ItemDef item = this.findItemData((ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]));
      int statCount = 0;
      if (item != null && item.keys != null) {
         for (int index = 0; index < item.keys.length; index++) {
            if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")) {
               statCount++;
            }
         }
      }
      if (current == 4 && this.animOffsets != null && item.lookupKeys != null) {
         for (int index = 0; index < item.lookupKeys.length; index++) {
            if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
               statCount++;
            }
         }
      }
      int rows = 0;
      if (statCount > 0 && statCount <= 3) {
         rows = 1;
      } else if (statCount > 3) {
         rows = 2;
      }
      DialogPanel menu = DialogPanel.getInstance();
      if (rows > 0) {
         menu.showStats = true;
         DialogPanel.barOffset = new int[rows];
         DialogPanel.barTargets = new int[rows];
         DialogPanel.barVelocity = new int[rows];
         DialogPanel.barMomentum = new int[rows];
         DialogPanel.pulseCounter = 0;
         DialogPanel.visibleCount = rows;
         DialogPanel.cycleCount = 0;
      }
   }

   /**
    * Pairs an item with a type 5 entry in pendingItems of equal rarity, skipping id -1 and 40.
    * Returns null when none match. pendingItems must be set.
    */
   private ShopEntry findPairedItem(ShopEntry entry) {
      // Only the rarity of the source item is used, to match a type 5 entry among the raw
      // pendingItems, which the shown list leaves out.
      ItemDef item = WorldScreen.findItemById((short)entry.itemId);
      for (int index = 0; index < this.pendingItems.size(); index++) {
         ShopEntry candidate;
         ItemDef def;
         if ((def = WorldScreen.findItemById((short)(candidate = (ShopEntry)this.pendingItems.elementAt(index)).itemId)).id != -1
               && def.type == 5 && def.rarity == item.rarity && def.id != 40) {
            return candidate;
         }
      }
      return null;
   }

   /**
    * Returns the text for the first positive gold price, compared with gold
    * (Hero.gemBalance on touch). Without one, it uses the first positive alternate price,
    * compared with gems. Returns "" when the arrays are missing or hold no positive
    * value. The '#' goes in front of the whole text.
    */
   private static String describePrice(ShopEntry entry) {
      String text = "";
      int found = 0;
      // Both arrays must exist and prices must be non-empty; otherwise the empty text comes back
      // even when altPrices holds values.
      if (entry.prices != null && entry.altPrices != null && entry.prices.length > 0) {
         int money = Hero.getPlayer().gold;
         if (Platform.current == Platform.PLATFORM_TOUCH) {
            money = Hero.gemBalance;
         }
         int index = 0;
         while (index < entry.prices.length) {
            if (entry.prices[index] <= 0) {
               index++;
               continue;
            }
            int price = entry.prices[index];
            text = new StringBuffer(String.valueOf(text)).append(price)
                  .append(Platform.current == Platform.PLATFORM_TOUCH ? Fonts.suffixTickets : Fonts.suffixGold).toString();
            if (entry.prices[index] > money) {
               text = new StringBuffer("#").append(text).toString();
            }
            found++;
            break;
         }
         if (found == 0) {
            for (int alt = 0; alt < entry.altPrices.length; alt++) {
               if (entry.altPrices[alt] > 0) {
                  text = new StringBuffer(String.valueOf(text)).append(entry.altPrices[alt]).append(Fonts.suffixGems).toString();
                  if (entry.altPrices[alt] > Hero.getPlayer().gems) {
                     text = new StringBuffer("#").append(text).toString();
                  }
                  return text;
               }
            }
            return text;
         }
         return text;
      }
      return text;
   }

   /**
    * Installs a list either as tab or, for newTab 1, as the focus list without changing tab. It
    * positions the strips, adds the -3 or -4 front cell, fills each entry's frame and label from
    * its owned item, resets the scroll and rebuilds the menu. The strip centring uses the size
    * before the front cell is added.
    */
   public final void setItems(EntryList items, byte newTab) {
      if (newTab == 1) {
         // Centres the cells, then moves half a cell left. Example: width 240 and 2 cells of 77
         // give (240 - 154) / 2 - 38 = 5. A list wider than the screen gives a negative value,
         // which is clamped to 0 below.
         this.focusX = (short)((GameCanvas.screenWidth - items.size() * cellSize) / 2 - cellSize / 2);
      } else {
         this.mainX = (short)((GameCanvas.screenWidth - items.size() * cellSize) / 2 - cellSize / 2);
      }
      if (this.mainX < 0) {
         this.mainX = 0;
      }
      if (this.focusX < 0) {
         this.focusX = 0;
      }
      // Screens under 300 pixels tall at scale 1 pull the strip up by 12 pixels into the header.
      if (GameCanvas.screenHeight < 300 && ScaledGraphics.scale == 1) {
         sideIndex = 0;
         this.mainY = (short)(Layer.headerHeight - 12);
      } else {
         this.mainY = (short)Layer.headerHeight;
      }
      this.mainY += 2;
      if (newTab != 1) {
         this.tab = newTab;
      }
      // focusY starts one cell below mainY; the swap below then reverses them in the two-strip
      // layout.
      this.focusY = (short)(this.mainY + cellSize);
      // In the two-strip layout the main strip sits below the focus strip, so mainY and focusY are
      // swapped and mainY becomes the lower row. The same condition picks the layout in paint,
      // update and layoutItemLabels.
      if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
         short swap = this.mainY;
         this.mainY = this.focusY;
         this.focusY = swap;
      }
      this.itemLists[newTab] = items;
      // Outside mode 100, lists above 1 get a -3 cell at the front, drawn as the current target.
      // Lists 0 and 1 get a -4 cell at the front unless they already start with one, which stops a
      // refilled list from gaining a second; an empty list gets it as its only cell. Each added -4
      // cell sets the player's pendingFlag to 1.
      if (mode != 100) {
         if (newTab > 1) {
            ShopEntry targetCell;
            (targetCell = new ShopEntry()).itemId = -3;
            this.itemLists[newTab].insertElementAt(targetCell, 0);
         } else if (this.itemLists[newTab].size() > 0) {
            ShopEntry first;
            if ((first = (ShopEntry)this.itemLists[newTab].elementAt(0)).itemId != -4) {
               ShopEntry bag;
               (bag = new ShopEntry()).itemId = -4;
               Hero.getPlayer().pendingFlag = 1;
               this.itemLists[newTab].insertElementAt(bag, 0);
            }
         } else {
            ShopEntry bag;
            (bag = new ShopEntry()).itemId = -4;
            Hero.getPlayer().pendingFlag = 1;
            this.itemLists[newTab].addElement(bag);
         }
      }
      this.useFocusedTab = false;
      // Runs over the full list, including the cell just added, whose negative itemId goes through
      // the lookups like any other.
      for (int index = 0; index < this.itemLists[newTab].size(); index++) {
         ShopEntry entry = (ShopEntry)this.itemLists[newTab].elementAt(index);
         ItemDef owned = null;
         if (entry != null && entry.itemId != -1) {
            ItemDef def = WorldScreen.findItemById((short)entry.itemId);
            if (newTab != 2 && newTab != 7 && newTab != 10) {
               owned = WorldScreen.findItemAt(entry.slot, entry.category);
            }
            // focusFrame picks a frame from buttonFocusImages (1 to 3) by definition type. -1
            // means no frame, and is used beyond maxSlots or when the slot holds no owned item.
            // Index 0 is kept for the selection frame.
            if (def != null && def.type != 3) {
               if (def.type != 2 && def.type != 4 && def.type != 1) {
                  entry.focusFrame = 3;
               } else {
                  entry.focusFrame = 2;
               }
            } else {
               entry.focusFrame = 1;
            }
            if (index >= WorldScreen.maxSlots || owned == null) {
               entry.focusFrame = -1;
            }
            // Later assignments win: a positive daysLeft replaces the +suffix label, a negative
            // one gives the expired text, and a definition at the default tier always ends with
            // the owner label.
            if (owned != null) {
               if (owned.suffix > 0 && owned.daysLeft != -1 && entry.count != 0) {
                  entry.label = new StringBuffer("+").append(owned.suffix).toString();
               }
               if (owned.daysLeft > 0) {
                  String prefix = new StringBuffer(String.valueOf(Texts.expireShort)).append(" ").toString();
                  if (def.type == 10) {
                     prefix = new StringBuffer(String.valueOf(Texts.textExpires)).append(" ").toString();
                  }
                  entry.label = new StringBuffer(String.valueOf(prefix)).append(owned.daysLeft).append(" ").append(Texts.day).toString();
               } else if (owned.daysLeft < 0) {
                  entry.label = Texts.expired;
               } else if (newTab == 3 && owned.suffix > 0) {
                  entry.label = new StringBuffer("+").append(owned.suffix).toString();
               }
               if (def.tier == ItemDef.defaultTier) {
                  entry.label = new StringBuffer(String.valueOf(Texts.textOwnerLabel)).append(": ").append(owned.ownerName).toString();
               }
            }
         }
      }
      // resetScroll zeroes both strips first, so the clampScroll below sets the target from a
      // clean start.
      this.resetScroll();
      GameCanvas.clearKeyFlags();
      // The focus list rebuilds the menu only while this screen is the active dialog screen; any
      // other list always rebuilds it.
      if (newTab != 1 || GameCanvas.dialogScreen == this) {
         this.refreshMenu();
      }
      if (newTab != 1) {
         this.clampScroll();
         if (GameCanvas.dialogScreen != this) {
            this.refreshDetail(0);
         }
      }
      // Copies the clamped target into the drawn position, so the strip shows the selection at
      // once instead of easing in from 0.
      mainScrollShown = mainScroll;
   }

   /**
    * Computes both strips' scroll limits from their lists and rewinds both strips to 0. Example: 6
    * cells of 77 on a 240-wide screen give 462 - 240 = 222. A null main list returns early and
    * leaves the focus strip's values as they were.
    */
   private void resetScroll() {
      if (this.itemLists[this.tab] == null) {
         return;
      }
      mainScrollMax = this.itemLists[this.tab].size() * cellSize - GameCanvas.screenWidth;
      // Example: list 0 with 6 cells and slotSplit 2 gives 462 + 19 - 240 = 241, 19 being the
      // quarter cell of 77.
      if (this.tab == 0) {
         // the first slots are separated from the rest by a quarter cell
         mainScrollMax = this.itemLists[this.tab].size() * cellSize + (this.itemLists[this.tab].size() > slotSplit + 1 ? cellSize / 4 : 0)
               - GameCanvas.screenWidth;
      }
      if (mainScrollMax < 0) {
         mainScrollMax = 0;
      }
      mainScroll = 0;
      mainScrollShown = 0;
      focusScrollMax = this.itemLists[this.focusTab].size() * cellSize - GameCanvas.screenWidth;
      if (this.focusTab == 0) {
         focusScrollMax = this.itemLists[this.focusTab].size() * cellSize + (this.itemLists[this.focusTab].size() > slotSplit + 1 ? cellSize / 4 : 0)
               - GameCanvas.screenWidth;
      }
      if (focusScrollMax < 0) {
         focusScrollMax = 0;
      }
      focusScroll = 0;
      focusScrollShown = 0;
   }

   /**
    * Advances the per-frame animation in order: spin angle, title arrow bounce and nudge, stat
    * offsets in tabs 3 and 4, particles, tap timer, then fling and easing for each strip. The two
    * strip blocks run the same steps on their own fields, so a change to one leaves the strips
    * behaving differently unless the other gets it too.
    */
   public final void tick() {
      // spinAngle is the rotation angle of the selected cell's image. moveCursor resets it, so the
      // spin restarts on each move.
      spinAngle = Geometry.normalizeAngle(spinAngle + 5);
      GameScene.tickTimers();
      // bounceOffset swings from 0 to 3 and back, one step every fourth frameTicks value. It shifts
      // the title arrows.
      if (GameCanvas.frameTicks % 4 == 1) {
         this.bounceOffset += this.bounceStep;
         if (this.bounceOffset == 3 || this.bounceOffset == 0) {
            this.bounceStep = (byte)(-1 * this.bounceStep);
         }
      }
      if (arrowNudge < 0) {
         arrowNudge++;
      }
      if (arrowNudge > 0) {
         arrowNudge--;
      }
      // Offsets move on every second frame and reverse at 0 and 2, so each stat text bounces over
      // three pixel positions.
      if ((this.tab == 3 || this.tab == 4) && this.animOffsets != null && GameCanvas.frameTicks % 2 == 0) {
         for (int index = 0; index < this.animOffsets.length; index++) {
            this.animOffsets[index] += this.animDirections[index];
            if (this.animOffsets[index] == 0 || this.animOffsets[index] == 2) {
               this.animDirections[index] = (byte)(-this.animDirections[index]);
            }
         }
      }
      if (this.effects.size() > 0) {
         // Walks backwards so that removing a finished particle does not skip the one after it.
         for (int index = this.effects.size() - 1; index >= 0; index--) {
            Particle particle;
            (particle = (Particle)this.effects.elementAt(index)).update();
            if (particle.offscreen) {
               this.effects.removeElement(particle);
            }
         }
      }
      // Counts down the tap window set in update; cursor clears when it runs out.
      if (this.tapTimer > 0) {
         this.tapTimer--;
         if (this.tapTimer == 0) {
            this.cursor = 0;
         }
      }
      // Past either end a fling is capped at 500, loses a fifth each frame and stops once its size
      // is under 110. Inside the range, each frame moves the scroll by a fifteenth and then takes
      // off a twentieth plus one. Example: 300 moves 20 pixels and drops to 284.
      if (this.flingVelocity != 0) {
         if (mainScrollShown < 0 || mainScrollShown > mainScrollMax) {
            if (this.flingVelocity > 500) {
               this.flingVelocity = 500;
            } else if (this.flingVelocity < -500) {
               this.flingVelocity = -500;
            }
            this.flingVelocity -= this.flingVelocity / 5;
            if (Geometry.abs(this.flingVelocity / 10) <= 10) {
               this.flingVelocity = 0;
            }
         }
         // Target and drawn position move together, so the easing step below has nothing to do
         // while a fling runs.
         mainScroll = mainScrollShown += this.flingVelocity / 15;
         if (this.flingVelocity != 0) {
            this.flingVelocity -= this.flingVelocity / 20 + 1;
         }
      } else if (mainScrollShown < 0) {
         mainScroll = 0;
      } else if (mainScrollShown > mainScrollMax) {
         mainScroll = mainScrollMax;
      }
      // Eases the drawn position mainScrollShown toward mainScroll by a quarter of the gap each frame.
      // The low four bits that the shift drops are kept in mainScrollFraction as a fraction. Example: a
      // gap of 40 gives 160, a step of 10 and a remainder of 0. A gap of 30 gives 120, a step of 7
      // and a carried 8.
      if (mainScrollShown != mainScroll) {
         mainScrollStep = mainScroll - mainScrollShown << 2;
         mainScrollFraction += mainScrollStep;
         mainScrollShown += mainScrollFraction >> 4;
         mainScrollFraction &= 0xf;
      }
      if (this.flingVelocityX != 0) {
         if (focusScrollShown < 0 || focusScrollShown > focusScrollMax) {
            if (this.flingVelocityX > 500) {
               this.flingVelocityX = 500;
            } else if (this.flingVelocityX < -500) {
               this.flingVelocityX = -500;
            }
            this.flingVelocityX -= this.flingVelocityX / 5;
            if (Geometry.abs(this.flingVelocityX / 10) <= 10) {
               this.flingVelocityX = 0;
            }
         }
         focusScroll = focusScrollShown += this.flingVelocityX / 15;
         if (this.flingVelocityX != 0) {
            this.flingVelocityX -= this.flingVelocityX / 20 + 1;
         }
      } else if (focusScrollShown < 0) {
         focusScroll = 0;
      } else if (focusScrollShown > focusScrollMax) {
         focusScroll = focusScrollMax;
      }
      // Same easing for the focus strip: focusScroll is the goal and focusScrollShown is the
      // position that paintFocusItems draws.
      if (focusScrollShown != focusScroll) {
         focusScrollStep = focusScroll - focusScrollShown << 2;
         focusScrollFraction += focusScrollStep;
         focusScrollShown += focusScrollFraction >> 4;
         focusScrollFraction &= 0xf;
      }
   }

   /**
    * Moves the selection of a list by step and wraps at both ends: -1 from the first cell goes to
    * the last, +1 from the last goes to the first. A step of 0 only refreshes, as when the
    * selection changes strips. scrolled makes update recentre the strip, and refreshDetail
    * rebuilds the menu because step is never 100 here.
    */
   private void moveCursor(int step, int list) {
      spinAngle = 0;
      selectedIndices[list] += step;
      if (selectedIndices[list] < 0) {
         selectedIndices[list] = this.itemLists[list].size() - 1;
      } else if (selectedIndices[list] >= this.itemLists[list].size()) {
         selectedIndices[list] = 0;
      }
      this.cursor = 0;
      this.scrolled = true;
      this.refreshDetail(step);
   }

   /**
    * Requests the selected item's detail once if it has none, puts the definition's description
    * into wrappedLines or the panel except in tabs 3 to 5, and then rebuilds the menu unless step
    * is 100. The -3 and -4 cells fail the itemId test and only rebuild the menu. compact here
    * still holds the value from the previous refreshMenu.
    */
   private void refreshDetail(int step) {
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      if (this.itemLists[current].size() > 0 && selectedIndices[current] >= 0 && selectedIndices[current] < this.itemLists[current].size()) {
         ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
         ItemDef item = this.findItemData(entry);
         if (entry.itemId >= 0 && item != null) {
            // Item details are requested only once. detailRequested marks the request as in flight until
            // updateItemData stores the keys and clears it.
            if (item.keys == null && !item.detailRequested) {
               item.detailRequested = true;
               PacketSender.getInstance().sendItemDetail(current, entry.category, entry.slot);
            }
            ItemDef def = WorldScreen.findItemById((short)entry.itemId);
            if (this.tab != 4 && this.tab != 3 && this.tab != 5) {
               if (compact) {
                  this.wrappedLines = Fonts.bodyFont.wrap(def.description, GameCanvas.screenWidth - DialogPanel.panelX - 20);
               } else {
                  DialogPanel.getInstance().setDescription(def.description);
               }
            }
         }
      }
      if (step != 100) {
         this.refreshMenu();
      }
   }

   /**
    * Handles one frame of input in a fixed order: soft keys, then key navigation or touches on
    * option rows, then the title arrows, then strip presses and drags, and finally recentring
    * after a key move. Each key or pointer flag it handles is cleared so later steps in the same
    * frame do not act on it again.
    */
   public final void update() {
      // Keys 12, 5 and 13 fire the center, left and right commands. The else chain lets only one
      // of them fire per frame.
      if (GameCanvas.keyPressedNow[12]) {
         GameCanvas.keyPressedNow[12] = false;
         if (this.centerCommand != null) {
            this.centerCommand.activate();
         }
      } else if (GameCanvas.keyPressedNow[5]) {
         GameCanvas.keyPressedNow[5] = false;
         if (this.leftCommand != null) {
            this.leftCommand.activate();
         }
      } else if (GameCanvas.keyPressedNow[13]) {
         GameCanvas.keyPressedNow[13] = false;
         if (this.rightCommand != null) {
            this.rightCommand.activate();
         }
      }
      // The counter wraps to 0 if the long overflows, so frame differences in the drag code stay
      // non-negative.
      this.frameCounter += 1L;
      if (this.frameCounter < 0L) {
         this.frameCounter = 0L;
      }
      // Cleared at the start of each frame; only key moves set it, so the recentring at the end
      // happens only after them.
      this.scrolled = false;
      // Outside command mode keys 4 and 6 move the strip selection; in command mode keys 2 and 8
      // move the option cursor.
      if (!this.inCommandMode) {
         if (GameCanvas.keyPressedNow[4]) {
            GameCanvas.keyPressedNow[4] = false;
            this.moveCursor(-1, this.useFocusedTab ? this.focusTab : this.tab);
            this.scrolled = true;
         } else if (GameCanvas.keyPressedNow[6]) {
            GameCanvas.keyPressedNow[6] = false;
            this.moveCursor(1, this.useFocusedTab ? this.focusTab : this.tab);
            this.scrolled = true;
         }
         // In the two-strip layout keys 2 and 8 move the selection to the other strip; in
         // single-strip layouts on touch they change the filter or list through changeTab.
         if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
            if (GameCanvas.keyPressedNow[2] || GameCanvas.keyPressedNow[8]) {
               GameCanvas.keyPressedNow[2] = false;
               GameCanvas.keyPressedNow[8] = false;
               this.useFocusedTab = !this.useFocusedTab;
               this.moveCursor(0, this.useFocusedTab ? this.focusTab : this.tab);
            }
         } else if (Platform.current == Platform.PLATFORM_TOUCH) {
            if (GameCanvas.keyPressedNow[2]) {
               GameCanvas.keyPressedNow[2] = false;
               this.changeTab(-1);
            } else if (GameCanvas.keyPressedNow[8]) {
               GameCanvas.keyPressedNow[8] = false;
               this.changeTab(1);
            }
         }
      } else {
         if (GameCanvas.keyPressedNow[2]) {
            GameCanvas.keyPressedNow[2] = false;
            // cursor wraps using the option count. The second countSelectable call stores
            // itemCursor and subCursor for the new cursor; its count is not needed.
            this.cursor--;
            if (this.cursor < 0) {
               this.cursor = this.countSelectable() - 1;
            }
            this.countSelectable();
         } else if (GameCanvas.keyPressedNow[8]) {
            GameCanvas.keyPressedNow[8] = false;
            this.cursor++;
            if (this.cursor >= this.countSelectable()) {
               this.cursor = 0;
            }
            this.countSelectable();
         }
         // A touch on an option row selects it. The rows follow the same order as paint: positive
         // gold prices, then positive alternate prices, each only when its discount is not
         // negative, each rowHeight tall from 50 pixels below the strip top. Example: with
         // rowHeight 30, row 2 covers rowsTop + 110 to + 140.
         if (GameCanvas.pointerActive[0]) {
            int row = 0;
            byte current = this.useFocusedTab ? this.focusTab : this.tab;
            ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
            int[] prices;
            int[] altPrices;
            byte[] discounts;
            if (this.tab != 1 && this.tab != 0) {
               ItemDef item = this.findItemData(entry);
               prices = entry.prices;
               altPrices = entry.altPrices;
               discounts = entry.discounts;
               if (item.type == 3 && this.inSubMenu) {
                  ShopEntry paired;
                  prices = (paired = this.findPairedItem(entry)).prices;
                  altPrices = paired.altPrices;
                  discounts = paired.discounts;
               }
            } else {
               ItemDef def;
               prices = (def = WorldScreen.findItemById((short)entry.itemId)).prices;
               altPrices = def.altPrices;
               discounts = def.rentalDays;
            }
            // paint puts the option rows below focusY, or below mainY in mode 100, so the hit test
            // starts from the same top.
            short rowsTop = this.focusY;
            if (mode == 100) {
               rowsTop = this.mainY;
            }
            if (prices.length > 0) {
               for (int index = 0; index < prices.length; index++) {
                  if (prices[index] > 0 && discounts[index] >= 0) {
                     if (GameCanvas.isPointerOver((GameCanvas.screenWidth - this.itemWidth) / 2, rowsTop + 50 + row * this.rowHeight, this.itemWidth, this.rowHeight)) {
                        GameCanvas.pointerActive[0] = false;
                        this.cursor = row;
                        this.itemCursor = index;
                        this.subCursor = 0;
                        this.dragging = true;
                     }
                     row++;
                  }
               }
            }
            if (altPrices.length > 0) {
               for (int index = 0; index < altPrices.length; index++) {
                  if (altPrices[index] > 0 && discounts[index] >= 0) {
                     if (GameCanvas.isPointerOver((GameCanvas.screenWidth - this.itemWidth) / 2, rowsTop + 50 + row * this.rowHeight, this.itemWidth, this.rowHeight)) {
                        GameCanvas.pointerActive[0] = false;
                        this.cursor = row;
                        this.itemCursor = index;
                        this.subCursor = 1;
                        this.dragging = true;
                     }
                     row++;
                  }
               }
            }
         }
         // Consumes the release that ends an option-row touch, so the arrow and strip code below
         // do not see it.
         if (this.dragging && GameCanvas.pointerReleasedNow[0]) {
            GameCanvas.pointerDownNow[0] = false;
            GameCanvas.pointerReleasedNow[0] = false;
            this.dragging = false;
         }
      }

      if (!this.inCommandMode && GameCanvas.pointerActive[0]) {
         byte current = this.useFocusedTab ? this.focusTab : this.tab;
         if (this.itemLists[current].size() > 0) {
            ItemDef item = this.findItemData((ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]));
            if (this.inCommandMode && item.prices.length > 0
                  && GameCanvas.isPointerOver(120, this.bottomY + lineHeight + 10 - lineHeight / 2, GameCanvas.screenWidth - 120, lineHeight * item.prices.length)) {
               GameCanvas.pointerActive[0] = false;
            }
         }
         // Touch targets on each side of the title, sized from half the width of the first
         // category name. A press records which arrow was hit (pressedArrow 0 for left, 1 for right)
         // and nudges that arrow.
         if (Platform.current == Platform.PLATFORM_TOUCH) {
            // Example: a first category name 60 pixels wide gives half 30; the left target covers
            // x -10 to 55 and the right 55 to 120, meeting at half + 25, the title's centre.
            byte half = (byte)(Fonts.titleFont.stringWidth(Texts.menuTabs[0]) / 2);
            if (GameCanvas.isPointerOver(half + 25 - half / 2 - 50, 0, half / 2 + 50, Layer.headerHeight)) {
               pressedArrow = 0;
               arrowNudge = -5;
               GameCanvas.pointerActive[0] = false;
               this.pressActive = true;
            } else if (GameCanvas.isPointerOver(half + 25, 0, half / 2 + 50, Layer.headerHeight)) {
               pressedArrow = 1;
               arrowNudge = 5;
               GameCanvas.pointerActive[0] = false;
               this.pressActive = true;
            }
         }
      }
      // A release calls changeTab only while pressedArrow still names the arrow under the pointer;
      // sliding off while held cancels it.
      if (this.pressActive) {
         if (GameCanvas.pointerDownNow[0]) {
            byte half = (byte)(Fonts.titleFont.stringWidth(Texts.menuTabs[0]) / 2);
            if (pressedArrow == 0 && !GameCanvas.isPointerOver(half + 25 - half / 2 - 50, 0, half / 2 + 50, Layer.headerHeight)) {
               pressedArrow = -1;
            }
            if (pressedArrow == 1 && !GameCanvas.isPointerOver(half + 25, 0, half / 2 + 50, Layer.headerHeight)) {
               pressedArrow = -1;
            }
         }
         if (GameCanvas.pointerReleasedNow[0]) {
            GameCanvas.pointerReleasedNow[0] = false;
            GameCanvas.pointerDownNow[0] = false;
            this.pressActive = false;
            if (pressedArrow == 0 || pressedArrow == 1) {
               int direction = pressedArrow == 0 ? -1 : 1;
               pressedArrow = -1;
               this.changeTab(direction);
            }
         }
      }

      // Set when a touch moves the selection to the other strip. It makes the drag code below
      // refresh the detail even when the touched index equals the stored one.
      boolean switched = false;
      if (!this.inCommandMode && GameCanvas.pointerActive[0]) {
         // A press in the main strip's row starts a main drag, one in the focus strip's row a
         // focus drag. Each records the start scroll, pointer samples and frame, stops any fling
         // and moves useFocusedTab to that strip.
         if (GameCanvas.isPointerInRect(this.mainX, this.mainY, GameCanvas.screenWidth, cellSize)) {
            this.dragStartX = GameCanvas.dragStartX[0];
            GameCanvas.pointerActive[0] = false;
            this.dragStartFrame = this.frameCounter;
            this.dragStartScroll = mainScrollShown;
            this.draggingLeft = true;
            this.flingVelocity = 0;
            this.prevPointerX = this.lastPointerX = GameCanvas.pointerX[0];
            this.prevSampleFrame = this.sampleFrame = this.frameCounter;
            if (this.useFocusedTab) {
               switched = true;
            }
            this.useFocusedTab = false;
         } else if (GameCanvas.isPointerInRect(this.focusX, this.focusY, GameCanvas.screenWidth, cellSize)) {
            this.lastDragX = GameCanvas.dragStartX[0];
            GameCanvas.pointerActive[0] = false;
            this.rightDragStartFrame = this.frameCounter;
            this.dragStartScrollX = focusScrollShown;
            this.draggingRight = true;
            this.flingVelocityX = 0;
            this.prevPointerXR = this.lastPointerXR = GameCanvas.pointerX[0];
            this.rightPrevSampleFrame = this.rightSampleFrame = this.frameCounter;
            if (!this.useFocusedTab) {
               switched = true;
            }
            this.useFocusedTab = true;
         }
      }
      if (this.draggingLeft) {
         long held = this.frameCounter - this.dragStartFrame;
         // Pointer movement since the previous frame; dragStartX is then moved to the current x,
         // so each frame adds only the new movement.
         int delta = this.dragStartX - GameCanvas.pointerX[0];
         this.dragStartX = GameCanvas.pointerX[0];
         if (GameCanvas.pointerDownNow[0]) {
            // Samples are taken every second frame, so the older sample used on release is two to
            // four frames back.
            if (this.frameCounter % 2L == 0L) {
               this.prevPointerX = this.lastPointerX;
               this.prevSampleFrame = this.sampleFrame;
               this.lastPointerX = GameCanvas.pointerX[0];
               this.sampleFrame = this.frameCounter;
            }
            this.flingVelocity = 0;
            // Inside the range the strip follows the pointer one-for-one from the last frame. At
            // or beyond an end it moves by only half of GameCanvas.pointerDeltaX() from
            // dragStartScroll, and tick() pulls it back after release.
            if (mainScroll > 0 && mainScroll < mainScrollMax) {
               mainScroll = this.dragStartScroll + delta;
               this.dragStartScroll = mainScroll;
            } else {
               mainScroll = this.dragStartScroll + GameCanvas.pointerDeltaX() / 2;
            }
            mainScrollShown = mainScroll;
            // Only a press younger than 20 frames picks a cell, so a longer drag scrolls without
            // changing the selection. The cell is the content x (scroll plus pointer minus mainX)
            // divided by cellSize.
            if (held < 20L) {
               int index;
               // Example with cellSize 77 and slotSplit 2 in list 0: content x 250 first gives 3,
               // which is above 2, and becomes 2 + (250 - 154 - 19) / 77 = 3; content x 240 gives
               // 2 + 67 / 77 = 2, so the gap still selects cell 2.
               if ((index = (mainScroll + GameCanvas.pointerX[0] - this.mainX) / cellSize) > slotSplit && this.tab == 0) {
                  index = slotSplit + (mainScroll + GameCanvas.pointerX[0] - this.mainX - slotSplit * cellSize - cellSize / 4) / cellSize;
               }
               // A press beyond either end selects the nearest cell.
               if (index < 0) {
                  index = 0;
               } else if (index >= this.itemLists[this.tab].size()) {
                  index = this.itemLists[this.tab].size() - 1;
               }
               if (index != selectedIndices[this.tab] || switched) {
                  selectedIndices[this.tab] = index;
                  this.refreshDetail(0);
               }
            }
         }
         // Fling speed is distance / frames * 10, with the integer division done first. Example:
         // 60 pixels over 4 frames give 150, which tick turns into 10 pixels in the first frame.
         // Only a move over 20 pixels within 20 frames, with the strip inside its range, starts a
         // fling.
         if (GameCanvas.pointerReleasedNow[0]) {
            this.draggingLeft = false;
            int distance = this.prevPointerX - GameCanvas.pointerX[0];
            int frames = (int)(this.frameCounter - this.prevSampleFrame);
            if (Geometry.abs(distance) > 20 && frames < 20 && mainScroll > 0 && mainScroll < mainScrollMax) {
               this.flingVelocity = distance / frames * 10;
            }
            this.sampleFrame = -1L;
            this.prevSampleFrame = -1L;
            // A release that moved under 10 pixels counts as a tap. A press of at most 4 frames
            // starts tapTimer, which clears cursor 5 frames later in tick(); a longer press
            // clears cursor at once.
            if (Geometry.abs(GameCanvas.pointerDeltaX()) < 10) {
               if (held <= 4L) {
                  this.tapTimer = 5;
               } else {
                  this.cursor = 0;
               }
            }
            this.draggingLeft = false;
            GameCanvas.pointerDownNow[0] = false;
            GameCanvas.pointerReleasedNow[0] = false;
         }
      }
      // Mirrors the main-strip drag for the focus strip. Its release does not start tapTimer; only
      // a press held longer than 4 frames with little movement clears cursor.
      if (this.draggingRight) {
         long held = this.frameCounter - this.rightDragStartFrame;
         int delta = this.lastDragX - GameCanvas.pointerX[0];
         this.lastDragX = GameCanvas.pointerX[0];
         if (GameCanvas.pointerDownNow[0]) {
            if (this.frameCounter % 2L == 0L) {
               this.prevPointerXR = this.lastPointerXR;
               this.rightPrevSampleFrame = this.rightSampleFrame;
               this.lastPointerXR = GameCanvas.pointerX[0];
               this.rightSampleFrame = this.frameCounter;
            }
            this.flingVelocityX = 0;
            if (focusScroll > 0 && focusScroll < focusScrollMax) {
               focusScroll = this.dragStartScrollX + delta;
               this.dragStartScrollX = focusScroll;
            } else {
               focusScroll = this.dragStartScrollX + GameCanvas.pointerDeltaX() / 2;
            }
            focusScrollShown = focusScroll;
            if (held < 20L) {
               int index;
               if ((index = (focusScroll + GameCanvas.pointerX[0] - this.focusX) / cellSize) > slotSplit && this.focusTab == 0) {
                  index = slotSplit + (focusScroll + GameCanvas.pointerX[0] - this.focusX - slotSplit * cellSize - cellSize / 4) / cellSize;
               }
               if (index < 0) {
                  index = 0;
               }
               if (index >= this.itemLists[this.focusTab].size()) {
                  index = this.itemLists[this.focusTab].size() - 1;
               }
               if (index != selectedIndices[this.focusTab] || switched) {
                  selectedIndices[this.focusTab] = index;
                  this.refreshDetail(0);
               }
            }
         }
         if (GameCanvas.pointerReleasedNow[0]) {
            this.draggingRight = false;
            int distance = this.prevPointerXR - GameCanvas.pointerX[0];
            int frames = (int)(this.frameCounter - this.rightPrevSampleFrame);
            if (Geometry.abs(distance) > 20 && frames < 20 && focusScroll > 0 && focusScroll < focusScrollMax) {
               this.flingVelocityX = distance / frames * 10;
            }
            this.rightSampleFrame = -1L;
            this.rightPrevSampleFrame = -1L;
            if (Geometry.abs(GameCanvas.pointerDeltaX()) < 10 && held > 4L) {
               this.cursor = 0;
            }
            GameCanvas.pointerDownNow[0] = false;
            GameCanvas.pointerReleasedNow[0] = false;
         }
      }
      // After a key move the strip target is set so the new selection sits in the middle.
      if (this.scrolled) {
         this.clampScroll();
      }
   }

   /**
    * Sets only the target of the active strip so that the selected cell sits in the screen centre,
    * clamped to 0 and the limit; tick then eases to it. Example: index 4, cell 77, width 240 give
    * 308 - 120 + 38 = 226, then the limit applies. The quarter-cell gap of list 0 is not added.
    */
   private void clampScroll() {
      byte size = cellSize;
      if (this.useFocusedTab) {
         if ((focusScroll = selectedIndices[this.focusTab] * size - GameCanvas.screenWidth / 2 + size / 2) > focusScrollMax) {
            focusScroll = focusScrollMax;
            return;
         }
         if (focusScroll < 0) {
            focusScroll = 0;
            return;
         }
      } else {
         if ((mainScroll = selectedIndices[this.tab] * size - GameCanvas.screenWidth / 2 + size / 2) > mainScrollMax) {
            mainScroll = mainScrollMax;
            return;
         }
         if (mainScroll < 0) {
            mainScroll = 0;
         }
      }
   }

   /**
    * On list 0 or 1 it switches to the other list, at most once per second. On touch with any
    * other tab it steps the filter group and rebuilds the shop list. When the other list has not
    * arrived yet it is requested and the tab stays as it is.
    */
   private void changeTab(int step) {
      if (this.tab != 1 && this.tab != 0 && Platform.current != Platform.PLATFORM_TOUCH) {
         return;
      }
      // Only a list switch stamps the time, so a filter change is also refused during the second
      // after a list switch.
      if (GameCanvas.currentTimeMillis() - this.lastTabSwitchTime < 1000L) {
         return;
      }
      // Filters cycle through filterGroups with wrap-around and rebuild the shop list into slot 7.
      // This path does not update lastTabSwitchTime.
      if (this.tab != 0 && this.tab != 1) {
         if ((filterIndex += (byte)step) < 0) {
            filterIndex = (byte)(filterGroups.length - 1);
         } else if (filterIndex >= filterGroups.length) {
            filterIndex = 0;
         }
         openShopPending = true;
         // With openShopPending set, openItems filters pendingItems again and setItems stores the
         // result as list 7.
         this.openItems(mode, this.pendingItems, this.pendingIds);
         return;
      }
      this.lastTabSwitchTime = GameCanvas.currentTimeMillis();
      WorldScreen.needsRefresh = true;
      if (this.tab == 0) {
         if (this.itemLists[1] == null) {
            PacketSender.getInstance().requestItems(1);
            return;
         }
         this.tab = 1;
         // resetScroll runs after clampScroll, so the new list starts scrolled to 0 with limits
         // computed for it.
         this.clampScroll();
         this.resetScroll();
         this.refreshMenu();
         return;
      }
      if (this.itemLists[0] == null) {
         PacketSender.getInstance().requestItems(0);
         return;
      }
      this.tab = 0;
      this.clampScroll();
      this.resetScroll();
      this.refreshMenu();
   }

   /**
    * Counts the selectable price options of the selected entry in row order: positive gold prices,
    * then positive alternate prices, each only when the discount at the same index is not
    * negative. It also stores itemCursor and subCursor for the row equal to cursor. Example:
    * prices {0, 100}, altPrices {50, 0}, discounts {0, 7} give rows gold 1 then alternate 0, so
    * cursor 1 gives itemCursor 0, subCursor 1.
    */
   private int countSelectable() {
      int count = 0;
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
      int[] prices;
      int[] altPrices;
      byte[] discounts;
      // Shop lists 2 and 7 take their arrays from the entry, and every other list from the
      // definition; discounts and rentalDays are indexed by both gold and alternate positions.
      if (this.tab != 2 && this.tab != 7) {
         ItemDef def;
         prices = (def = WorldScreen.findItemById((short)entry.itemId)).prices;
         altPrices = def.altPrices;
         discounts = def.rentalDays;
      } else {
         ItemDef item = this.findItemData(entry);
         prices = entry.prices;
         altPrices = entry.altPrices;
         discounts = entry.discounts;
         if (item.type == 3 && this.inSubMenu) {
            ShopEntry paired;
            prices = (paired = this.findPairedItem(entry)).prices;
            altPrices = paired.altPrices;
            discounts = paired.discounts;
         }
      }
      for (int index = 0; index < prices.length; index++) {
         if (prices[index] > 0 && discounts[index] >= 0) {
            if (count == this.cursor) {
               this.itemCursor = (byte)index;
               this.subCursor = 0;
            }
            count++;
         }
      }
      for (int index = 0; index < altPrices.length; index++) {
         if (altPrices[index] > 0 && discounts[index] >= 0) {
            if (count == this.cursor) {
               this.itemCursor = (byte)index;
               this.subCursor = 1;
            }
            count++;
         }
      }
      return count;
   }

   /**
    * Draws the background, header, title and arrows. In command mode it draws the selected item
    * and its option rows and returns; otherwise it draws the strips, then the stat rows or wrapped
    * lines, and in mode 100 on tab 2 the player card. Each part starts from centerCamera plus its
    * own translations.
    */
   public final void paint(ScaledGraphics g) {
      paintBackground(0, Layer.headerHeight, GameCanvas.screenWidth, DialogPanel.panelY - Layer.headerHeight, g);
      UiAssets.drawBackdrop(g, 0);
      UiAssets.drawBanner(g, GameCanvas.screenWidth - 3, Layer.headerHeight / 2, true, this.tab == 3 && Platform.current != Platform.PLATFORM_TOUCH,
            this.tab != 3 && Platform.current != Platform.PLATFORM_TOUCH);
      byte half = (byte)(Fonts.titleFont.stringWidth(titleText) / 2);
      // The title is centred at 25 + half on touch with a pointer, the same point the arrow touch
      // targets in update are built around.
      Fonts.titleFont.drawString(g, titleText, (GameCanvas.pointerSupported && Platform.current == Platform.PLATFORM_TOUCH ? 25 : 5) + half,
            Layer.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 2);
      if (Platform.current == Platform.PLATFORM_TOUCH) {
         if (GameCanvas.pointerSupported) {
            // Each arrow sits 12 pixels plus the bounce outside the title; a negative arrowNudge
            // shifts only the left arrow and a positive one only the right.
            g.drawRegion(UiAssets.arrowImage, 0, 0, 15, 9, 4, half + 25 - half - 12 - this.bounceOffset + (arrowNudge < 0 ? arrowNudge : 0),
                  Layer.headerHeight / 2 + 1, 3);
            g.drawRegion(UiAssets.arrowImage, 0, 0, 15, 9, 7, half + 25 + half + 12 + this.bounceOffset + (arrowNudge > 0 ? arrowNudge : 0),
                  Layer.headerHeight / 2 + 1, 3);
         } else {
            g.drawImage(UiAssets.arrowImage, GameCanvas.screenWidth / 2, this.mainY - 5, 3);
         }
      }
      GameCanvas.centerCamera(g);
      g.translate(0, this.mainY);
      if (this.inCommandMode) {
         GameCanvas.centerCamera(g);
         if (mode == 100) {
            g.translate(0, this.mainY);
         } else {
            g.translate(0, this.focusY);
         }
         byte current = this.useFocusedTab ? this.focusTab : this.tab;
         ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
         int[] prices = null;
         int[] altPrices = null;
         byte[] discounts = null;
         ItemDef item;
         // The option header shows the selected item's icon and name, or the paired entry's icon
         // with 99 added to the name while inSubMenu is set.
         if ((item = WorldScreen.findItemById((short)entry.itemId)) != null) {
            short iconId = item.iconId;
            if (current != 1 && current != 0) {
               item = this.findItemData(entry);
               prices = entry.prices;
               altPrices = entry.altPrices;
               discounts = entry.discounts;
            } else {
               prices = item.prices;
               altPrices = item.altPrices;
               discounts = item.rentalDays;
            }
            String title = item.name;
            if (item.type == 3 && this.inSubMenu) {
               ShopEntry paired;
               ItemDef pairedDef;
               iconId = (pairedDef = WorldScreen.findItemById((short)(paired = this.findPairedItem(entry)).itemId)).iconId;
               prices = paired.prices;
               altPrices = paired.altPrices;
               discounts = paired.discounts;
               title = new StringBuffer(String.valueOf(title)).append(" 99 ").append(Texts.textPlus).toString();
            }
            if (!GameCanvas.lowMemory) {
               g.drawImage(highlightImage, GameCanvas.screenWidth / 2, 35, 3);
            }
            ImageCache.drawIcon(g, iconId, GameCanvas.screenWidth / 2, 35, 0, 3);
            Fonts.iconFont.drawString(g, title, GameCanvas.screenWidth / 2, 10, 2);
         }
         // Rows start 50 pixels below the strip top at the centred itemWidth, the same origin the
         // pointer test in update uses.
         g.translate((GameCanvas.screenWidth - this.itemWidth) / 2, 50);
         int row = 0;
         if (prices != null && prices.length > 0) {
            for (int index = 0; index < prices.length; index++) {
               if (prices[index] > 0 && discounts[index] >= 0) {
                  g.drawImage(buttonImages[row == this.cursor ? 1 : 0], this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2, 3);
                  // In tab 2 a positive discount is shown as a rental of that many days before the
                  // price; otherwise the day word stands before it. Lists 0 and 1 show the
                  // definition's rentalDays the same way. Example: discount 7 and price 300 read
                  // as rent 7, the day word, then 300 with the gold suffix.
                  String text = new StringBuffer(String.valueOf(this.tab == 2
                        ? discounts[index] > 0
                        ? new StringBuffer(String.valueOf(Texts.rent)).append(" ").append(discounts[index]).append(" ")
                        .append(Texts.day).append("   ").toString()
                        : new StringBuffer(String.valueOf(Texts.day)).append("    ").toString() : "")).append(prices[index])
                        .append(Fonts.suffixGold).toString();
                  if ((this.tab == 1 || this.tab == 0) && discounts[index] > 0) {
                     text = new StringBuffer().append(discounts[index]).append(" ").append(Texts.day).append("   ").append(prices[index])
                           .append(Fonts.suffixGold).toString();
                  }
                  // Prices above the player's gold, and below the alternate prices above the
                  // player's gems, are drawn in largeFont instead of bodyFont.
                  if (prices[index] <= Hero.getPlayer().gold) {
                     Fonts.bodyFont.drawString(g, text, this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.bodyFont.getHeight() / 2 - 1, 2);
                  } else {
                     Fonts.largeFont.drawString(g, text, this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.largeFont.getHeight() / 2 - 1, 2);
                  }
                  row++;
               }
            }
            for (int index = 0; index < altPrices.length; index++) {
               if (altPrices[index] > 0 && discounts[index] >= 0) {
                  g.drawImage(buttonImages[row == this.cursor ? 1 : 0], this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2, 3);
                  String text = new StringBuffer(String.valueOf(this.tab == 2
                        ? discounts[index] > 0
                        ? new StringBuffer(String.valueOf(Texts.rent)).append(" ").append(discounts[index]).append(" ")
                        .append(Texts.day).append("   ").toString()
                        : new StringBuffer(String.valueOf(Texts.textPrice)).append("    ").toString() : ""))
                        .append(altPrices[index]).append(Fonts.suffixGems).toString();
                  if (altPrices[index] <= Hero.getPlayer().gems) {
                     Fonts.bodyFont.drawString(g, text, this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.bodyFont.getHeight() / 2 - 1, 2);
                  } else {
                     Fonts.largeFont.drawString(g, text, this.itemWidth / 2, row * this.rowHeight + this.rowHeight / 2 - Fonts.largeFont.getHeight() / 2 - 1, 2);
                  }
                  row++;
               }
            }
            return;
         }
         return;
      }
      this.paintItems(g);
      if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
         GameCanvas.centerCamera(g);
         g.translate(0, this.focusY);
         this.paintFocusItems(g);
      }
      GameCanvas.centerCamera(g);
      g.translate(0, this.mainY);
      g.translate(0, this.bottomY);
      // Stat rows are drawn under the strips only in the non-compact layout; in the compact one
      // the panel shows them.
      if (this.itemLists[this.tab] != null && this.itemLists[this.tab].size() > 0 && !compact) {
         this.paintStatRows(g);
      }
      if (compact && this.tab != 4 && this.tab != 3 && this.tab != 5 && this.wrappedLines != null) {
         GameCanvas.centerCamera(g);
         g.translate(0, this.mainY + this.bottomY);
         int centerX;
         // On short screens in the two-strip layout the lines are centred in the area right of
         // DialogPanel.panelX instead of across the screen.
         if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5 && GameCanvas.screenHeight < 300) {
            centerX = DialogPanel.panelX + (GameCanvas.screenWidth - DialogPanel.panelX) / 2;
         } else {
            centerX = GameCanvas.screenWidth / 2;
         }
         for (int line = 0; line < this.wrappedLines.length; line++) {
            Fonts.bodyFont.drawString(g, this.wrappedLines[line], centerX, 5 + line * Fonts.bodyFont.getHeight(), 2);
         }
      }
      GameCanvas.centerCamera(g);
      // drawCard draws the player with selectedId set to the selected definition for the duration
      // of the call; the old id is put back afterwards, so only the picture changes.
      if (mode == 100 && this.tab == 2) {
         ShopEntry entry = (ShopEntry)this.itemLists[this.tab].elementAt(selectedIndices[this.tab]);
         short selected = Hero.getPlayer().selectedId;
         if (entry != null) {
            ItemDef def = WorldScreen.findItemById((short)entry.itemId);
            Hero.getPlayer().selectedId = def.id;
         }
         if (shopButtonImage != null) {
            g.drawImage(shopButtonImage, GameCanvas.screenWidth - 48, DialogPanel.panelY, 33);
         }
         Hero.getPlayer().drawCard(g, GameCanvas.screenWidth - 48, DialogPanel.panelY - 24);
         Hero.getPlayer().selectedId = selected;
      }
      GameCanvas.centerCamera(g);
   }

   /**
    * Draws the compact layout's stat bars in the lower panel, three to a column, each later column
    * panelX further right. offsets[0] shifts the first column and, when given, offsets[1] takes
    * its place from the fourth bar on.
    */
   public final void paintStatBars(ScaledGraphics g, int[] offsets) {
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      if (selectedIndices[current] != -1 && current != 7) {
         ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
         ItemDef item = this.findItemData(entry);
         ItemDef def = WorldScreen.findItemById((short)entry.itemId);
         int rowStep = lineHeight - 1;
         int barLength = DialogPanel.panelX - 10 - 10;
         int x = 4;
         int row = 0;
         int y = DialogPanel.panelY + 18;
         g.translate(-offsets[0], 0);
         if (item != null && item.keys != null) {
            int shown = 0;
            for (int index = 0; index < item.keys.length; index++) {
               if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")) {
                  shown++;
               }
            }
            if (current == 4 && this.animOffsets != null && item.lookupKeys != null) {
               for (int index = 0; index < item.lookupKeys.length; index++) {
                  if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
                     shown++;
                  }
               }
            }
            // Fewer than three bars are centred in the space below the panel top. Example: 2 bars
            // with a row step of 15 start at the middle minus 15 plus 7.
            if (shown < 3) {
               y = DialogPanel.panelY + (GameCanvas.screenHeight - DialogPanel.panelY) / 2 - rowStep * shown / 2 + rowStep / 2;
            }
            for (int index = 0; index < item.keys.length; index++) {
               if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")) {
                  int max = ItemDef.statMaximum(def.type, item.keys[index]);
                  int value = item.lookupValues[index];
                  Fonts.bodyFont.stringWidth(new StringBuffer(String.valueOf(Texts.gunStatNames[item.keys[index]])).append(value).toString());
                  String valueText = new StringBuffer(String.valueOf(value)).toString();
                  // Fill grows in proportion to value against the stat maximum and is capped at
                  // the full inner width. Example: value 50 of max 100 with an inner width of 88
                  // gives 44. A fill of 0 is raised to 1 below.
                  int fill = value * (barLength - 2) / max;
                  if (value > max) {
                     fill = barLength - 2;
                  }
                  g.setColor(-11330551);
                  g.fillRect(x, y + row * rowStep - 5, barLength, 6);
                  g.setColor(-16777216);
                  g.fillRect(x + 1, y + row * rowStep - 4, barLength - 2, 4);
                  Fonts.bodyFont.drawString(g,
                        new StringBuffer(String.valueOf(item.keys[index] == 1 && def.type == 6 ? "T.\u0110.N"
                        : Texts.gunStatNames[item.keys[index]])).append(" ").append(valueText).toString(), x, y + row * rowStep - 5 - Fonts.bodyFont.getHeight(),
                        0);
                  if (fill <= 0) {
                     fill = 1;
                  }
                  g.setClip(x, y + row * rowStep - 3, fill, 20);
                  g.drawImage(manaOverlayImage, x + 2, y + row * rowStep - 3, 0);
                  g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                  if (++row == 3) {
                     g.translate(offsets[0], 0);
                     if (offsets.length > 1) {
                        g.translate(-offsets[1], 0);
                     }
                     row = 0;
                     x += DialogPanel.panelX;
                  }
               }
            }
         }
      }
   }

   /**
    * Draws the visible cells of the focus strip the same way paintItems draws the main strip, but
    * always for list 1, since focusTab is set to 1 first. Only cells from focusScrollShown /
    * cellSize to one screen width plus two cells are drawn.
    */
   private void paintFocusItems(ScaledGraphics g) {
      this.focusTab = 1;
      g.translate(this.focusX, 0);
      g.translate(-focusScrollShown, 0);
      if (this.focusTab < this.itemLists.length && this.itemLists[this.focusTab] != null) {
         int first;
         if ((first = focusScrollShown / cellSize) < 0) {
            first = 0;
         }
         int last;
         if ((last = GameCanvas.screenWidth / cellSize + first + 2) > this.itemLists[this.focusTab].size()) {
            last = this.itemLists[this.focusTab].size();
         }
         int x = first * cellSize;
         boolean gapAdded = false;
         for (int index = first; index < last; index++) {
            if (this.itemLists[this.focusTab] == null) {
               return;
            }
            ShopEntry entry = (ShopEntry)this.itemLists[this.focusTab].elementAt(index);
            ItemDef owned = null;
            ItemDef def = null;
            if (entry != null) {
               if (this.focusTab != 2 && this.focusTab != 7) {
                  owned = WorldScreen.findItemAt(entry.slot, entry.category);
               }
               def = WorldScreen.findItemById((short)entry.itemId);
            }
            if (!gapAdded && this.focusTab == 0 && index > slotSplit) {
               x += cellSize / 4;
               gapAdded = true;
            }
            g.drawImage(popupImage, x + cellSize / 2, 39, 3);
            // Cells other than the selected one inside maxSlots show the type frame chosen in
            // setItems; the selected one gets frame 0 only while the focus strip holds the
            // selection.
            if (selectedIndices[this.focusTab] != index && index < WorldScreen.maxSlots && entry.itemId >= 0 && entry.focusFrame >= 0) {
               g.drawImage(buttonFocusImages[entry.focusFrame], x + cellSize / 2, 39, 3);
            }
            if (selectedIndices[this.focusTab] == index && this.useFocusedTab) {
               g.drawImage(buttonFocusImages[0], x + cellSize / 2, 39, 3);
            }
            if (entry.itemId == -4) {
               Hero.getPlayer().drawCard(g, x + cellSize / 2, cellSize / 2 + 15);
            } else if (entry.itemId >= 0 && def != null) {
               if (selectedIndices[this.focusTab] == index) {
                  if (!GameCanvas.lowMemory) {
                     g.drawImageVariant(highlightImage, x + cellSize / 2, cellSize / 2, spinAngle, 3);
                  }
               } else if ((entry.visible || owned != null && owned.upgradeSeconds > 0) && !GameCanvas.lowMemory) {
                  g.drawImage(highlightImage, x + cellSize / 2, cellSize / 2, 3);
               }
               if (!GameCanvas.lowMemory) {
                  g.drawImage(Resources.shadowImages[0][0], x + cellSize / 2 - 2, cellSize / 2 + (entry.labels.length > 1 ? 4 : 0) + ImageCache.frameRects[def.iconId][4] / 2, 3);
               }
               ImageCache.drawIcon(g, def.iconId, x + cellSize / 2, cellSize / 2 + (entry.labels.length > 1 ? 4 : 0), 2, 3);
               for (int line = 0; line < entry.labels.length; line++) {
                  if (owned != null && owned.daysLeft < 0) {
                     Fonts.bodyFont.drawString(g, entry.labels[line], x + cellSize / 2, (entry.labels.length > 1 ? 6 : 10) + line * Fonts.iconFont.getHeight() + 1, 2);
                  } else {
                     Fonts.iconFont.drawString(g, entry.labels[line], x + cellSize / 2, (entry.labels.length > 1 ? 6 : 10) + line * Fonts.iconFont.getHeight() + 1, 2);
                  }
               }
               if (this.focusTab == 1 || this.focusTab == 0 || this.focusTab == 10) {
                  for (int star = 1; star < owned.stars + 1; star++) {
                     g.drawImage(starImage, x + 10, cellSize / 2 + 10 - (owned.stars + 1) * 5 / 2 + star * 5, 3);
                  }
               }
               if (Platform.current != Platform.PLATFORM_TOUCH) {
                  if (this.focusTab == 2) {
                     int level;
                     if ((level = def.lookupValue(8)) != 0) {
                        String text = new StringBuffer(String.valueOf(level)).append(Fonts.suffixLevel).toString();
                        if (level <= Hero.getPlayer().levelLimit) {
                           Fonts.bodyFont.drawString(g, text, x + cellSize / 2, cellSize - 20, 2);
                        } else {
                           Fonts.largeFont.drawString(g, text, x + cellSize / 2, cellSize - 20, 2);
                        }
                     }
                     if (mode == 100) {
                        if (entry.count != -1) {
                           Fonts.bodyFont.drawString(g,
                                 entry.count == 0 ? Texts.expired
                                 : entry.count == -2 ? Texts.textDash
                                 : new StringBuffer(String.valueOf(entry.count)).append(" ").append(Texts.day)
                                 .toString(), x + cellSize / 2, cellSize - 12 - Fonts.bodyFont.getHeight(), 2);
                        } else {
                           g.drawImage(Images.emptyIcon, x + cellSize / 2, cellSize - 20, 3);
                        }
                     }
                  } else if (entry.label != null) {
                     Fonts.bodyFont.drawString(g, entry.label, x + cellSize / 2, cellSize / 2 - 8 + 23, 2);
                  }
               }
            } else if (index > WorldScreen.maxSlots && this.focusTab == 1) {
               g.drawImage(unlockImage, x + 1 + cellSize / 2, 3 + cellSize / 2, 3);
            }
            x += cellSize;
         }
      }
   }

   /**
    * Stat panel for the non-compact layout. Tab 5 lists the material amounts. Other tabs draw bars
    * three per column, with firstColumnX as the x of the first column and secondColumnX as the x of the second.
    */
   private void paintStatRows(ScaledGraphics g) {
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      if (selectedIndices[current] != -1 && current != 7 && selectedIndices[current] < this.itemLists[current].size()) {
         ShopEntry entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
         ItemDef item = this.findItemData(entry);
         ItemDef def = WorldScreen.findItemById((short)entry.itemId);
         int rowStep = lineHeight - 5;
         short x = this.firstColumnX;
         int row = 0;
         int top = rowStep - 10;
         if (current == 5) {
            if (item != null && item.lookupValues != null) {
               Fonts.bodyFont.drawString(g, Texts.textMaterials, GameCanvas.screenWidth / 2, top, 2);
               String text = "";
               // Each requirement amount is named after its material, the item found for lookupValues[index].
               for (int index = 0; index < item.requiredAmounts.length; index++) {
                  ItemDef material;
                  if ((material = WorldScreen.findItemById((short)item.lookupValues[index])) != null) {
                     String part = new StringBuffer(String.valueOf(text)).append(item.requiredAmounts[index]).append(" ").append(material.name).toString();
                     if (index < item.requiredAmounts.length - 1) {
                        text = new StringBuffer(String.valueOf(part)).append(", ").toString();
                     } else {
                        text = new StringBuffer(String.valueOf(part)).append(".").toString();
                     }
                  }
               }
               Fonts.iconFont.drawString(g, text, GameCanvas.screenWidth / 2, top + rowStep, 2);
               return;
            }
         } else if (item != null && item.keys != null) {
            for (int index = 0; index < item.keys.length; index++) {
               if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")) {
                  int max = ItemDef.statMaximum(def.type, item.keys[index]);
                  int value = item.lookupValues[index];
                  Fonts.bodyFont.stringWidth(new StringBuffer(String.valueOf(Texts.gunStatNames[item.keys[index]])).append(value).toString());
                  String valueText = new StringBuffer(String.valueOf(value)).toString();
                  // Example: value 19 of max 38 with barWidth 38 gives a fill of 19; values over
                  // the maximum fill the whole bar.
                  int fill = value * barWidth / max;
                  if (value > max) {
                     fill = barWidth;
                  }
                  int bonusFill = 0;
                  g.setColor(-11330551);
                  g.fillRect(x - barWidth - 2 - 2, top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 3 - 2, barWidth + 4, 12);
                  g.setColor(-16777216);
                  g.fillRect(x - barWidth - 3, top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 4, barWidth + 2, 10);
                  // In list 3 the upgrade gain is drawn first as a longer mana-coloured bar, so
                  // the normal fill drawn after it leaves the gain part visible.
                  if (current == 3 && item.lookupResults != null && this.animOffsets != null) {
                     int gain = item.lookupResult(item.keys[index]) - item.lookupValues[index];
                     // For key 1 a lower result counts as the gain, so the subtraction is
                     // reversed.
                     if (item.keys[index] == 1) {
                        gain = item.lookupValues[index] - item.lookupResult(item.keys[index]);
                     }
                     if (gain > 0) {
                        bonusFill = gain * barWidth / max;
                        Fonts.hintFont.drawString(g, new StringBuffer("+").append(gain).toString(), x + Fonts.bodyFont.stringWidth(valueText) + this.animOffsets[index] + 1,
                              top + row * rowStep, 0);
                     }
                     if (bonusFill <= 0) {
                        bonusFill = 2;
                     }
                     g.setClip(x - barWidth - 2, top + row * rowStep, bonusFill + fill, 20);
                     g.drawImage(manaImage, x - barWidth - 2, top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 3, 0);
                     g.setClip(x - barWidth - 50, top + row * rowStep - 10, 150, 40);
                  }
                  g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                  Fonts.bodyFont.drawString(g, item.keys[index] == 1 && def.type == 6 ? "T.\u0110\u1ed9 n\u00e9m" : Texts.gunStatNames[item.keys[index]],
                        x - barWidth - 2 - 2 - 2, top + row * rowStep, 1);
                  Fonts.bodyFont.drawString(g, valueText, x + 1, top + row * rowStep, 0);
                  // A zero fill is raised to 1 only when no gain bar was drawn, so the bar still
                  // shows one pixel.
                  if (fill <= 0 && bonusFill == 0) {
                     fill = 1;
                  }
                  g.setClip(x - barWidth - 2, top + row * rowStep, fill, 20);
                  g.drawImage(Images.barFill, x - barWidth - 2, top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 3, 0);
                  g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                  if (++row == 3) {
                     row = 0;
                     x = this.secondColumnX;
                  }
               }
            }
            // List 4 adds one row for each stat the improve would add. These rows continue the row
            // and column count of the existing stats and are drawn shifted by their bounce
            // offsets.
            if (current == 4 && this.animOffsets != null && item.lookupKeys != null) {
               for (int index = 0; index < item.lookupKeys.length; index++) {
                  if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
                     Fonts.hintFont.drawString(g, Texts.gunStatNames[item.lookupKeys[index]], x - barWidth - 1 - this.labelWidth + this.animOffsets[index], top + row * rowStep, 0);
                     g.setColor(-11330551);
                     g.fillRect(x - barWidth - 2 - 2 + this.animOffsets[index], top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 3 - 2, barWidth + 4, 12);
                     g.setColor(-16777216);
                     g.fillRect(x - barWidth - 3 + this.animOffsets[index], top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 4, barWidth + 1, 10);
                     int max = ItemDef.statMaximum(item.type, item.lookupKeys[index]);
                     String valueText = new StringBuffer(String.valueOf(item.lookupResults[index])).toString();
                     int value = item.lookupResults[index];
                     // Key 1 counts downwards, so its bar shows the maximum minus the value.
                     if (item.lookupKeys[index] == 1) {
                        value = (short)(max - value);
                     }
                     Fonts.hintFont.drawString(g, valueText, x + 2 + this.animOffsets[index] + 1, top + row * rowStep, 0);
                     int fill;
                     // These bars always scale to 38 pixels, whatever barWidth is.
                     if ((fill = value * 38 / max) <= 0) {
                        fill = 1;
                     }
                     g.setClip(x - barWidth - 2 + this.animOffsets[index], top + row * rowStep, fill, 20);
                     g.drawImage(Images.barFill, x - barWidth - 2 + this.animOffsets[index], top + row * rowStep + Fonts.bodyFont.getHeight() / 2 - 3, 0);
                     g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                     if (++row == 3) {
                        row = 0;
                        x = this.secondColumnX;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Lists other than 2 and 7 hold owned items, found by slot (slot, category). Lists 2 and 7
    * hold shop items, found by definition id (itemId).
    */
   private ItemDef findItemData(ShopEntry entry) {
      byte current;
      if ((current = this.useFocusedTab ? this.focusTab : this.tab) != 2 && current != 7) {
         return WorldScreen.findItemAt(entry.slot, entry.category);
      }
      return WorldScreen.findItemById((short)entry.itemId);
   }

   /**
    * Draws the visible cells of the main strip with their frames, icons, labels and stars, then
    * the particles. Any exception during drawing ends the strip for that frame with nothing drawn
    * after it.
    */
   private void paintItems(ScaledGraphics g) {
      try {
         g.translate(this.mainX, 0);
         if (this.tab < this.itemLists.length && this.itemLists[this.tab] != null) {
            // An empty list shows the empty text only in tabs 3 to 5; other tabs draw nothing.
            if (this.itemLists[this.tab].size() == 0) {
               GameCanvas.centerCamera(g);
               g.translate(0, this.mainY);
               if (this.tab != 5 && this.tab != 3 && this.tab != 4) {
                  return;
               }
               Fonts.bodyFont.drawString(g, Texts.inventoryEmpty, GameCanvas.screenWidth / 2, 30, 2);
               return;
            }
            // Example: scroll 200, cell 77, width 240 give first 2 and last 2 + 3 + 2 = 7, capped
            // at the list size; x starts at 154 so each cell keeps its content position.
            g.translate(-mainScrollShown, 0);
            int first;
            if ((first = mainScrollShown / cellSize) < 0) {
               first = 0;
            }
            int last;
            if ((last = GameCanvas.screenWidth / cellSize + first + 2) > this.itemLists[this.tab].size()) {
               last = this.itemLists[this.tab].size();
            }
            int x = first * cellSize;
            boolean gapAdded = false;
            for (int index = first; index < last; index++) {
               if (this.itemLists[this.tab] == null) {
                  return;
               }
               if (index >= this.itemLists[this.tab].size()) {
                  return;
               }
               ShopEntry entry = (ShopEntry)this.itemLists[this.tab].elementAt(index);
               ItemDef owned = null;
               ItemDef def = null;
               if (entry != null) {
                  if (this.tab != 2 && this.tab != 7 && this.tab != 10) {
                     owned = WorldScreen.findItemAt(entry.slot, entry.category);
                  }
                  def = WorldScreen.findItemById((short)entry.itemId);
               }
               // The quarter-cell gap after slotSplit in list 0 is added once, before the first
               // cell past it.
               if (!gapAdded && this.tab == 0 && index > slotSplit) {
                  x += cellSize / 4;
                  gapAdded = true;
               }
               g.drawImage(popupImage, x + cellSize / 2, 39, 3);
               if (selectedIndices[this.tab] != index && index < WorldScreen.maxSlots && entry.itemId >= 0 && entry.focusFrame >= 0) {
                  g.drawImage(buttonFocusImages[entry.focusFrame], x + cellSize / 2, 39, 3);
               }
               if (selectedIndices[this.tab] == index && !this.useFocusedTab) {
                  g.drawImage(buttonFocusImages[0], x + cellSize / 2, 39, 3);
               }
               // The -4 cell shows the bag image and the -3 cell the current world target when it
               // is a monster.
               if (entry.itemId == -4) {
                  g.drawImage(bagImage, x + cellSize / 2, cellSize / 2, 3);
               } else if (entry.itemId == -3) {
                  if (WorldScreen.target != null && WorldScreen.target.objectType == 2) {
                     ((MonsterSprite)WorldScreen.target).drawAt(g, x + cellSize / 2, cellSize / 2 + 15);
                  }
               } else if (entry.itemId >= 0 && def != null) {
                  if (selectedIndices[this.tab] == index) {
                     if (!GameCanvas.lowMemory) {
                        g.drawImageVariant(highlightImage, x + cellSize / 2, cellSize / 2, spinAngle, 3);
                     }
                  } else if ((entry.visible || owned != null && owned.upgradeSeconds > 0) && !GameCanvas.lowMemory) {
                     g.drawImage(highlightImage, x + cellSize / 2, cellSize / 2, 3);
                  }
                  if (!GameCanvas.lowMemory) {
                     g.drawImage(Resources.shadowImages[0][0], x + cellSize / 2 - 2, cellSize / 2 + (entry.labels.length > 1 ? 4 : 0) + ImageCache.frameRects[def.iconId][4] / 2, 3);
                  }
                  ImageCache.drawIcon(g, def.iconId, x + cellSize / 2, cellSize / 2 + (entry.labels.length > 1 ? 4 : 0), 2, 3);
                  for (int line = 0; line < entry.labels.length; line++) {
                     if (owned != null && owned.daysLeft < 0) {
                        Fonts.bodyFont.drawString(g, entry.labels[line], x + cellSize / 2, (entry.labels.length > 1 ? 6 : 10) + line * Fonts.iconFont.getHeight() + 1, 2);
                     } else {
                        Fonts.iconFont.drawString(g, entry.labels[line], x + cellSize / 2, (entry.labels.length > 1 ? 6 : 10) + line * Fonts.iconFont.getHeight() + 1, 2);
                     }
                  }
                  // Stars come from the entry in tab 10 and from the owned item in tabs 0, 1, 3
                  // and 4; they are stacked in 5-pixel steps centred on the cell's left side.
                  if (this.tab == 1 || this.tab == 0 || this.tab == 10 || this.tab == 4 || this.tab == 3) {
                     if (this.tab == 10) {
                        for (int star = 1; star < entry.stars + 1; star++) {
                           g.drawImage(starImage, x + 10, cellSize / 2 + 10 - (entry.stars + 1) * 5 / 2 + star * 5, 3);
                        }
                     } else {
                        for (int star = 1; star < owned.stars + 1; star++) {
                           g.drawImage(starImage, x + 10, cellSize / 2 + 10 - (owned.stars + 1) * 5 / 2 + star * 5, 3);
                        }
                     }
                  }
                  if (Platform.current != Platform.PLATFORM_TOUCH) {
                     if (this.tab == 2) {
                        int level;
                        if ((level = def.lookupValue(8)) != 0) {
                           String text = new StringBuffer(String.valueOf(level)).append(Fonts.suffixLevel).toString();
                           if (level <= Hero.getPlayer().levelLimit) {
                              Fonts.bodyFont.drawString(g, text, x + cellSize / 2, cellSize - 18, 2);
                           } else {
                              Fonts.largeFont.drawString(g, text, x + cellSize / 2, cellSize - 18, 2);
                           }
                        }
                        if (mode == 100) {
                           if (entry.count != -1) {
                              Fonts.bodyFont.drawString(g,
                                    entry.count == 0 ? Texts.expired
                                    : entry.count == -2 ? Texts.textDash
                                    : new StringBuffer(String.valueOf(entry.count)).append(" ").append(Texts.day)
                                    .toString(), x + cellSize / 2, cellSize - 12 - Fonts.bodyFont.getHeight(), 2);
                           } else {
                              g.drawImage(Images.emptyIcon, x + cellSize / 2, cellSize - 20, 3);
                           }
                        }
                     } else if (entry.label != null) {
                        Fonts.bodyFont.drawString(g, entry.label, x + cellSize / 2, cellSize / 2 - 8 + 23, 2);
                     }
                  }
               } else if (index >= WorldScreen.unlockedSlots + 1 && this.tab == 10) {
                  g.drawImage(unlockImage, x + 1 + cellSize / 2, 3 + cellSize / 2, 3);
               }
               x += cellSize;
            }
            if (this.effects.size() > 0) {
               for (int index = this.effects.size() - 1; index >= 0; index--) {
                  ((Particle)this.effects.elementAt(index)).render(g);
               }
               return;
            }
            return;
         }
         return;
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Tiles panelImages[0] in steps of 44 by 46, with one extra column and row so partly covered
    * tiles reach the edges.
    */
   public static void paintBackground(int x, int y, int width, int height, ScaledGraphics g) {
      for (int column = 0; column < width / 44 + 1; column++) {
         for (int row = 0; row < height / 46 + 1; row++) {
            g.drawImage(UiAssets.panelImages[0], x + column * 44, y + row * 46, 0);
         }
      }
   }

   /**
    * Starts buying or renewing an entry. Except on touch, a level above the player's limit only sets
    * GameScene.levelWarningTimer.
    */
   private void confirmAction(ShopEntry entry) {
      ItemDef def = WorldScreen.findItemById((short)entry.itemId);
      if (Platform.current != Platform.PLATFORM_TOUCH && def.lookupValue(8) > Hero.getPlayer().levelLimit) {
         GameScene.levelWarningTimer = 20;
         return;
      }
      // Updates itemCursor and subCursor from the current cursor before the single-option case
      // below can buy at once.
      this.countSelectable();
      EntryList buttons = new EntryList();
      MenuCommand confirm;
      // Shop lists get a buy action and lists 0 and 1 a renew action, both bound to this entry.
      if (this.tab != 1 && this.tab != 0) {
         confirm = new MenuCommand(Texts.ok, new BuyAction(this, entry));
      } else {
         confirm = new MenuCommand(Texts.ok, new RenewAction(this, entry));
      }
      // a single price option is bought without asking
      if (this.countSelectable() == 1) {
         confirm.activate();
         return;
      }
      MenuCommand cancel = new MenuCommand(Texts.close, this, 1009);
      buttons.addElement(confirm);
      buttons.addElement(cancel);
      DialogPanel.getInstance().open(buttons, Texts.buyPrompt, false);
      this.leftCommand = confirm;
      this.rightCommand = cancel;
      this.cursor = 0;
      this.subCursor = 0;
      // Command mode starts with the first option row, and update's key and touch handling then
      // apply to the rows.
      this.inCommandMode = true;
   }

   /**
    * Opens a yes/no panel: yes sends confirmCommand back to onCommand and is also the center key,
    * and no sends 1009, which rebuilds the menu.
    */
   private void showMessage(String title, int confirmCommand, int cancelCommand) {
      EntryList buttons = new EntryList();
      this.leftCommand = new MenuCommand(Texts.yes, this, confirmCommand);
      buttons.addElement(this.leftCommand);
      this.rightCommand = new MenuCommand(Texts.no, this, 1009);
      buttons.addElement(this.rightCommand);
      this.centerCommand = this.leftCommand;
      DialogPanel.getInstance().open(buttons, title, false);
   }

   /**
    * Dispatches a button command for the selected entry of the current list. Confirmations pass
    * through showMessage, which sends a second number back here: 1007 to 1010, 1008 to 1011, 1014
    * to 1018, 1021 to 1022, 1026 to 1027 and 1034 to 1035. 1009 cancels by rebuilding the menu.
    * The loop lets a case switch to another command with continue, as 1037 does to close.
    */
   public final void onCommand(int command) {
      while (true) {
         byte current = this.useFocusedTab ? this.focusTab : this.tab;
         ItemDef item = null;
         ShopEntry entry = null;
         // entry and item stay null for an empty list; most cases below read them, so they expect
         // a selection.
         if (this.itemLists[current].size() > 0 && selectedIndices[current] != -1) {
            entry = (ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]);
            item = this.findItemData(entry);
         }
         switch (command) {
            case 1001:
               // Closing while a dialog id is pending reopens the kept shop list once and forgets
               // it; otherwise the screen, overlay and mode are cleared.
               if (this.pendingDialogId != -1 && this.pendingItems != null) {
                  this.openItems(mode, this.pendingItems, this.pendingIds);
                  this.pendingItems = null;
                  return;
               }
               this.pendingItems = null;
               GameCanvas.overlayScreen = null;
               GameCanvas.dialogScreen = null;
               WorldScreen.pendingDialogId = -1;
               mode = -1;
               return;
            case 1002:
               // In mode 100 a count above 0 or equal to -2 buys straight away when canBuy passes.
               // When it fails, the break leads to the final return; canBuy has already started a
               // warning timer.
               if (this.cursor != -1 && mode == 100 && (entry.count > 0 || entry.count == -2)) {
                  if (this.canBuy(entry)) {
                     PacketSender.getInstance().sendBuy(entry.itemId, this.subCursor, this.itemCursor);
                     DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
                     return;
                  }
                  break;
               }
               this.confirmAction(entry);
               return;
            case 1003:
               // 1003 sends the buy only when canAfford passes, but leaves command mode either
               // way.
               if (this.canAfford(item)) {
                  PacketSender.getInstance().sendBuy(entry.itemId, this.subCursor, this.itemCursor);
                  DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               }
               this.inCommandMode = false;
               this.inSubMenu = false;
               return;
            case 1007:
               if (item != null) {
                  if (current == 0) {
                     this.showMessage(Texts.textConfirmTakeOff, 1010, 1009);
                     return;
                  }
                  this.showMessage(Texts.textConfirmEquip, 1010, 1009);
                  return;
               }
               break;
            case 1008:
               this.showMessage(Texts.textConfirmSell, 1011, 1009);
               return;
            case 1009:
               this.refreshMenu();
               return;
            case 1010:
               // The first argument to sendChangePart is tab for list 6, 2 for list 1 on devices
               // other than keypad, and otherwise 0 for list 0 or 1 for other lists, after which
               // both lists are requested again.
               if (current == 6) {
                  PacketSender.getInstance().sendChangePart(this.tab, (short)entry.slot);
                  this.onCommand(1001);
                  return;
               }
               if (current == 1 && Platform.current != Platform.PLATFORM_KEYPAD) {
                  PacketSender.getInstance().sendChangePart((byte)2, (short)entry.slot);
                  return;
               }
               PacketSender.getInstance().sendChangePart((byte)(current == 0 ? 0 : 1), (short)entry.slot);
               PacketSender.getInstance().requestItems(0);
               PacketSender.getInstance().requestItems(1);
               return;
            case 1011:
               PacketSender.getInstance().sendPlayerInviteByte((byte)(current == 0 ? 0 : 1), entry.slot);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               return;
            case 1013:
               PacketSender.getInstance().requestItems(1);
               // Keeps the dialog id so that the close command after list 1 arrives reopens the
               // shop list.
               this.pendingDialogId = WorldScreen.pendingDialogId;
               return;
            case 1014:
               if (this.canAfford(item)) {
                  this.showMessage(Texts.upgradePrompt, 1018, 1009);
               }
               return;
            case 1018:
               PacketSender.getInstance().sendUpgrade(current, entry.slot, entry.category, this.subCursor);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               return;
            case 1020:
               if (this.canAfford(item)) {
                  PacketSender.getInstance().sendUpgrade((byte)6, entry.slot, entry.category, this.subCursor);
                  DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
                  return;
               }
               break;
            case 1021:
               this.showMessage(Texts.usePrompt, 1022, 1009);
               return;
            case 1022:
               PacketSender.getInstance().sendIntRequest(item.slot);
               PacketSender.getInstance().requestItems(1);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               return;
            case 1023:
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               PacketSender.getInstance().sendUnlockSlots(0, (byte)1);
               return;
            case 1024:
               PacketSender.getInstance().sendUnlockSlots(1, (byte)1);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               return;
            case 1025:
               PacketSender.getInstance().sendShopBuy((short)entry.itemId);
               this.onCommand(1001);
               return;
            case 1026:
               this.showMessage(Texts.textConfirmUse, 1027, 1009);
               return;
            case 1027:
               PacketSender.getInstance().sendUseItem(entry.slot);
               this.onCommand(1001);
               return;
            case 1028: {
               ShopEntry paired = this.findPairedItem(entry);
               this.inSubMenu = true;
               this.confirmAction(paired);
               return;
            }
            case 1029:
               this.confirmAction(entry);
               return;
            case 1030: {
               ShopEntry paired = this.findPairedItem(entry);
               PacketSender.getInstance().sendShopBuy((short)paired.itemId);
               this.onCommand(1001);
               return;
            }
            case 1031:
               PacketSender.getInstance().sendByteInt((byte)0, entry.slot);
               showPleaseWait();
               return;
            case 1032:
               PacketSender.getInstance().sendByteInt((byte)1, entry.slot);
               showPleaseWait();
               return;
            case 1033:
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               PacketSender.getInstance().sendUnlockSlots(0, (byte)10);
               return;
            case 1034:
               this.showMessage(Texts.moveToChestPrompt, 1035, 1009);
               return;
            case 1035:
               PacketSender.getInstance().sendChangePart((byte)20, (short)entry.slot);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               PacketSender.getInstance().requestItems(1);
               return;
            case 1036:
               PacketSender.getInstance().sendChangePart((byte)10, (short)entry.slot);
               DialogPanel.getInstance().open(new EntryList(), Texts.pleaseWait, false);
               PacketSender.getInstance().requestItems(1);
               // Sends the change, then repeats the loop as command 1001, which closes or reopens
               // the shop list.
               return;
            case 1037:
               PacketSender.getInstance().sendChangePart((byte)30, (short)entry.slot);
               command = 1001;
               continue;
            default:
               break;
         }
         return;
      }
   }

   /**
    * Checks in order: each positive required stat amount, then the level, then the price for tabs 3 and 4.
    * The first failing check sets its GameScene timer to 20 and returns false.
    */
   private boolean canAfford(ItemDef item) {
      for (int index = 0; index < item.requiredAmounts.length; index++) {
         if (item.requiredAmounts[index] > 0 && Hero.getPlayer().statLimits[index] < item.requiredAmounts[index]) {
            GameScene.statWarningTimers[index] = 20;
            return false;
         }
      }
      // Lists other than 3 and 4 check the definition's level, and only off touch; lists 3 and 4
      // check the level after the upgrade from lookupResult on every platform.
      if (this.tab != 3 && this.tab != 4) {
         int level;
         if (Platform.current != Platform.PLATFORM_TOUCH && (level = item.lookupValue(8)) > 0 && Hero.getPlayer().levelLimit < level) {
            GameScene.levelWarningTimer = 20;
            return false;
         }
      } else {
         int level;
         if ((level = item.lookupResult(8)) > 0 && Hero.getPlayer().levelLimit < level) {
            GameScene.levelWarningTimer = 20;
            return false;
         }
      }
      if (this.tab == 3 && item.fee > Hero.getPlayer().gold) {
         GameScene.priceWarningTimer = 20;
         return false;
      }
      if (this.tab == 4) {
         // A running upgrade (positive upgradeSeconds) is paid with gems, otherwise with gold,
         // matching the two buttons refreshMenu builds for list 4.
         if (item.upgradeSeconds > 0) {
            if (item.fee > Hero.getPlayer().gems) {
               GameScene.altPriceWarningTimer = 20;
               return false;
            }
         } else if (item.fee > Hero.getPlayer().gold) {
            GameScene.priceWarningTimer = 20;
            return false;
         }
      }
      return true;
   }

   /**
    * Checks the price on the cursor row against the matching limit: gold for prices
    * (Hero.gemBalance in tab 7), gems for alternate prices.
    */
   public final boolean canBuy(ShopEntry entry) {
      ItemDef def = WorldScreen.findItemById((short)entry.itemId);
      int level;
      // Off touch, a level requirement above the player's limit refuses before any price check.
      if (Platform.current != Platform.PLATFORM_TOUCH && (level = def.lookupValue(8)) > 0 && Hero.getPlayer().levelLimit < level) {
         GameScene.levelWarningTimer = 20;
         return false;
      }
      int[] prices;
      // Lists other than 2 and 7 take their price arrays from the definition, like
      // countSelectable.
      if (this.tab != 2 && this.tab != 7) {
         prices = def.prices;
      } else {
         prices = entry.prices;
      }
      int[] altPrices;
      byte[] discounts;
      if (this.tab != 2 && this.tab != 7) {
         altPrices = def.altPrices;
         discounts = def.rentalDays;
      } else {
         altPrices = entry.altPrices;
         discounts = entry.discounts;
      }
      if (this.subCursor == 0) {
         int money = Hero.getPlayer().gold;
         if (this.tab == 7) {
            money = Hero.gemBalance;
         }
         // amountAt counts rows in the same order as countSelectable, so cursor picks the price
         // shown in that row.
         if (amountAt(prices, altPrices, discounts, this.cursor) > money) {
            GameScene.priceWarningTimer = 20;
            return false;
         }
      } else if (amountAt(prices, altPrices, discounts, this.cursor) > Hero.getPlayer().gems) {
         GameScene.altPriceWarningTimer = 20;
         return false;
      }
      return true;
   }

   /**
    * Returns the price on a given row, counting rows like countSelectable and paint. It returns 0
    * when the row does not exist or the arrays are missing, and 0 passes every affordability
    * check. Example: prices {0, 100}, altPrices {50, 0}, discounts {0, 7} give 100 for row 0 and
    * 50 for row 1.
    */
   private static int amountAt(int[] prices, int[] altPrices, byte[] discounts, int position) {
      int seen = -1;
      if (prices != null && altPrices != null && prices.length > 0) {
         for (int index = 0; index < prices.length; index++) {
            if (prices[index] > 0 && discounts[index] >= 0 && ++seen == position) {
               return prices[index];
            }
         }
         for (int index = 0; index < altPrices.length; index++) {
            if (altPrices[index] > 0 && discounts[index] >= 0 && ++seen == position) {
               return altPrices[index];
            }
         }
         return 0;
      }
      return 0;
   }

   /**
    * Builds the shown shop list from raw entries: sets touch filter groups, keeps the entries of
    * the current filter that are not type 5, copies each with its wrapped name and prices, marks
    * those whose id is in ownedIds, sorts them and passes them to setItems as list 2 or 7. mode
    * keeps the argument; on touch newMode is replaced by the filter group and only picks the
    * title.
    */
   public final void openItems(byte newMode, EntryList items, short[] ownedIds) {
      mode = newMode;
      if (Platform.current == Platform.PLATFORM_TOUCH) {
         newMode = filterGroups[filterIndex];
      }
      for (int index = 0; index < items.size(); index++) {
         ShopEntry entry;
         ItemDef def = WorldScreen.findItemById((short)(entry = (ShopEntry)items.elementAt(index)).itemId);
         // On touch each item is put into a filter group by overwriting its category, which changes
         // the source entry. Types 1, 2 and 4 go to group 1, types 3 and 5 to group 2, and
         // everything else to group 7. These are the values in filterGroups.
         if (Platform.current == Platform.PLATFORM_TOUCH) {
            if (def.type != 2 && def.type != 1 && def.type != 4) {
               if (def.type != 3 && def.type != 5) {
                  entry.category = 7;
               } else {
                  entry.category = 2;
               }
            } else {
               entry.category = 1;
            }
         }
      }
      // The raw list and ids are kept for changeTab, command 1001 and findPairedItem; the type 5
      // entries left out of the shown list are found there.
      this.pendingItems = items;
      this.pendingIds = ownedIds;
      EntryList shown = new EntryList();
      for (int index = 0; index < items.size(); index++) {
         ShopEntry entry = (ShopEntry)items.elementAt(index);
         ItemDef def;
         // Off touch every entry passes the filter test; only the type 5 test applies.
         if ((Platform.current != Platform.PLATFORM_TOUCH || entry.category == filterGroups[filterIndex] || entry.category == filterGroups[filterIndex])
               && (def = WorldScreen.findItemById((short)entry.itemId)).type != 5) {
            ShopEntry copy;
            (copy = new ShopEntry()).labels = Fonts.iconFont.wrap(def.name, cellSize - 20);
            // The copy's itemId is the definition's id. Shown cells are identified by it,
            // and ownedIds is matched against it.
            copy.itemId = def.id;
            copy.prices = entry.prices;
            copy.altPrices = entry.altPrices;
            copy.discounts = entry.discounts;
            // An owned id marks the copy visible, which makes paintItems draw the highlight behind
            // it.
            for (int owned = 0; owned < ownedIds.length; owned++) {
               if (copy.itemId == ownedIds[owned]) {
                  copy.visible = true;
                  break;
               }
            }
            copy.count = entry.count;
            shown.addElement(copy);
         }
      }
      // sorted is the same list object as shown, so both passes reorder what setItems receives.
      Vector sorted = shown;
      for (int index = 0; index < sorted.size(); index++) {
         ShopEntry entry;
         ItemDef def = WorldScreen.findItemById((short)(entry = (ShopEntry)sorted.elementAt(index)).itemId);
         // defense holds the definition's lookup 8, the value used elsewhere as the level
         // requirement; the second pass sorts by it.
         entry.defense = def.lookupValue(8);
         entry.type = def.type;
      }
      if (mode != 3) {
         // The first pass orders by ItemDef.categoryMap, highest first, and moves entries whose
         // itemId is -1 behind the rest. It is skipped in mode 3. Items are swapped in place, so
         // the order among equal keys is not kept.
         for (int index = 0; index < sorted.size() - 1; index++) {
            ShopEntry first = (ShopEntry)sorted.elementAt(index);
            for (int other = index + 1; other < sorted.size(); other++) {
               ShopEntry candidate;
               // Example: category ranks 1, 3, 2 end as 3, 2, 1.
               if ((candidate = (ShopEntry)sorted.elementAt(other)).itemId != -1
                     && (first.itemId == -1 || ItemDef.categoryMap[first.type] < ItemDef.categoryMap[candidate.type])) {
                  ShopEntry previous = first;
                  first = candidate;
                  sorted.setElementAt(first, index);
                  sorted.setElementAt(previous, other);
               }
            }
         }
      }
      // Among entries of equal category rank, or among all entries in mode 3, the lower defense
      // moves forward. Example: values 10, 5, 8 of one rank become 5, 8, 10.
      for (int index = 0; index < sorted.size() - 1; index++) {
         ShopEntry first = (ShopEntry)sorted.elementAt(index);
         for (int other = index + 1; other < sorted.size(); other++) {
            ShopEntry candidate = (ShopEntry)sorted.elementAt(other);
            if (first.itemId != -1 && (ItemDef.categoryMap[first.type] == ItemDef.categoryMap[candidate.type] || mode == 3) && candidate.defense < first.defense) {
               ShopEntry previous = first;
               first = candidate;
               sorted.setElementAt(first, index);
               sorted.setElementAt(previous, other);
            }
         }
      }
      // openShopPending sends the list into slot 7 instead of 2. It is reset so the next plain call uses
      // slot 2.
      if (openShopPending) {
         this.setItems(shown, (byte)7);
         openShopPending = false;
      } else {
         this.setItems(shown, (byte)2);
      }
      // Picks the title from the category; any other value leaves the previous title.
      switch (newMode) {
         case 1:
            titleText = Texts.categoryNames[0];
            break;
         case 2:
            titleText = Texts.categoryNames[1];
            break;
         case 3:
            titleText = Texts.categoryNames[2];
            break;
         case 7:
            titleText = Texts.categoryNames[3];
            break;
         case 8:
            titleText = Texts.categoryNames[4];
            break;
         case 100:
            titleText = Texts.categoryNames[5];
            // Mode 100 loads the shop button image drawn under the player card; it is loaded on
            // every mode 100 call.
            shopButtonImage = GameCanvas.loadImageQuiet("/shop/but.png");
            Hero.getPlayer().pendingFlag = -1;
            break;
         default:
            break;
      }
      this.show();
   }

   /**
    * openShopPending makes the next openItems call store its list in slot 7.
    */
   public static void openShop() {
      openShopPending = true;
      // The shop list requested here arrives through openItems, which stores it as list 7 while
      // the flag is set.
      PacketSender.getInstance().requestShop(7);
   }

   /**
    * On touch any result other than -1 shows the no-space toast and changes nothing else, and -1
    * does nothing. Off touch, a result in mode 100 while this is the dialog screen clears the same
    * screen fields as closing except mode; otherwise the menu is rebuilt. Command mode ends either
    * way.
    */
   public final void onBuyResult(short result) {
      if (Platform.current == Platform.PLATFORM_TOUCH) {
         if (result != -1) {
            GameCanvas.addToast(Texts.textNoSpace);
            return;
         }
      } else {
         if (mode == 100 && GameCanvas.dialogScreen == this) {
            this.pendingItems = null;
            GameCanvas.overlayScreen = null;
            GameCanvas.dialogScreen = null;
            WorldScreen.pendingDialogId = -1;
         } else {
            this.refreshMenu();
         }
         this.inCommandMode = false;
         this.inSubMenu = false;
      }
   }

   /**
    * Measures stat names and numbers to place the bar columns. labelWidth is the widest name,
    * valueWidth the widest value, and bonusWidth the widest "+gain" in tab 3. firstColumnX and secondColumnX
    * are the x positions of the first and second columns.
    */
   private void layoutItemLabels() {
      ItemDef item = null;
      byte current = this.useFocusedTab ? this.focusTab : this.tab;
      if (this.itemLists[current].size() > 0) {
         if (selectedIndices[current] >= this.itemLists[current].size()) {
            selectedIndices[current] = 0;
         }
         item = this.findItemData((ShopEntry)this.itemLists[current].elementAt(selectedIndices[current]));
      }
      if (item != null && item.keys != null) {
         int shown = 0;
         for (int index = 0; index < item.keys.length; index++) {
            if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")) {
               shown++;
            }
         }
         if (current == 4 && item.lookupKeys != null) {
            for (int index = 0; index < item.lookupKeys.length; index++) {
               if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
                  shown++;
               }
            }
         }
         byte nameWidth = 0;
         byte bonusWidth = 0;
         byte valueWidth = 0;
         this.labelWidth = 0;
         for (int index = 0; index < item.keys.length; index++) {
            // labelWidth also counts key 12, which the row count and bar drawing leave out.
            if (item.keys[index] != 8 && !Texts.gunStatNames[item.keys[index]].equals("")) {
               nameWidth = (byte)(Fonts.bodyFont.stringWidth(Texts.gunStatNames[item.keys[index]]) + 2);
               if (this.labelWidth < nameWidth) {
                  this.labelWidth = nameWidth;
               }
            }
         }
         if (current == 4 && item.lookupKeys != null) {
            for (int index = 0; index < item.lookupKeys.length; index++) {
               if (item.lookupValue(item.lookupKeys[index]) == 0 && !Texts.gunStatNames[item.lookupKeys[index]].equals("")) {
                  nameWidth = (byte)(Fonts.bodyFont.stringWidth(Texts.gunStatNames[item.lookupKeys[index]]) + 2);
                  if (this.labelWidth < nameWidth) {
                     this.labelWidth = nameWidth;
                  }
               }
            }
         }
         for (int index = 0; index < item.keys.length; index++) {
            byte width;
            if (item.keys[index] != 8 && item.keys[index] != 12 && !Texts.gunStatNames[item.keys[index]].equals("")
                  && (width = (byte)Fonts.bodyFont.stringWidth(new StringBuffer(String.valueOf(item.lookupValues[index])).toString())) > valueWidth) {
               valueWidth = width;
            }
         }
         if (current == 3 && item.lookupResults != null) {
            for (int index = 0; index < item.keys.length; index++) {
               int gain = item.lookupResult(item.keys[index]) - item.lookupValues[index];
               if (item.keys[index] == 1) {
                  gain = item.lookupValues[index] - item.lookupResult(item.keys[index]);
               }
               if (gain > 0 && Fonts.bodyFont.stringWidth(new StringBuffer("+").append(gain).toString()) > bonusWidth) {
                  bonusWidth = (byte)Fonts.bodyFont.stringWidth(new StringBuffer("+").append(gain).toString());
               }
            }
         }
         // numberWidth is the room right of the first column's bars for the value and any gain
         // text.
         byte numberWidth = (byte)(valueWidth + bonusWidth);
         // More than three stats need two columns; with fewer, only firstColumnX is set.
         if (shown > 3) {
            if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5) {
               // The two barWidth halves cancel, so firstColumnX is the centre of the area right
               // of panelX minus numberWidth minus 10, and the second column starts labelWidth
               // plus 10 past that centre.
               this.firstColumnX = (short)(DialogPanel.panelX + (GameCanvas.screenWidth - DialogPanel.panelX) / 2 + barWidth / 2 - barWidth / 2 - numberWidth - 10);
               this.secondColumnX = (short)(DialogPanel.panelX + (GameCanvas.screenWidth - DialogPanel.panelX) / 2 + barWidth / 2 + barWidth / 2 + this.labelWidth + 10);
               return;
            }
            if (GameCanvas.screenWidth >= 320) {
               this.firstColumnX = (short)(GameCanvas.screenWidth / 2 - numberWidth - 20);
               this.secondColumnX = (short)(GameCanvas.screenWidth / 2 + barWidth + this.labelWidth + 20);
               return;
            }
            this.firstColumnX = (short)(GameCanvas.screenWidth / 2 - numberWidth - 3);
            this.secondColumnX = (short)(GameCanvas.screenWidth / 2 + barWidth + this.labelWidth + 3);
            return;
         }
         // && binds before ||, so screens 240 pixels tall or less use the panel-side position in
         // every layout.
         if (mode != 100 && this.tab != 3 && this.tab != 4 && this.tab != 5 || GameCanvas.screenHeight <= 240) {
            this.firstColumnX = (short)(DialogPanel.panelX + (GameCanvas.screenWidth - DialogPanel.panelX) / 2 + barWidth / 2);
            return;
         }
         this.firstColumnX = (short)(GameCanvas.screenWidth / 2 + barWidth / 2 + this.labelWidth / 2 - 10);
      }
   }

   /**
    * Stores the detail sent for a slot in one of the visible lists. fee and requiredAmounts are reset, and
    * only tabs 3 and 4 keep the lookup data, the fee and the requirement.
    */
   public final void updateItemData(byte list, byte category, byte slot, byte[] keys, int[] values, byte[] lookupKeys, int[] lookupResults, int fee,
         byte suffix, byte stars, int upgradeSeconds, int requirement, String enchantLabel, String name) {
      // Detail for a list not shown in either strip is ignored, and so the item stays without
      // keys.
      if (list == this.tab || list == this.focusTab) {
         ItemDef item;
         (item = WorldScreen.findItemAt(slot, category)).keys = keys;
         // Clearing detailRequested lets refreshDetail ask again if keys are later cleared, as
         // refreshMenu does in list 4.
         item.detailRequested = false;
         item.lookupValues = values;
         item.suffix = suffix;
         item.stars = stars;
         item.fee = 0;
         item.requiredAmounts = new short[2];
         item.upgradeSeconds = upgradeSeconds;
         // Outside tabs 3 and 4 the menu is rebuilt only when a timed upgrade is running, so its
         // countdown button appears.
         if (this.tab != 4 && this.tab != 3) {
            if (upgradeSeconds > 0) {
               this.refreshMenu();
            }
         } else {
            item.lookupKeys = lookupKeys;
            item.lookupResults = lookupResults;
            item.fee = fee;
            item.enchantLabel = enchantLabel;
            if (this.tab == 4) {
               if (name != null) {
                  item.name = name;
               }
               // In list 4 the cell label is rewrapped with the item name and its +suffix, so the
               // strip shows the new level right away.
               ShopEntry entry;
               (entry = this.findEntry(slot, this.tab)).labels = Fonts.iconFont.wrap(new StringBuffer(String.valueOf(item.name))
                     .append(item.suffix > 0 ? new StringBuffer(" +").append(item.suffix).toString() : "").toString(),
                     cellSize - 20);
            }
            ItemDef def;
            if ((def = WorldScreen.findItemById(item.id)) != null) {
               // The requirement goes into requiredAmounts[0] for type 3 definitions and into requiredAmounts[1]
               // otherwise.
               item.requiredAmounts[def.type != 3 ? 1 : 0] = (short)requirement;
            }
            this.refreshMenu();
         }
         // The stat layout and compact bar rows are recomputed for the new keys after any menu
         // rebuild.
         this.updateItemState();
         this.layoutItemLabels();
      }
   }

   /**
    * Stores the material data of an item while tab 5 is shown: values are copied into lookupValues
    * as material ids, and requiredAmounts holds the matching amounts that paintStatRows lists.
    * Other tabs ignore the call.
    */
   public final void updateItemStats(byte category, byte slot, byte suffix, byte stars, short[] values, short[] requiredAmounts, int rate, int fee) {
      if (this.tab == 5) {
         ItemDef item;
         (item = WorldScreen.findItemAt(slot, category)).lookupValues = new int[values.length];
         for (int index = 0; index < values.length; index++) {
            item.lookupValues[index] = values[index];
         }
         item.suffix = suffix;
         item.stars = stars;
         item.fee = fee;
         item.rate = rate;
         item.requiredAmounts = requiredAmounts;
         this.refreshMenu();
      }
   }

   /**
    * Applies an improve result for a slot. Result 1 bursts 30 particles around the matching cell of
    * the current list. Then the slot's detail is requested again, with lists 5 and 6 requested as
    * list 4.
    */
   public final void onImproveResult(int list, int category, int result, int slot) {
      if (list == this.tab || list == 5) {
         if (result == 1) {
            int[] colors = {16711680, 16776960, 65280, 16777215, 255, 65535, 15790320, 12632256};
            Random random = new Random();
            for (int index = 0; index < this.itemLists[this.tab].size(); index++) {
               ShopEntry entry;
               if ((entry = (ShopEntry)this.itemLists[this.tab].elementAt(index)).slot == slot) {
                  for (int spark = 0; spark < 30; spark++) {
                     // Sparks start within 5 pixels of the cell centre, with x computed from the
                     // index alone; the particles are drawn after paintItems has translated by
                     // mainX and the scroll, so they appear over the cell.
                     Particle particle = new Particle(index * cellSize + cellSize / 2 - 5 + Geometry.nextInt(10), cellSize / 2 - 5 + Geometry.nextInt(10),
                           Math.abs(random.nextInt() % 8) + 3, Geometry.nextInt(180), colors[Geometry.nextInt(colors.length)]);
                     this.effects.addElement(particle);
                  }
                  break;
               }
            }
         }
         // Lists 5 and 6 are requested as list 4.
         PacketSender.getInstance().sendItemDetail(list != 5 && list != 6 ? list : 4, category, slot);
         this.refreshMenu();
      }
   }

   /**
    * Shows the message as a toast. A slot other than -1 removes that slot's entry from list 5 and
    * pulls the current tab's selection back to the last cell if it fell off the end. Then the menu
    * and detail are rebuilt.
    */
   public final void onDisassembleResult(byte slot, String message) {
      GameCanvas.addToast(message);
      if (slot != -1) {
         ShopEntry entry = this.findEntry(slot, 5);
         this.itemLists[5].removeElement(entry);
         if (selectedIndices[this.tab] >= this.itemLists[this.tab].size()) {
            selectedIndices[this.tab] = this.itemLists[this.tab].size() - 1;
         }
      }
      this.refreshMenu();
      this.refreshDetail(0);
   }

   /**
    * Linear search by slot; returns the first match or null when none matches.
    */
   private ShopEntry findEntry(int slot, int list) {
      for (int index = 0; index < this.itemLists[list].size(); index++) {
         ShopEntry entry;
         if ((entry = (ShopEntry)this.itemLists[list].elementAt(index)).slot == slot) {
            return entry;
         }
      }
      return null;
   }

   /**
    * Result 0 opens an upgrade button (1024) that shows cost with the gem suffix, next to a no
    * button. Any other result stores the new maxSlots and requests list 1 again so its locked
    * cells update.
    */
   public final void onUnlockResult(byte result, String message, byte slots, int cost) {
      if (result == 0) {
         EntryList buttons = new EntryList();
         this.leftCommand = new MenuCommand(new StringBuffer(String.valueOf(Texts.upgrade)).append(" \n").append(cost).append(Fonts.suffixGems).toString(), this,
               1024);
         buttons.addElement(this.leftCommand);
         this.rightCommand = new MenuCommand(Texts.no, this, 1009);
         buttons.addElement(this.rightCommand);
         DialogPanel.getInstance().open(buttons, message, false);
         return;
      }
      WorldScreen.maxSlots = slots;
      PacketSender.getInstance().requestItems(1);
   }

   /**
    * Rebuilds the buttons when the screen appears, in a state outside command mode.
    */
   public final void onShow() {
      this.refreshMenu();
      this.inCommandMode = false;
      this.inSubMenu = false;
   }

   public final void onHide() {
      this.refreshMenu();
   }

   /**
    * Opens the panel with no buttons and the please-wait text, after commands 1031 and 1032 send
    * their request.
    */
   private static void showPleaseWait() {
      EntryList buttons = new EntryList();
      DialogPanel.getInstance().open(buttons, Texts.pleaseWait, false);
   }

   /**
    * Result 0 opens an accept button (1032) with the title; results 1 and 2 show the message as a
    * toast, request list 1 again and rebuild the menu. Other results do nothing.
    */
   public final void onDialogResult(byte result, String title, String message) {
      switch (result) {
         case 0: {
            EntryList buttons = new EntryList();
            this.leftCommand = new MenuCommand(Texts.textAccept, this, 1032);
            buttons.addElement(this.leftCommand);
            this.rightCommand = new MenuCommand(Texts.no, this, 1009);
            buttons.addElement(this.rightCommand);
            DialogPanel.getInstance().open(buttons, title, false);
            return;
         }
         case 1:
         case 2:
            GameCanvas.addToast(message);
            PacketSender.getInstance().requestItems(1);
            this.refreshMenu();
            break;
         default:
            break;
      }
   }

   /**
    * Static helpers in this package for code outside the class to reach private state and methods
    * of a given screen.
    */
   static ItemDef accessItemData(ShopScreen screen, ShopEntry entry) {
      return screen.findItemData(entry);
   }

   /**
    * Always refreshes with step 0, which also rebuilds the menu.
    */
   static void refreshSelection(ShopScreen screen, int step) {
      screen.refreshDetail(0);
   }

   static boolean isFocusedTab(ShopScreen screen) {
      return screen.useFocusedTab;
   }

   static int getSubCursor(ShopScreen screen) {
      return screen.subCursor;
   }

   static int getItemCursor(ShopScreen screen) {
      return screen.itemCursor;
   }

   static void clearSubMenu(ShopScreen screen, boolean value) {
      screen.inSubMenu = false;
   }

   static void clearCommandMode(ShopScreen screen, boolean value) {
      screen.inCommandMode = false;
   }

   static int getCursor(ShopScreen screen) {
      return screen.cursor;
   }
}
