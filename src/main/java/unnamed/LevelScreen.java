package unnamed;

/**
 * Horizontally scrolling strip of cards with a popup menu. Each card
 * shows an animated sprite, a state badge, an experience value and
 * either its progress ("current/max") or, when selected, its level.
 *
 * <p>State arrays (all indexed by card):</p>
 * <ul>
 *   <li>{@code unitIds} — template ID per card</li>
 *   <li>{@code unitLevels} — level display value</li>
 *   <li>{@code unitCurrent} — current progress value</li>
 *   <li>{@code unitMax} — maximum progress value</li>
 *   <li>{@code unitExp} — experience value</li>
 *   <li>{@code animFrame} — per-card animation frame index</li>
 *   <li>{@code unitState} — per-card state (0, 1 or 2)</li>
 * </ul>
 */
public final class LevelScreen extends GameScene implements CommandListener {

	/**
	 * Cleared by command 1001, so the next getInstance() builds a fresh screen.
	 */
	public static LevelScreen instance;
	public static LevelScreen getInstance() {
		if (instance == null) {
			instance = new LevelScreen();
		}
		return instance;
	}

	private int cardCount;
	private byte topOffset;
	private byte selectedIndex;
	private byte cellSize = 80;

	private short[] unitIds;
	private int[] unitLevels;
	private int[] unitCurrent;
	private int[] unitMax;
	private int[] unitExp;
	private byte[] animFrame;
	private byte[] unitState;

	// Touch strip
	private boolean allLocked = true;
	private boolean dragging;
	private boolean snapped;
	private int pressScroll = 0;
	private long dragStartTime;
	private int sampleX;
	private long lastSampleTick;

	// Scroll state
	private int scrollPos;      // target position
	private int scrollOffset;  // visual offset
	private int scrollVelocity; // spring velocity
	private int scrollForce;  // spring force

	// Input timing
	private long tickCount;
	private int maxScroll;
	private int leftMargin;
	private int lastPointerX;
	private int delayCounter;
	private int dragVelocity;

	/**
	 * Stores the card data, loads the shop images, builds the popup menu
	 * and resets the scroll position and limits.
	 *
	 * @param unitState   state per card
	 * @param unitIds     template ID per card
	 * @param unitLevels  level display value per card
	 * @param unitCurrent current progress value per card
	 * @param unitMax     maximum progress value per card
	 * @param unitExp     experience value per card
	 */
	public final void open(byte[] unitState, short[] unitIds,
	                       int[] unitLevels, int[] unitCurrent,
	                       int[] unitMax, int[] unitExp) {

		// cardCount comes from unitIds. Every other array passed in must be at least that long.
		cardCount = unitIds.length;
		animFrame = new byte[cardCount];
		this.unitIds = unitIds;
		this.unitLevels = unitLevels;
		this.unitCurrent = unitCurrent;
		this.unitMax = unitMax;
		this.unitState = unitState;
		this.unitExp = unitExp;

		ShopScreen.loadShopImages();

		topOffset = (byte) Layer.headerHeight;

		WorldScreen.pendingDialogId = -1;
		// The menu overlay is installed only if no overlay is open already.
		if (main.GameCanvas.overlayScreen == null) {
			main.GameCanvas.overlayScreen = DialogPanel.getInstance();
		}

		allLocked = true;

		// allLocked stays true only when every state is 0, and also when the array is empty.
		for (int i = 0; i < unitState.length; i++) {
			if (unitState[i] != 0) {
				allLocked = false;
				break;
			}
		}

		// showMenu reads the arrays at selectedIndex, which open() does not reset. The arrays
		// therefore must not be empty.
		showMenu(allLocked);

		// Example: 5 cards * 80 = 400 on a 240-wide screen gives 160. A strip narrower than the
		// screen gives 0.
		maxScroll = cardCount * cellSize - main.GameCanvas.screenWidth;

		if (maxScroll < 0) {
			maxScroll = 0;
		}

		scrollPos = 0;
		scrollOffset = 0;
		// Centres a narrow strip. Example: 2 cards on a 240-wide screen give (240 - 160) / 2 = 40.
		leftMargin = (main.GameCanvas.screenWidth - cardCount * cellSize) / 2;

		if (leftMargin < 0) {
			leftMargin = 0;
		}

		enter();
	}

	/**
	 * Builds the popup menu.
	 *
	 * <p>Adds command 1002 when any card has state {@code 2}, command 1003
	 * when {@code allLocked} is true, and always command 1001. The popup
	 * description shows the selected card's progress as "current/max".</p>
	 *
	 * @param allLocked whether the 1003 entry is offered
	 */
	public final void showMenu(boolean allLocked) {

		EntryList menuItems = new EntryList();
		boolean claimable = false;

		for (int i = 0; i < this.unitState.length; i++) {
			if (this.unitState[i] == 2) {
				claimable = true;
				break;
			}
		}
		if (claimable) {
			menuItems.addElement(new MenuCommand(Texts.claimLabel, this, 1002));
		}
		if (allLocked) {
			menuItems.addElement(new MenuCommand(Texts.select, this, 1003));
		}
		menuItems.addElement(new MenuCommand(Texts.back, this, 1001));

		DialogPanel.getInstance().open(menuItems, "", false);
		DialogPanel.getInstance().setDescription(new StringBuffer(String.valueOf(Texts.progressLabel)).append(" ").append(this.unitCurrent[this.selectedIndex]).append("/").append(this.unitMax[this.selectedIndex]).toString());
	}

	/**
	 * Executes a popup command.
	 *
	 * <ul>
	 *   <li>{@code 1001} — return to the map screen and release this
	 *       screen, the overlay and the shop images.</li>
	 *   <li>{@code 1002} — send request {@code (1, 0)}.</li>
	 *   <li>{@code 1003} — send request {@code (2, selectedIndex)}, then
	 *       rebuild the menu without the 1003 entry.</li>
	 * </ul>
	 *
	 * @param command the popup command id.
	 */
	public final void onCommand(int command) {
		switch (command) {
			case 1001:
				WorldScreen.getInstance().enter();
				// Dropping the singleton makes the next open start from a fresh instance.
				instance = null;
				main.GameCanvas.overlayScreen = null;
				ShopScreen.releaseImages();
				break;

			case 1002:
				PacketSender.getInstance().sendClanBuyQuest(1, 0);
				break;

			case 1003:
				PacketSender.getInstance().sendClanBuyQuest(2, selectedIndex);
				// Rebuilds the menu without the 1003 entry.
				showMenu(false);
		}
	}

	/**
	 * Per-frame scroll update.
	 *
	 * <ol>
	 *   <li>Pending tap delay: {@code delayCounter} counts down and the
	 *       menu is rebuilt when it reaches zero.</li>
	 *   <li>Fling: while {@code dragVelocity} is non-zero the offset moves
	 *       by {@code dragVelocity / 15} and the velocity decays by
	 *       {@code velocity / 20 + 1}. While the offset is outside
	 *       {@code [0, maxScroll]} the velocity is also clamped to ±500,
	 *       reduced by a fifth and dropped when small.</li>
	 *   <li>Without a fling, an out-of-range offset gets a target at the
	 *       nearest edge.</li>
	 *   <li>The offset eases toward the target, keeping the low four bits
	 *       of the accumulated velocity.</li>
	 * </ol>
	 */
	public final void tick() {

		// Pending tap delay
		if (delayCounter > 0) {
			delayCounter -= 1;

			if (delayCounter == 0) {
				refreshMenu();
			}
		}

		// Fling
		if (dragVelocity != 0) {
			// Out of bounds: clamp and damp the velocity
			if (scrollOffset >= 0
					&& scrollOffset <= maxScroll) {

			} else {
				if (dragVelocity > 500) {
					dragVelocity = 500;
				} else if (dragVelocity < -500) {
					dragVelocity = -500;
				}

				// Outside the range the fling loses a fifth per frame. For example, 500 becomes
				// 400, then 320.
				dragVelocity -= dragVelocity / 5;

				// Any |velocity| below 110 gives |v / 10| <= 10, so the fling stops.
				if (Geometry.abs(dragVelocity / 10) <= 10) {
					dragVelocity = 0;
				}
			}

			// Apply velocity to scroll offset
			scrollOffset = scrollOffset + dragVelocity / 15;
			scrollPos = scrollOffset;

			// Decelerate
			if (dragVelocity != 0) {
				// For example, 100 becomes 100 - (5 + 1) = 94.
				dragVelocity -= dragVelocity / 20 + 1;
			}
		} else if (scrollOffset < 0) {
			scrollPos = 0;
		} else if (scrollOffset > maxScroll) {
			scrollPos = maxScroll;
		}

		// Ease toward the target
		if (scrollOffset != scrollPos) {
			// The force is 4 times the distance, accumulated in sixteenths. Shifting by 4 moves
			// whole pixels and the mask keeps the remainder. Example: distance 40 gives 160, a
			// 10-pixel move and remainder 0.
			scrollForce = (scrollPos - scrollOffset) << 2;
			scrollVelocity += scrollForce;

			scrollOffset = scrollOffset + (scrollVelocity >> 4);
			scrollVelocity &= 15;
		}
	}

	/**
	 * Processes key and pointer input for the card strip.
	 *
	 * <ul>
	 *   <li>Keys 4 and 6 move the selection one card back or forward,
	 *       wrapping around, and rebuild the menu.</li>
	 *   <li>A pointer press inside the strip starts a drag.</li>
	 *   <li>While the pointer is down the strip follows it; within the
	 *       first 20 ticks the card under the pointer becomes selected.
	 *       Every other tick the pointer position is sampled.</li>
	 *   <li>On release a fast enough move starts a fling; a release with
	 *       little total movement counts as a tap, which rebuilds the
	 *       menu at once or after 5 ticks for a quick tap.</li>
	 * </ul>
	 *
	 * <p>When the selection was moved by key, the target is set so the
	 * selected card is centred, clamped to [0, maxScroll].</p>
	 */
	public final void update() {

		super.update();
		tickCount += 1L;
		// Keeps the tick counter non-negative after it overflows.
		if (tickCount < 0L)
			tickCount = 0L;

		// Cleared every call, so centring below applies only on frames where a key moved the
		// selection.
		snapped = false;

		if (main.GameCanvas.keyPressedNow[4]) {
			main.GameCanvas.keyPressedNow[4] = false;
			this.selectedIndex = (byte) (this.selectedIndex - 1);
			if (this.selectedIndex < 0)
				this.selectedIndex = (byte) (this.cardCount - 1);
			this.snapped = true;
			showMenu(this.allLocked);
		} else if (main.GameCanvas.keyPressedNow[6]) {
			main.GameCanvas.keyPressedNow[6] = false;
			this.snapped = true;
			this.selectedIndex = (byte) (this.selectedIndex + 1);
			if (this.selectedIndex >= this.cardCount)
				this.selectedIndex = 0;
			showMenu(this.allLocked);
		}

		int relX;
		if (main.GameCanvas.pointerActive[0]
				&& main.GameCanvas.isPointerInRectAlt(this.leftMargin, this.topOffset, main.GameCanvas.screenWidth, this.cellSize)) {
			this.lastPointerX = main.GameCanvas.dragStartX[0];
			// Consumes the press so the drag starts only once.
			main.GameCanvas.pointerActive[0] = false;

			this.dragStartTime = this.tickCount;
			this.pressScroll = this.scrollOffset;
			this.dragging = true;
			this.dragVelocity = 0;
		}

		if (this.dragging) {
			long elapsed = this.tickCount - this.dragStartTime;
			int moveDelta = this.lastPointerX - main.GameCanvas.pointerX[0];
			this.lastPointerX = main.GameCanvas.pointerX[0];

			if (main.GameCanvas.pointerDownNow[0]) {
				// Samples on even ticks. sampleX and lastSampleTick supply the fling speed on
				// release.
				if (this.tickCount % 2L == 0L) {
					this.sampleX = main.GameCanvas.pointerX[0];
					this.lastSampleTick = this.tickCount;
				}

				this.dragVelocity = 0;
				// Inside the range the strip follows the pointer step by step. At 0 or maxScroll,
				// including the initial 0, it moves by half the total pointer delta instead, which
				// resists at the edges.
				if ((this.scrollPos > 0) && (this.scrollPos < this.maxScroll)) {
					this.scrollPos = (this.pressScroll + moveDelta);
					this.pressScroll = this.scrollPos;
				} else {
					this.scrollPos = (this.pressScroll + main.GameCanvas.pointerDeltaX() / 2);
				}
				this.scrollOffset = this.scrollPos;

				if (elapsed < 20L) {
					// Example: scrollPos 100, pointer at 70, margin 0 give 170 / 80 = card 2,
					// clamped to a valid index.
					this.selectedIndex = (byte) ((this.scrollPos + main.GameCanvas.pointerX[0] - this.leftMargin) / this.cellSize);
					if (this.selectedIndex < 0)
						this.selectedIndex = 0;
					if (this.selectedIndex >= this.cardCount)
						this.selectedIndex = (byte) (this.cardCount - 1);
				}

			}

			if (main.GameCanvas.pointerReleasedNow[0]) {
				this.dragging = false;
				relX = this.sampleX - main.GameCanvas.pointerX[0];
				int sampleAge = (int) (this.tickCount - this.lastSampleTick);
				// A fling needs more than 20 pixels since the last sample and a sample under 20
				// ticks old. Example: relX 60 over 2 ticks gives velocity 300.
				if ((Geometry.abs(relX) > 20) && (sampleAge < 20) && (this.scrollPos > 0)
						&& (this.scrollPos < this.maxScroll)) {
					this.dragVelocity = relX / sampleAge * 10;
				}
				this.lastSampleTick = -1L;

				// A release within 10 pixels is a tap. A quick tap (up to 4 ticks) defers the menu
				// rebuild by 5 ticks, which tick counts down.
				if (Geometry.abs(main.GameCanvas.pointerDeltaX()) < 10) {
					if (elapsed <= 4L) {
						this.delayCounter = 5;
					} else {
						refreshMenu();
					}
				}
				this.dragging = false;
				main.GameCanvas.pointerDownNow[0] = false;
				main.GameCanvas.pointerReleasedNow[0] = false;
			}

		}

		if (this.snapped) {
			// Centres the selected card. Example: card 3 on a 240-wide screen gives 240 - 120 + 40
			// = 160, then clamped to [0, maxScroll].
			this.scrollPos = (this.selectedIndex * this.cellSize - main.GameCanvas.screenWidth / 2 + this.cellSize / 2);
			if (this.scrollPos > this.maxScroll) {
				this.scrollPos = this.maxScroll;
			} else if (this.scrollPos < 0) {
				this.scrollPos = 0;
			}
		}
	}

	private void refreshMenu() {
		showMenu(this.allLocked);
	}

	/**
	 * Draws the background and header with its title, then the visible
	 * cards shifted by the scroll offset.
	 *
	 * <p>For each card:</p>
	 * <ol>
	 *   <li>the card frame;</li>
	 *   <li>a badge for state 0 or state 1;</li>
	 *   <li>the selection frame for the selected card;</li>
	 *   <li>the template's animated sprite, advancing
	 *       {@code animFrame[i]} through the sheet's sequence;</li>
	 *   <li>the experience value followed by "Exp";</li>
	 *   <li>"current/max" for other cards, or the level line for the
	 *       selected card.</li>
	 * </ol>
	 *
	 * @param gfx scaled graphics context.
	 */
	public final void renderScene(ScaledGraphics gfx) {
		ShopScreen.paintBackground(0, 0, main.GameCanvas.screenWidth,
				main.GameCanvas.screenHeight, gfx);

		UiAssets.drawBackdrop(gfx, 0);
		UiAssets.drawBanner(gfx, main.GameCanvas.screenWidth - 3, Layer.headerHeight / 2, true,
				false, true);

		main.GameCanvas.centerCamera(gfx);

		Fonts.titleFont.drawString(gfx,
				Texts.missionTitle, 10,
				Layer.headerHeight / 2
						- Fonts.titleFont.getHeight() / 2, 0);

		gfx.translate(0, this.topOffset);
		// After this shift card i is drawn at i * cellSize in strip coordinates.
		gfx.translate(this.leftMargin - this.scrollOffset, 0);

		// Example: offset 170 on a 240-wide screen draws cards 2 up to 6, capped at cardCount.
		int firstVisible = this.scrollOffset / this.cellSize;
		if (firstVisible < 0)
			firstVisible = 0;
		int lastVisible = firstVisible + main.GameCanvas.screenWidth / this.cellSize + 1;
		if (lastVisible > this.cardCount)
			lastVisible = this.cardCount;
		for (int i = firstVisible; i < lastVisible; i++) {
			gfx.drawImage(ShopScreen.popupImage, 1 + this.cellSize * i, 3, 0);

			if (this.unitState[i] == 0) {
				gfx.drawImage(
						ShopScreen.buttonFocusImages[1],
						i * this.cellSize + this.cellSize / 2
								- ScaledGraphics.getImageWidth(ShopScreen.buttonFocusImages[1]) / 2,
						this.cellSize / 2
								- ScaledGraphics.getImageHeight(ShopScreen.buttonFocusImages[1]) / 2,
						0);
			} else if (this.unitState[i] == 1) {
				gfx.drawImage(
						ShopScreen.buttonFocusImages[2],
						i * this.cellSize + this.cellSize / 2
								- ScaledGraphics.getImageWidth(ShopScreen.buttonFocusImages[2]) / 2,
						this.cellSize / 2
								- ScaledGraphics.getImageHeight(ShopScreen.buttonFocusImages[2]) / 2,
						0);
			}

			if (i == this.selectedIndex) {
				gfx.drawImage(ShopScreen.buttonFocusImages[0], i * this.cellSize + 6, 8, 0);
			}

			byte frame;
			int offsetX, offsetY;

			SpriteSheet sheet = MobTemplate.findTemplate(this.unitIds[i]);
			if ((sheet != null)
					&& (sheet.parts != null)
					&& (sheet.animType == 0)) {
				// animFrame advances on each paint, so the animation speed follows the paint rate.
				frame = sheet.idleFrames[this.animFrame[i]];
				this.animFrame[i] = (byte) (this.animFrame[i] + 1);
				if (this.animFrame[i] >= sheet.idleFrames.length) {
					this.animFrame[i] = 0;
				}
				SpritePart layer = sheet.parts[frame];
				for (int j = 0; j < layer.dx.length; j++) {
					byte index = layer.partIds[j];
					offsetX = layer.dx[j];
					offsetY = layer.dy[j];
					sheet.drawFrameIfPresent(gfx, sheet
									.getFrame(index), 2, i * this.cellSize + this.cellSize / 2 - offsetX,
							this.cellSize / 2 + offsetY + 5, 24);
				}
			}

			String expLabel = new StringBuffer(String.valueOf(this.unitExp[i])).append("Exp").toString();
			Fonts.expFont.drawString(gfx, expLabel, i * this.cellSize + 1 + this.cellSize / 2, this.cellSize - 10
					- (Fonts.smallFont.getHeight() << 1), 2);

			if (i != this.selectedIndex) {
				String scoreText = new StringBuffer(String.valueOf(this.unitCurrent[i])).append("/").append(this.unitMax[i]).toString();
				Fonts.smallFont.drawString(gfx, scoreText, i * this.cellSize + 1 + this.cellSize / 2, this.cellSize - 8 - Fonts.smallFont.getHeight(), 2);
			} else {
				String infoText = new StringBuffer(String.valueOf(Texts.levelLabel)).append(": ").append(this.unitLevels[i]).toString();
				Fonts.smallFont.drawString(gfx, infoText, i * this.cellSize + 1 + this.cellSize / 2, this.cellSize - 8 - Fonts.smallFont.getHeight(), 2);
			}

		}

		main.GameCanvas.centerCamera(gfx);
	}
}
