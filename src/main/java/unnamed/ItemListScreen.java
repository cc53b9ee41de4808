package unnamed;

/**
 * Inbox of message entries laid out as horizontal columns rowHeight wide, scrolled sideways by
 * keys, drag and fling.
 */
public final class ItemListScreen extends BaseScreen implements CommandListener {
	public static ItemListScreen getInstance() {
		if (instance == null) {
			return instance = new ItemListScreen();
		}
		return instance;
	}

	/**
	 * scrollLimit is the content width beyond the screen, never below 0, e.g. 5 × 80 − 240 = 160.
	 * startX centres a short list: 2 entries give (240 − 160) / 2 = 40.
	 */
	public final void open(EntryList items) {
		this.items = items;

		// Paired with ShopScreen.releaseImages when Back is chosen.
		ShopScreen.loadShopImages();
		top = (byte) Sprite.headerHeight;
		MapScreen2.pendingDialogId = -1;

		MobSelectMenu menu;
		if (main.GameCanvas.overlayScreen == null) {
			main.GameCanvas.overlayScreen = menu = MobSelectMenu.getInstance();
		}
		buildMenu();
		int i;
		for (i = 0; i < this.items.size(); i++) {
			MessageEntry entry;
			(entry = (MessageEntry) this.items.elementAt(i)).lines = Fonts.smallFont.wrap(entry.body,
					rowHeight - 10);
		}
		scrollLimit = this.items.size() * rowHeight - main.GameCanvas.screenWidth;
		if (scrollLimit < 0) {
			scrollLimit = 0;
		}
		scrollOffset = 0;
		scrollTarget = 0;

		startX = (main.GameCanvas.screenWidth - this.items.size() * rowHeight) / 2;
		if (startX < 0) {
			startX = 0;
		}

		enter();
	}

	private void buildMenu() {
		EntryList commands;
		(commands = new EntryList()).addElement(new Stage(Texts.delete, this,
				1002));
		commands.addElement(new Stage(Texts.accept, this, 1000));

		commands.addElement(new Stage(Texts.back, this, 1001));

		MobSelectMenu.getInstance().open(commands, "", false);
	}

	public final void onCommand(int i) {
		switch (i) {
		case 1001:
			MapScreen2.getInstance().enter();
			// Clearing the instance makes the next getInstance build a fresh screen.
			instance = null;

			main.GameCanvas.overlayScreen = null;
			ShopScreen.releaseImages();
			return;

		case 1002:
			// Discard and accept act only on a valid selection, then swap the menu to a styled
			// copy of the chosen command plus Back.
			if (selected >= 0 && selected < items.size()) {
				MessageEntry entry = (MessageEntry) items.elementAt(selected);
				PacketSender.getInstance().discardMessage(entry.id);
				EntryList commands = new EntryList();
				Stage command;
				(command = new Stage(Texts.delete, this, 1002)).state = 2;
				commands.addElement(command);
				commands.addElement(new Stage(Texts.back, this, 1001));
				MobSelectMenu.getInstance().open(commands, "", false);
			}
			break;
		case 1000:
			if (selected >= 0 && selected < items.size()) {
				MessageEntry entry = (MessageEntry) items.elementAt(selected);
				PacketSender.getInstance().acceptMessage(entry.id);
				EntryList commands = new EntryList();
				Stage command;
				(command = new Stage(Texts.accept, this, 1000)).state = 2;
				commands.addElement(command);

				commands.addElement(new Stage(Texts.back, this, 1001));

				MobSelectMenu.getInstance().open(commands, "", false);
				return;
			}
		default:
			break;
		}
	}

	public final void tick() {
		ItemListScreen screen = this;
		if (screen.bounceTimer > 0) {
			--screen.bounceTimer;
		}

		if (screen.flingVelocity != 0) {
			// While the target is out of bounds, a fling is capped at ±500 and loses a fifth per
			// tick. It stops once |v/10| is at most 10.
			if (screen.scrollTarget < 0 || screen.scrollTarget > screen.scrollLimit) {
				if (screen.flingVelocity > 500) {
					screen.flingVelocity = 500;
				} else if (screen.flingVelocity < -500) {
					screen.flingVelocity = -500;
				}
				screen.flingVelocity -= screen.flingVelocity / 5;
				if (Geometry.abs(screen.flingVelocity / 10) <= 10) {
					screen.flingVelocity = 0;
				}
			}
			// Each tick the fling moves the target by v/15 and then loses v/20 + 1 toward 0, e.g. 300
			// moves 20 and becomes 284.
			screen.scrollTarget += screen.flingVelocity / 15;
			screen.scrollOffset = screen.scrollTarget;
			if (screen.flingVelocity != 0) {
				screen.flingVelocity -= screen.flingVelocity / 20 + (screen.flingVelocity > 0 ? 1 : -1);
			}
		} else {
			// With no fling, an out-of-range offset is pulled back to 0 or to scrollLimit, and the
			// target eases after it.
			if (screen.scrollTarget < 0) {
				screen.scrollOffset = 0;
			} else if (screen.scrollTarget > screen.scrollLimit) {
				screen.scrollOffset = screen.scrollLimit;
			}
		}
		// ease scrollTarget toward scrollOffset
		if (screen.scrollTarget != screen.scrollOffset) {
			// Spring step. A gap of 40 gives accel 160, so the target moves 160 >> 4 = 10. Only
			// the low 4 bits of velocity carry to the next tick.
			screen.accel = screen.scrollOffset - screen.scrollTarget << 2;
			screen.velocity += screen.accel;
			screen.scrollTarget += screen.velocity >> 4;
			screen.velocity &= 0xf;
			return;
		}
		return;
	}

	public final void update() {
		super.update();
		frameTime += 1L;
		// Keeps the frame counter non-negative if it ever wraps.
		if (frameTime < 0L) {
			frameTime = 0L;
		}
		dragging = false;
		// Keys 4 and 6 move the selection with wrap-around and set dragging, so the selected
		// column is recentred below.
		if (main.GameCanvas.keyPressedNow[4]) {
			main.GameCanvas.keyPressedNow[4] = false;
			selected--;
			if (selected < 0) {
				selected = (byte) (items.size() - 1);
			}
			dragging = true;
		} else if (main.GameCanvas.keyPressedNow[6]) {
			main.GameCanvas.keyPressedNow[6] = false;
			dragging = true;
			selected++;
			if (selected >= items.size()) {
				selected = 0;
			}
		}

		// Only a press inside the column band, from startX across and rowHeight high, starts a
		// drag.
		if (main.GameCanvas.pointerActive[0]
				&& main.GameCanvas.isPointerInRectAlt(startX, top,
						main.GameCanvas.screenWidth, rowHeight)) {
			pressX = main.GameCanvas.dragStartX[0];
			main.GameCanvas.pointerActive[0] = false;
			dragStartTime = frameTime;
			dragOrigin = scrollTarget;
			dragActive = true;
			flingVelocity = 0;
		}
		long l;
		if (dragActive) {
			int i;
			l = frameTime - dragStartTime;

			i = pressX - main.GameCanvas.pointerX[0];

			pressX = main.GameCanvas.pointerX[0];

			if (main.GameCanvas.pointerDownNow[0]) {
				// The pointer is sampled every second frame as the reference for fling speed.
				if (frameTime % 2L == 0L) {
					dragX = main.GameCanvas.pointerX[0];
					lastDragTime = frameTime;
				}

				flingVelocity = 0;

				// Inside the bounds the list follows the finger 1:1. At or beyond an edge it moves
				// by half the total drag.
				if (scrollOffset > 0 && scrollOffset < scrollLimit) {
					scrollOffset = dragOrigin + i;

					dragOrigin = scrollOffset;
				} else {
					scrollOffset = dragOrigin + main.GameCanvas.pointerDeltaX() / 2;
				}

				scrollTarget = scrollOffset;

				// For the first 20 frames of a press, the selection follows the touched column:
				// (scrollOffset + pointerX − startX) / rowHeight, clamped to the list.
				if (l < 20L) {
					selected = (byte) ((scrollOffset + main.GameCanvas.pointerX[0] - startX) / rowHeight);

					if (selected < 0) {
						selected = 0;
					}
					if (selected >= items.size()) {
						selected = (byte) (items.size() - 1);
					}
				}
			}

			if (main.GameCanvas.pointerReleasedNow[0]) {
				dragActive = false;
				int i1 = dragX - main.GameCanvas.pointerX[0];
				int i2 = (int) (frameTime - lastDragTime);

				// A fling needs more than 20 px since the last sample, fewer than 20 frames, and
				// an offset strictly inside the bounds.
				if (Geometry.abs(i1) > 20 && i2 < 20 && scrollOffset > 0
						&& scrollOffset < scrollLimit) {
					flingVelocity = i1 / i2 * 10;
				}
				lastDragTime = -1L;
				// A short tap (under 10 px, at most 4 frames) sets a 5-tick bounce.
				if (Geometry.abs(main.GameCanvas.pointerDeltaX()) < 10 && l <= 4L) {
					bounceTimer = 5;
				}

				dragActive = false;
				main.GameCanvas.pointerDownNow[0] = false;
				main.GameCanvas.pointerReleasedNow[0] = false;
			}
		}

		if (dragging) {
			ItemListScreen screen = this;
			int h = rowHeight;
			// Centres the selected column, e.g. selected 3, row 80, screen 240: 240 − 120 + 40 =
			// 160, then clamped to the bounds.
			screen.scrollOffset = screen.selected * h - main.GameCanvas.screenWidth / 2
					+ h / 2;
			if (screen.scrollOffset > screen.scrollLimit) {
				screen.scrollOffset = screen.scrollLimit;
				return;
			}
			if (screen.scrollOffset < 0) {
				screen.scrollOffset = 0;
			}

		}
	}

	public final void paint(ScaledGraphics graphics) {
		ShopScreen.paintBackground(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight, graphics);

		UiAssets.drawBackdrop(graphics, 0);
		UiAssets.drawBanner(graphics, main.GameCanvas.screenWidth - 3,
				Sprite.headerHeight / 2, true, false, true);

		main.GameCanvas.centerCamera(graphics);
		Fonts.boldFont.drawString(graphics, Texts.messageTitle, 10,
				Sprite.headerHeight / 2 - Fonts.boldFont.getHeight() / 2, 0);
		graphics.translate(0, top);

		graphics.translate(startX - scrollTarget, 0);

		// Only visible columns are drawn, e.g. target 170 with row 80 draws columns 2 to 5, capped
		// at the list size.
		int i = scrollTarget / rowHeight;
		if (i < 0) {
			i = 0;
		}

		int i1 = i + main.GameCanvas.screenWidth / rowHeight + 1;

		if (i1 > items.size()) {
			i1 = items.size();
		}

		for (int i2 = i; i2 < i1; i2++) {
			MessageEntry entry = (MessageEntry) items.elementAt(i2);

			graphics.drawImage(ShopScreen.popupImage, i2 * rowHeight + 1, 3,
					0);

			if (i2 == selected) {
				graphics.drawImage(ShopScreen.buttonFocusImages[0], i2 * rowHeight + 1
						+ 39 - 34, 8, 0);
			}

			Fonts.regular.drawString(graphics, entry.title, i2 * rowHeight + 1
					+ rowHeight / 2, 3 + 10, 2);

			ItemDef item;
			if ((item = MapScreen2.findItemById(entry.itemId)) != null) {
				ImageCache.drawIcon(
						graphics,
						item.iconId,
						i2
								* rowHeight
								+ 1 + rowHeight / 2,
						3 + 10
								+ Fonts.regular.getHeight() + 10, 0, 3);
			}

			for (int i3 = 0; i3 < entry.lines.length; i3++) {
				Fonts.smallFont.drawString(
						graphics,
						"" + entry.lines[i3],
						i2
								* rowHeight
								+ 1 + rowHeight / 2,
						rowHeight
								- Fonts.regular.getHeight()
								* (entry.lines.length + 1)
								+ Fonts.regular.getHeight() * i3, 2);
			}
		}

		main.GameCanvas.centerCamera(graphics);

		if (selected >= 0 && selected < items.size()) {
			graphics
					.translate(MobSelectMenu.panelWidth,
							top + rowHeight + 10);

			MessageEntry entry = (MessageEntry) items.elementAt(selected);

			int i2 = Fonts.smallFont.stringWidth(Texts.valuePrefix + entry.value) / 2;
			Fonts.smallFont.drawString(graphics, Texts.valuePrefix + entry.value,
							(main.GameCanvas.screenWidth - MobSelectMenu.panelWidth) / 2 - i2 - 10, 0,
									0);

			if (entry.sender != null) {
				Fonts.smallFont.drawString(graphics, Texts.fromPrefix + " " + entry.sender,
								(main.GameCanvas.screenWidth - MobSelectMenu.panelWidth) / 2 - i2
										- 10,
								Fonts.smallFont.getHeight(), 0);
			}

		}
	}

	/**
	 * Id -1 shows the given text as a toast. Otherwise the matching entry is removed, the scroll
	 * limit and selection are clamped again, and the menu is rebuilt.
	 */
	public final void onReceiveMsg(int i, String s) {
		Logger.log("onReceiveMsg: " + i + "   " + s);

		if (i == -1) {
			main.GameCanvas.addToast(s);
		} else {
			main.GameCanvas.addToast(Texts.receivedSuccess);

			for (int i1 = 0; i1 < items.size(); i1++) {
				MessageEntry entry;
				if ((entry = (MessageEntry) items.elementAt(i1)).id == i) {
					items.removeElement(entry);
					scrollLimit = items.size() * rowHeight
							- main.GameCanvas.screenWidth;
					if (scrollLimit < 0) {
						scrollLimit = 0;
					}
					if (selected >= items.size()) {
						selected = (byte) (items.size() - 1);
					}
					buildMenu();
					return;
				}

			}

		}
	}

	/**
	 * Same handling as onReceiveMsg, with the removal notice.
	 */
	public final void onRemoveMsg(int i, String s) {
		Logger.log("onRemoveMsg: " + i + "   " + s);

		if (i == -1) {
			main.GameCanvas.addToast(s);
		} else {
			main.GameCanvas.addToast(Texts.deleteSuccess);

			for (int i1 = 0; i1 < items.size(); i1++) {
				MessageEntry entry;
				if ((entry = (MessageEntry) items.elementAt(i1)).id == i) {
					items.removeElement(entry);
					scrollLimit = items.size() * rowHeight
							- main.GameCanvas.screenWidth;
					if (scrollLimit < 0) {
						scrollLimit = 0;
					}
					if (selected >= items.size()) {
						selected = (byte) (items.size() - 1);
					}
					buildMenu();
					return;
				}

			}

		}
	}

	private static ItemListScreen instance;
	private EntryList items;
	private byte top;
	private byte rowHeight = 80;
	private byte selected;
	private int scrollOffset;
	private int scrollTarget;
	private int scrollLimit;
	private int startX;

	private int velocity;

	private int accel;
	private int dragOrigin = 0;
	private int dragX;
	private int bounceTimer;
	private int flingVelocity;
	private int pressX;
	private boolean dragActive;
	private boolean dragging;
	private long frameTime;
	private long dragStartTime;
	private long lastDragTime;
}
