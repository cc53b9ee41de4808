/*
 * Runs a singleton info screen that shows a horizontally scrolling strip of slots in one of three
 * modes (counts, gun levels or units) above a two-column stats table. setup stores the caller's
 * arrays and preformats the level strings, and when ready is set it enters the scene and builds
 * the dialog buttons. onCommand switches between modes and rebuilds the buttons. Each frame,
 * update turns key presses and pointer drags into a selection and a scroll target, tick eases the
 * scroll offset toward that target and plays out flings, and renderScene draws only the slots that
 * are visible. The scroll state is held in static fields, so buildButtons resets it whenever a
 * mode is shown.
 */
package unnamed;

import main.GameCanvas;

public final class UpgradeMenu extends GameScene implements CommandListener {
	/**
	 * Places the strip directly below the header.
	 */
	public UpgradeMenu() {
		this.listTop = (byte) Layer.headerHeight;
	}
	
	/**
	 * Set to null by the back command, so the next getInstance call builds a fresh screen.
	 */
	private static UpgradeMenu instance;
	
	public final void setup(String unitName, byte elementIndex, int[] counts, int[] statValues, byte[] guns, int[] progress, short[] units, byte[] unitLevels, int[] unitHealth) {
		ShopScreen.loadShopImages();
		
		this.units = units;
		this.unitLevels = unitLevels;
		this.unitHealth = unitHealth;
		
		this.counts = counts;
		this.guns = guns;
		// Holds one formatted string per progress entry; renderScene indexes it by gun slot, so
		// progress has to line up with guns.
		gunLevels = new String[progress.length];
		for (int index = 0; index < gunLevels.length; ++index) {
			gunLevels[index] = getLevelGun(progress[index]);
		}
		
		// stats is static and refers to the caller's array itself; renderScene draws every entry,
		// so Texts.profileLabels needs at least as many names.
		stats = statValues;
		
		// Split the first stat into a level and the percentage reached within that level
		int remainder = stats[0];

		// Level n takes n * 100 points. For stats[0] = 350, subtracting 100 leaves 250 at level 2,
		// subtracting 200 leaves 50 at level 3, and 50 - 300 is negative, so the loop stops at
		// level 3 with remainder 50.
		int level;
		for (level = 1; remainder - level * 100 >= 0; ++level) {
			remainder -= level * 100;
		}

		// percent is in hundredths of a percent: 50 * 10000 / 300 = 1666, which becomes
		// "3+16.66%". The zero padding to three digits keeps a whole part, so 5 becomes "005" and
		// then "0.05".
		int percent = remainder * 10000 / (level * 100);
		String percentStr = new StringBuilder(String.valueOf(percent)).toString();
		while (percentStr.length() < 3) {
			percentStr = "0" + percentStr;
		}
		String fraction = percentStr.substring(percentStr.length() - 2);
		String whole = percentStr.substring(0, percentStr.length() - 2);
		levelProgress = level + "+" + whole + "." + fraction + "%";
						
		// When ready is false, only the data is stored: no scene is entered and no buttons are
		// built.
		if (!ready) {
			return;
		}

		enter();
		WorldScreen.pendingDialogId = -1;
		if (GameCanvas.overlayScreen == null) {
			GameCanvas.overlayScreen = DialogPanel.getInstance();
		}
		buildButtons();
		
		DialogPanel.getInstance().mobName = unitName;

		// Without pointer input the columns sit at fixed positions (45, and screenWidth - 78,
		// which is 162 on a 240-wide screen); with pointer input they are placed relative to the
		// dialog panel.
		if (!GameCanvas.pointerSupported) {
			firstColumnX = 45;
			secondColumnX = (short) (GameCanvas.screenWidth - 38 - 40);
		} else {
			firstColumnX = (short) DialogPanel.panelX;
			secondColumnX = (short) (firstColumnX + ((GameCanvas.screenWidth - DialogPanel.panelX) / 2) + 20);
		}
	}

	/**
	 * Each mode offers buttons for the other two modes, showing gun and car buttons only when
	 * their arrays are non-empty, and always ends with back, which takes focus. Then the strip is
	 * sized for the chosen mode's array and the scroll state is reset.
	 */
	private void buildButtons() {
		EntryList buttons = new EntryList();

		// Add button
		if (mode == MODE_COUNTS) {
			if (gunLevels != null && gunLevels.length > 0) {
				buttons.addElement(new MenuCommand(Texts.gunInfo, this, ID_LEVELS));
			}
			
			if (units != null && units.length > 0) {
				buttons.addElement(new MenuCommand(Texts.carInfo, this, ID_STATS));
			}
		} else if (mode == MODE_LEVELS) {
			buttons.addElement(new MenuCommand(Texts.info, this, ID_AMOUNTS));
			
			if (units != null && units.length > 0) {
				buttons.addElement(new MenuCommand(Texts.carInfo, this, ID_STATS));
			}
		} else if (mode == MODE_STATS) {
			buttons.addElement(new MenuCommand(Texts.info, this, ID_AMOUNTS));
			
			if (gunLevels != null && gunLevels.length > 0) {
				buttons.addElement(new MenuCommand(Texts.gunInfo, this, ID_LEVELS));
			}
		}
		MenuCommand backButton;
		buttons.addElement(backButton = new MenuCommand(Texts.back, this, ID_BACK));
		
		DialogPanel.getInstance().open(buttons, "", false);
		focusedCommand = backButton;
		
		if (mode == MODE_COUNTS) {
			// The stats mode sizes the strip by unitLevels, and renderScene also reads units and
			// unitHealth at the same indexes, so these three arrays need matching lengths.
			slotCount = counts.length;
		} else if (mode == MODE_LEVELS) {
			slotCount = guns.length;
		} else {
			slotCount = unitLevels.length;
		}
		// scrollWidth is how far the strip overflows the screen, and startOffsetX centers a strip
		// that is narrower than the screen: 2 slots are 160 on a 240 screen, giving scroll 0 and
		// offset 40.
		scrollWidth = (slotCount * itemSize - GameCanvas.screenWidth);
		if (scrollWidth < 0) {
			scrollWidth = 0;
		}
		dragTarget = 0;
		dragOffset = 0;
		startOffsetX = ((GameCanvas.screenWidth - slotCount * itemSize) / 2);

		if (startOffsetX < 0) {
			startOffsetX = 0;
		}
	}
	
	private int[] counts;

	private String levelProgress;

	private String[] gunLevels;

	private static int[] stats = new int[6];
	
	private byte[] guns;

	private short[] units;

	private byte[] unitLevels;

	private int[] unitHealth;

	/**
	 * Each level's threshold is five times the last: 10, 50, 250 and so on. For progress 35, the
	 * loop passes level 1 with 25 left against 50, and 25 * 10000 / 50 = 5000 shows as "1+50%".
	 * After the loop progress is below threshold, so the value stays under 10000, which is under
	 * 100%.
	 */
	private static String getLevelGun(int progress) {
		Logger.log("getLevelGun: " + progress);
		int level = 0;
		int threshold = 10;
		
		while (progress >= threshold) {
			level++;
			progress -= threshold;
			threshold *= 5;
		}

		if (progress == 0) return level + "+0%";
		progress *= 10000;
		progress /= threshold;
		String value = String.valueOf(progress);
		String formatted;
		try {
			// Dropping the last two digits turns hundredths of a percent into whole percent; a
			// value under 100 is under one percent and shows 0.
			formatted = value.length() > 2 ? value.substring(0, value.length() - 2) : "0";
		} catch (Exception e) {
			formatted = value;
		}
		return String.valueOf(level) + "+" + formatted + "%";
	}

	/**
	 * The mode field starts at 0, which is MODE_COUNTS, so the first build shows counts.
	 */
	private static byte MODE_COUNTS = 0;

	private static byte MODE_LEVELS = 1;

	private static byte MODE_STATS = 2;

	private byte listTop;

	private int slotCount;

	private static final int ID_AMOUNTS = 1001;

	private static final int ID_BACK = 1002;

	private static final int ID_LEVELS = 1003;

	private static final int ID_STATS = 1004;

	private String[][] gunNameLines;

	/**
	 * Sets both slot width and slot height; layout, hit testing, selection and scroll extent all
	 * derive from it.
	 */
	private byte itemSize = 80;
	
	private byte selectedIndex;
	
	/**
	 * dragOffset is the current scroll position and dragTarget the position tick eases toward.
	 */
	private static int dragTarget;

	private static int dragOffset;

	/**
	 * Carries the sub-pixel remainder of the easing in sixteenths between frames.
	 */
	private static int dragVelocity;

	private static int scrollStep;

	private static int scrollWidth;

	private int firstColumnX;

	private int secondColumnX;

	public static boolean ready;

	private byte mode;

	private int startOffsetX;

	/**
	 * Holds the scroll position at touch-down and accumulates the drag from there.
	 */
	private int savedScroll = 0;

	private MenuCommand focusedCommand;

	public static UpgradeMenu getInstance() {
		if (instance == null) {
			return instance = new UpgradeMenu();
		}
		return instance;
	}

	public final void onCommand(int command) {
		switch (command) {
		// ID_AMOUNTS returns to the counts view.
		case ID_AMOUNTS:
			mode = MODE_COUNTS;
			buildButtons();
			return;

		case ID_BACK:
			// Returns to the world screen and releases the shop images that setup loaded.
			WorldScreen.getInstance().enter();
			instance = null;
			GameCanvas.overlayScreen = null;
			ShopScreen.releaseImages();
			return;

		case ID_LEVELS:
			// Wraps every gun name to itemSize - 10 before switching mode, because renderScene in
			// levels mode reads gunNameLines for each slot.
			gunNameLines = new String[guns.length][];

			for (int index = 0; index < gunNameLines.length; ++index) {
				ItemDef gunDef = WorldScreen.findItemById(guns[index]);

				gunNameLines[index] = Fonts.bodyFont.wrap(gunDef.name, itemSize - 10);
			}

			mode = MODE_LEVELS;
			buildButtons();
			return;

		case ID_STATS:
			mode = MODE_STATS;
			buildButtons();
			return;

		default:
			return;
		}
	}

	private long timer;

	private boolean keyMoved;

	private int cooldown;

	private int flingVelocity;

	private long moveTime;

	/**
	 * Called once per frame.
	 */
	public final void tick() {
		if (cooldown > 0) --cooldown;
		if (flingVelocity != 0) {
			if (dragOffset < 0 || dragOffset > scrollWidth) {
				// Only outside 0..scrollWidth is a fling clamped to ±500 and cut by a fifth per
				// frame, stopping once Geometry.abs(flingVelocity / 10) is 10 or less.
				if (flingVelocity > 500) flingVelocity = 500;
				else if (flingVelocity < -500) flingVelocity = -500;
				flingVelocity -= flingVelocity / 5;
				if (Geometry.abs(flingVelocity / 10) <= 10) flingVelocity = 0;
			}
			// A fling moves the strip by a fifteenth of its velocity per frame and then loses a
			// twentieth of it plus one toward zero.
			dragOffset = dragTarget = dragOffset + flingVelocity / 15;
			if (flingVelocity != 0) flingVelocity -= flingVelocity / 20 + (flingVelocity > 0 ? 1 : -1);
		} else if (dragOffset < 0) {
			dragTarget = 0;
		} else if (dragOffset > scrollWidth) {
			dragTarget = scrollWidth;
		}
		
		// Ease the offset towards the target
		if (dragOffset != dragTarget) {
			// The distance times 4 is added to the velocity and the offset moves by velocity / 16,
			// so each frame covers about a quarter of the gap. For target 100 from 0, the offset
			// moves 25 and then 18, with 12 carried. The shift floors and the mask keeps the
			// matching remainder, so no motion is lost, including for negative steps.
			scrollStep = ((dragTarget - dragOffset) << 2);
			dragVelocity += scrollStep;
			dragOffset += dragVelocity >> 4;
			dragVelocity &= 15;
		}
	}

	private int lastTouchX;

	private boolean dragging;
	
	private int sampleX;
	
	private long touchDownTime;
	
	public final void renderScene(ScaledGraphics g) {
		// 1.Draw bg
		ShopScreen.paintBackground(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, g);

		UiAssets.drawBackdrop(g, 0);

		UiAssets.drawBanner(g, GameCanvas.screenWidth - 3, Layer.headerHeight / 2, true, false, true);

		GameCanvas.centerCamera(g);

		Fonts.titleFont.drawString(g, Texts.infoTitle, 10, Layer.headerHeight / 2 - Fonts.titleFont.getHeight() / 2, 0);

		// 2.Draw items
		g.translate(0, listTop);
		// Shifts the whole strip left by the scroll offset; startOffsetX is added below for
		// centering.
		g.translate(-dragOffset, 0);
		
		String label;
		int itemTextMargin = Fonts.smallFont.getHeight() + 4;
		if (GameCanvas.screenHeight <= 240) {
			itemTextMargin = Fonts.smallFont.getHeight();
		}

		// Only the slots on screen are drawn, plus two for partial slots at the edges. At offset
		// 170 on a 240 screen, indexes 2 up to 7 are drawn, capped at slotCount.
		int startIndex = dragOffset / itemSize;
		if (startIndex < 0) {
			startIndex = 0;
		}
		int endIndex = GameCanvas.screenWidth / itemSize + startIndex + 2;
		if (endIndex > slotCount) {
			endIndex = slotCount;
		}
		
		// Draw the visible items
		g.translate(startOffsetX, 0);
		if (mode == MODE_COUNTS) {
			for (int i = startIndex; i < endIndex; ++i) {
				g.drawImage(ShopScreen.popupImage, i * itemSize + 1, 3, 0);
				
				// Focus marker
				if (i == selectedIndex) {
					g.drawImage(ShopScreen.buttonFocusImages[0], i * itemSize + 1 + 39 - 34, 8, 0);
				}
				
				// Texts.statLabels is indexed by slot, so it needs at least counts.length entries.
				label = Texts.statLabels[i];
				Fonts.bodyFont.drawString(g, label, i * itemSize + 1 + itemSize / 2, 3 + itemSize / 2 - itemTextMargin, 2);
				Fonts.bodyFont.drawString(g, new StringBuilder().append(counts[i]).toString(), i * itemSize + 1 + itemSize / 2,
						3 + itemSize / 2 + itemTextMargin / 2, 2);
			}
		} else if (mode == MODE_LEVELS) {
			for (int i = startIndex; i < endIndex; ++i) {
				g.drawImage(ShopScreen.popupImage, i * itemSize + 1, 3, 0);
				
				// Focus marker
				if (i == selectedIndex) {
					g.drawImage(ShopScreen.buttonFocusImages[0], i * itemSize + 1 + 39 - 34, 8, 0);
				}
				
				ItemDef itemDef = WorldScreen.findItemById(guns[i]);
				// The icon is raised by one detail-font line for each extra wrapped name line, so
				// longer names do not overlap it.
				ImageCache.drawIcon(g, itemDef.iconId, i * itemSize + 1 + itemSize / 2, 3 + itemSize / 2 - 10 - Fonts.detailFont.getHeight() * (gunNameLines[i].length - 1), 2, 3);
				Fonts.bodyFont.drawString(g, "Lv " + gunLevels[i], i * itemSize + 1 + itemSize / 2,
						itemSize - Fonts.detailFont.getHeight() - 10 - Fonts.detailFont.getHeight() * gunNameLines[i].length, 2);
				for (int j = 0; j < gunNameLines[i].length; ++j) {
					Fonts.detailFont.drawString(g, gunNameLines[i][j], i * itemSize + 1 + itemSize / 2,
							itemSize - 9 - Fonts.detailFont.getHeight() * gunNameLines[i].length + j * Fonts.detailFont.getHeight(), 2);
				}
			}
		} else {
			for (int i = startIndex; i < endIndex; ++i) {
				g.drawImage(ShopScreen.popupImage, i * itemSize + 1, 3, 0);
				
				// Focus marker
				if (i == selectedIndex) {
					g.drawImage(ShopScreen.buttonFocusImages[0], i * itemSize + 1 + 39 - 34, 8, 0);
				}
				
				ItemDef itemDef = WorldScreen.findItemById(units[i]);
				ImageCache.drawIcon(g, itemDef.iconId, i * itemSize + 1 + itemSize / 2, 3 + itemSize / 2 - 5 - Fonts.detailFont.getHeight() * 1, 2, 3);
				Fonts.bodyFont.drawString(g, "Lv " + unitLevels[i], i * itemSize + 1 + itemSize / 2,
						itemSize - Fonts.detailFont.getHeight() - 9 - Fonts.detailFont.getHeight(), 2);
				Fonts.detailFont.drawString(g, new StringBuilder(String.valueOf(unitHealth[i])).append("hp").toString(),
						i * itemSize + 1 + itemSize / 2, itemSize - Fonts.detailFont.getHeight() - 9, 2);
			}
		}

		// Draw stats
		GameCanvas.centerCamera(g);
		// Moves the stats table below the strip; on screens 240 high or less the 5-unit gap is
		// dropped.
		g.translate(0, listTop + (GameCanvas.screenHeight > 240 ? itemSize + 5 : itemSize));

		int column = firstColumnX;
		Fonts.detailFont.drawString(g, Texts.fightLabel, column, 0, 0);
		Fonts.detailFont.drawString(g, Texts.arenaLabel, secondColumnX, 0, 0);
		Fonts.detailFont.drawString(g, Texts.followLabel, secondColumnX, itemTextMargin * 2, 0);

		int row = 1;
		// Stats 0 to 3 fill rows 1 to 4 of the first column. Stat 4 goes in row 1 of the second
		// column, row 2 is skipped where Texts.followLabel is drawn, and stat 5 lands in row 3.
		for (int statIndex = 0; statIndex < stats.length; ++statIndex) {
			String value;
			if (statIndex == 0) {
				value = levelProgress;
			} else {
				value = String.valueOf(stats[statIndex]);
			}
			Fonts.smallFont.drawString(g, String.valueOf(Texts.profileLabels[statIndex]) + value, column + 10, row * itemTextMargin, 0);
			row++;
			// Leave the row of the range value free in the second column
			if (statIndex == 4) {
				++row;
			}

			// Remaining stats go into the second column
			if (statIndex == 3) {
				row = 1;
				column = secondColumnX;
			}
		}
	}

	public final void update() {
		super.update();
		timer++;
		// Restarts the frame counter if it wraps, so the frame differences below stay
		// non-negative.
		if (timer < 0L) timer = 0L;

		keyMoved = false;
		// Keys 4 and 6 move the selection left and right with wraparound; clearing the flag makes
		// one press count once.
		if (GameCanvas.keyPressedNow[4]) {
			GameCanvas.keyPressedNow[4] = false;
			--selectedIndex;
			if (selectedIndex < 0) selectedIndex = (byte) (slotCount - 1);
			keyMoved = true;
		} else if (GameCanvas.keyPressedNow[6]) {
			GameCanvas.keyPressedNow[6] = false;
			keyMoved = true;
			selectedIndex++;
			if (selectedIndex >= slotCount) selectedIndex = 0;
		}
		
		// A touch-down inside the strip band consumes the press, records the start and stops any
		// fling.
		if (GameCanvas.pointerActive[0] && GameCanvas.isPointerInRectAlt(startOffsetX, listTop, GameCanvas.screenWidth, itemSize)) {
			lastTouchX = GameCanvas.dragStartX[0];
			GameCanvas.pointerActive[0] = false;
				
			touchDownTime = timer;
			savedScroll = dragOffset;
			dragging = true;
			flingVelocity = 0;
		}
		if (dragging) {
			long heldTime = timer - touchDownTime;
			int flingDistance;
			// deltaX is positive when the finger moves left, which raises the offset and moves the
			// content left with it.
			int deltaX = lastTouchX - GameCanvas.pointerX[0];
			lastTouchX = GameCanvas.pointerX[0];
			
			if (GameCanvas.pointerDownNow[0]) {
				// Samples the pointer every other frame; on release, the distance from this sample
				// measures the recent swipe.
				if (timer % 2L == 0L) {
					sampleX = GameCanvas.pointerX[0];
					moveTime = timer;
				}
				flingVelocity = 0;
					
				// Inside the scroll range the strip follows the finger pixel for pixel; at or past
				// an edge it moves by only half of GameCanvas.pointerDeltaX(), which resists overscroll.
				if (dragTarget > 0 && dragTarget < scrollWidth) {
					dragTarget = savedScroll + deltaX;
					savedScroll = dragTarget;
				} else {
					dragTarget = savedScroll + GameCanvas.pointerDeltaX() / 2;
				}
				dragOffset = dragTarget;
					
				// For the first 20 frames of a hold, the selection follows the slot under the
				// finger: offset 80 plus pointer 100, minus startOffsetX 0, divided by 80 gives
				// slot 2.
				if (heldTime < 20L) {
					selectedIndex = (byte) ((dragTarget + GameCanvas.pointerX[0] - startOffsetX) / itemSize);
					if (selectedIndex < 0) selectedIndex = 0;
					if (selectedIndex >= slotCount) selectedIndex = (byte) (slotCount - 1);
				}
			}
				
			if (GameCanvas.pointerReleasedNow[0]) {
				dragging = false;
				
				// A swipe of more than 20 units within 20 frames, released inside the scroll
				// range, flings at distance / frames * 10. Sample 200, release 140 and 2 frames
				// give 300, which moves the strip 20 units in the first tick.
				flingDistance = sampleX - GameCanvas.pointerX[0];
				
				int flingFrames = (int) (timer - moveTime);
				if (Geometry.abs(flingDistance) > 20 && flingFrames < 20) {
					if (dragTarget > 0 && dragTarget < scrollWidth) flingVelocity = flingDistance / flingFrames * 10;
				}
				moveTime = -1L;
				// A short tap with little movement sets cooldown, which tick counts down
				// by one per frame.
				if (Geometry.abs(GameCanvas.pointerDeltaX()) < 10 && heldTime <= 4L) {
					cooldown = 5;
				}
				dragging = false;
				GameCanvas.pointerDownNow[0] = false;
				GameCanvas.pointerReleasedNow[0] = false;
			}
		}
					
		// Centers the focused slot, clamped to the scroll range: slot 3 on a 240 screen targets
		// 240 - 120 + 40 = 160.
		if (keyMoved) {
			// Center focused button
			dragTarget = selectedIndex * itemSize - GameCanvas.screenWidth / 2 + itemSize / 2;
			if (dragTarget > scrollWidth) {
				dragTarget = scrollWidth;
			} else if (dragTarget < 0) {
				dragTarget = 0;
			}
		}
	}
}
