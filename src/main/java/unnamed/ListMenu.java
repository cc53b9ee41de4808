/*
 * Shows a horizontal strip of wrapped text cards, with OK and back commands in a DialogPanel.
 * setItems must run first, since it builds rows, sizes the cards from popupImage and computes
 * maxScroll. update turns keys and pointer drags into selectedRow and scrollPos. tick applies
 * fling momentum, overscroll limits and easing to scrollTarget, and paint draws the visible cards
 * offset by scrollTarget. Command 1001 closes the screen by clearing dialogScreen and
 * overlayScreen.
 */
package unnamed;

public final class ListMenu extends BaseScreen implements CommandListener {
	public static ListMenu instance;
	private int viewHeight;
	private int listTop;
	private int maxScroll;
	private int scrollPos;
	private int scrollTarget;
	
	private int pressScroll;
	private int pressY;
	
	private int flingVelocity;
	private int springForce;
	private int scrollVelocity;
	private boolean touching;
	private boolean flinging;
	private long pressTime;
	private long frameCounter;
	private long lastFlickTime;
	private int itemHeight;
	private boolean scrolled;
	private int selectedRow;
	private int rowHeight;
	private int cooldown;
	private String[][] rows;
	private String[] hints;
	
	public ListMenu() {
		touching = false;
		pressScroll = 0;
		viewHeight = main.GameCanvas.screenWidth;
		itemHeight = 100;
		rowHeight = 0;
		// Screens under 300 px high get a list 6 px higher and a wrap width of 70 instead of 100.
		if(main.GameCanvas.screenHeight < 300) {
			listTop = (short) (Layer.headerHeight - 6);
			itemHeight = 70;
			return;
		}
		listTop = (short) Layer.headerHeight;
	}
	
	public final void setItems(String[] items, String[] hints) {
		ShopScreen.loadShopImages();
		rows = new String[items.length][];
		for(int i = 0; i < items.length; i++) {
			// Wraps using the constructor's itemHeight as the width, before it is replaced below
			// by the card image width.
			rows[i] = Fonts.regular.wrap(items[i], itemHeight);
		}
		this.hints = hints;
		if(main.GameCanvas.overlayScreen == null) {
			main.GameCanvas.overlayScreen = DialogPanel.getInstance();
		}
		showCommands();
		itemHeight = ScaledGraphics.getImageWidth(ShopScreen.popupImage);
		// Total card width minus the view, floored at 0. Example: 5 cards of 90 px in a 240 px
		// view give 210.
		maxScroll = items.length * itemHeight - viewHeight;
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		
		scrollPos = 0;
		scrollTarget = 0;
		show();
	}
	
	private void showCommands() {
		EntryList itemList = new EntryList();
		itemList.addElement(new MenuCommand(Texts.ok, this, 1002));
		itemList.addElement(new MenuCommand(Texts.back, this, 1001));
		DialogPanel.getInstance().open(itemList, "", false);
	}
	
	public final void tick() {
		if (cooldown > 0) {
			--cooldown;
		}

		// Inside the bounds, a fling moves scrollTarget by a tenth of the velocity. Past an end,
		// velocity is cut by a quarter and moves the target by a twentieth, and overscroll is
		// capped at half the view, where the fling stops.
		if (flingVelocity != 0) {
			if (scrollTarget < 0 || scrollTarget > maxScroll) {
				flingVelocity -= flingVelocity / 4;
				scrollTarget += flingVelocity / 20;
				if (Geometry.abs(flingVelocity / 10) <= 1) {
					flingVelocity = 0;
				}
			}

			if (scrollTarget < 0) {
				if (scrollTarget < -(viewHeight / 2)) {
					scrollTarget = -(viewHeight / 2);
					scrollPos = 0;
					flingVelocity = 0;
				}
			} else if (scrollTarget > maxScroll) {
				if (scrollTarget > maxScroll + viewHeight / 2) {
					scrollTarget = maxScroll + viewHeight / 2;
					scrollPos = maxScroll;
					flingVelocity = 0;
				}
			} else {
				scrollTarget += flingVelocity / 10;
			}

			scrollPos = scrollTarget;
			// Velocity decays by a tenth each tick and stops under 10. Example: 100, 90, 81, 73.
			flingVelocity -= flingVelocity / 10;
			if (flingVelocity / 10 == 0) {
				flingVelocity = 0;
			}
		} else if (scrollTarget < 0) {
			scrollPos = 0;
		} else if (scrollTarget > maxScroll) {
			scrollPos = maxScroll;
		}

		// eases the drawn position toward the wanted one in 1/16 steps
		if (scrollTarget != scrollPos) {
			// Only the low 4 bits of velocity carry over. Example: a gap of 40 gives force 160,
			// moves the target 10 and leaves velocity 0.
			springForce = scrollPos - scrollTarget << 2;
			scrollVelocity += springForce;
			scrollTarget += scrollVelocity >> 4;
			scrollVelocity &= 15;
		}
	}
	
	public final void update() {
		super.update();
		++frameCounter;
		// Restarts the counter if it ever wraps negative, so press durations stay non-negative.
		if (frameCounter < 0L) {
			frameCounter = 0L;
		}

		scrolled = false;
		// keyPressedNow[4] steps back and [6] steps forward, wrapping at both ends. The key flag is
		// consumed.
		if (main.GameCanvas.keyPressedNow[4]) {
			main.GameCanvas.keyPressedNow[4] = false;
			--selectedRow;
			if (selectedRow < 0) {
				selectedRow = rows.length - 1;
			}

			scrolled = true;
		} else if (main.GameCanvas.keyPressedNow[6]) {
			main.GameCanvas.keyPressedNow[6] = false;
			++selectedRow;
			if (selectedRow >= rows.length) {
				selectedRow = 0;
			}

			scrolled = true;
		}
		
		// A press above the open panel is consumed here, so it cannot start a drag below.
		if(main.GameCanvas.pointerActive[0] && DialogPanel.popup != null && main.GameCanvas.isPointerOver(0, 0, main.GameCanvas.screenWidth, DialogPanel.panelY - 5)) {
			main.GameCanvas.pointerActive[0] = false;
		}

		int row;
		// A press on the card strip records the scroll position and frame of the press and starts
		// tracking.
		if (main.GameCanvas.pointerActive[0] && main.GameCanvas.isPointerOver(0, listTop, viewHeight, itemHeight)) {
			main.GameCanvas.pointerActive[0] = false;
			pressScroll = this.scrollTarget;
			pressTime = frameCounter;
			touching = true;
		}

		if (touching) {
			int dragDelta = main.GameCanvas.pointerDeltaX();
			long pressDuration = frameCounter - pressTime;
			if (main.GameCanvas.pointerDownNow[0]) {
				// Every third frame the pointer x is sampled into pressY as the flick reference.
				if (main.GameCanvas.frameTicks % 3 == 0) {
					pressY = main.GameCanvas.pointerX[0];
					lastFlickTime = frameCounter;
				}

				flingVelocity = 0;
				// While the drag is under 20 px, the card under the pointer is selected. Example:
				// scrollPos 150, x 60 and 90 px cards give row 2.
				if (Math.abs(dragDelta) < 20 && (row = (scrollPos + main.GameCanvas.pointerX[0]) / itemHeight) >= 0 && row < rows.length) {
					selectedRow = row;
				}

				if (Geometry.abs(dragDelta) >= 20) {
					flinging = true;
				} else if (pressDuration > 3L && pressDuration < 8L) {
					flinging = false;
				}

				scrollPos = pressScroll + dragDelta;
				if (scrollPos < 0 || scrollPos > maxScroll) {
					// Beyond either end the drag moves only a third as far, giving resistance.
					scrollPos = pressScroll + dragDelta / 3;
				}

				scrollTarget = scrollPos;
			}

			if (main.GameCanvas.pointerReleasedNow[0]) {
				touching = false;
				int flick = pressY - main.GameCanvas.pointerX[0];
				int flickTicks = (int) (frameCounter - lastFlickTime);
				// A release more than 40 px from the last sample, within 10 frames of it and away
				// from both ends, starts a fling. Example: 120 px over 3 frames gives 400.
				if (Geometry.abs(flick) > 40 && flickTicks < 10 && flickTicks > 0 && scrollPos > 0 && scrollPos < maxScroll) {
					flingVelocity = flick / flickTicks * 10;
				}

				lastFlickTime = -1L;
				// A short tap, under 20 px and at most 4 frames long, clears flinging and sets a
				// 5-tick cooldown.
				if (Math.abs(dragDelta) < 20 && pressDuration <= 4L) {
					flinging = false;
					cooldown = 5;
				}

				// Clears the pointer flags so this release is handled only once.
				main.GameCanvas.pointerDownNow[0] = false;
				main.GameCanvas.pointerReleasedNow[0] = false;
			}
		}

		if (scrolled) {
			showCommands();
			// Centres the selected card, clamped to 0..maxScroll. Example: row 3, 90 px cards and
			// a 240 px view give 270 - 120 + 45 = 195.
			scrollPos = selectedRow * itemHeight - viewHeight / 2 + itemHeight / 2;
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
			} else if (scrollPos < 0) {
				scrollPos = 0;
			}

		}
	}
	
	public final void paint(ScaledGraphics c) {
		main.GameCanvas.centerCamera(c);
		GameScene.drawBackground(c);
		UiAssets.drawBackdrop(c, 0);
		UiAssets.drawBanner(c, main.GameCanvas.screenWidth - 5, Layer.headerHeight / 2, true, false, true);
		Fonts.titleFont.drawString(c, "INAPP", (Layer.headerHeight - Fonts.titleFont.getHeight()) / 2, Layer.headerHeight / 2 - Fonts.titleFont.getHeight()/ 2, 0);
		c.translate(0, listTop);
		c.translate(-scrollTarget, 10);
		int first;
		// Draws from one card before the first visible card to two past a screen width's worth,
		// clamped to the row count.
		if ((first = scrollTarget / itemHeight - 1) < 0) {
			first = 0;
		}

		int end;
		if ((end = first + main.GameCanvas.screenWidth / itemHeight + 2) > rows.length) {
			end = rows.length;
		}
		for(int i = first; i < end; i++) {
			c.drawImage(ShopScreen.popupImage, itemHeight * i + 1 + itemHeight / 2, 3 + itemHeight / 2, 3);
			if(selectedRow == i) {
				c.drawImage(ShopScreen.buttonFocusImages[0], itemHeight * i + 1 + itemHeight / 2, 3 + itemHeight / 2, 3);
			}
			for(int j = 0; j < rows[i].length; j++) {
				// Lines step by the font height plus 3 and are centred vertically on the card.
				Fonts.regular.drawString(c, rows[i][j], itemHeight * i + 1 + itemHeight / 2, 3 + itemHeight / 2 - (Fonts.regular.getHeight() + 3) * rows[i].length / 2 +
						(Fonts.regular.getHeight() + 3) * j + Fonts.regular.getHeight() / 2, 2);
			}			
		}
		
		main.GameCanvas.centerCamera(c);
	}
	
	public final void onCommand(int code) {
		switch (code) {
			case 1001: {
				main.GameCanvas.dialogScreen = null;
				main.GameCanvas.overlayScreen = null;
			}
		}
	}
}
