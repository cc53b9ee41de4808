/*
 * Shows a horizontally scrolling strip of message entries, one column per entry, with delete
 * (1002), accept (1000) and back (1001) commands in the shared DialogPanel. open must run first:
 * it stores the list, wraps each body and computes scrollLimit and startX. update turns keys and
 * pointer drags into selected, scrollTarget and flingVelocity, and tick applies fling decay and a
 * spring that eases scrollOffset toward scrollTarget. paint draws only the columns in view, and
 * onReceiveMsg and onRemoveMsg drop the answered entry by id.
 */
package unnamed;

public final class ItemListScreen extends BaseScreen implements CommandListener {
	/**
	 * Back clears instance, so the next call builds a fresh screen with default scroll and
	 * selection.
	 */
	public static ItemListScreen getInstance() {
		if (instance == null) {
			return instance = new ItemListScreen();
		}
		return instance;
	}

	public final void open(EntryList items) {
		this.items = items;

		// Paired with ShopScreen.releaseImages when Back is chosen.
		ShopScreen.loadShopImages();
		top = (byte) Layer.headerHeight;
		WorldScreen.pendingDialogId = -1;

		if (main.GameCanvas.overlayScreen == null) {
			main.GameCanvas.overlayScreen = DialogPanel.getInstance();
		}
		buildMenu();
		int i;
		// Bodies are wrapped to rowHeight − 10, which is 70 pixels at the default 80.
		for (i = 0; i < this.items.size(); i++) {
			MessageEntry entry;
			(entry = (MessageEntry) this.items.elementAt(i)).lines = Fonts.smallFont.wrap(entry.body,
					rowHeight - 10);
		}
		// With 5 entries on a 240-wide screen, scrollLimit = 400 − 240 = 160. With 2 entries the
		// result is negative and clamps to 0.
		scrollLimit = this.items.size() * rowHeight - main.GameCanvas.screenWidth;
		if (scrollLimit < 0) {
			scrollLimit = 0;
		}
		scrollTarget = 0;
		scrollOffset = 0;

		// startX centres a strip narrower than the screen: 2 entries on 240 give (240 − 160) / 2 =
		// 40, while a wider strip clamps to 0.
		startX = (main.GameCanvas.screenWidth - this.items.size() * rowHeight) / 2;
		if (startX < 0) {
			startX = 0;
		}

		enter();
	}

	private void buildMenu() {
		EntryList commands;
		(commands = new EntryList()).addElement(new MenuCommand(Texts.delete, this,
				1002));
		commands.addElement(new MenuCommand(Texts.accept, this, 1000));

		commands.addElement(new MenuCommand(Texts.back, this, 1001));

		DialogPanel.getInstance().open(commands, "", false);
	}

	public final void onCommand(int code) {
		switch (code) {
		case 1001:
			// The world screen is entered before instance is dropped, the overlay cleared and the
			// images loaded in open released.
			WorldScreen.getInstance().enter();
			instance = null;

			main.GameCanvas.overlayScreen = null;
			ShopScreen.releaseImages();
			return;

		case 1002:
			// The entry stays in the list here, because only onReceiveMsg and onRemoveMsg remove
			// entries, matching by id. The replacement menu holds the delete command with state 2
			// plus Back, and no accept.
			if (selected >= 0 && selected < items.size()) {
				MessageEntry entry = (MessageEntry) items.elementAt(selected);
				PacketSender.getInstance().discardMessage(entry.id);
				EntryList commands = new EntryList();
				MenuCommand command;
				(command = new MenuCommand(Texts.delete, this, 1002)).state = 2;
				commands.addElement(command);
				commands.addElement(new MenuCommand(Texts.back, this, 1001));
				DialogPanel.getInstance().open(commands, "", false);
			}
			break;
		case 1000:
			if (selected >= 0 && selected < items.size()) {
				MessageEntry entry = (MessageEntry) items.elementAt(selected);
				PacketSender.getInstance().acceptMessage(entry.id);
				EntryList commands = new EntryList();
				MenuCommand command;
				(command = new MenuCommand(Texts.accept, this, 1000)).state = 2;
				commands.addElement(command);

				commands.addElement(new MenuCommand(Texts.back, this, 1001));

				DialogPanel.getInstance().open(commands, "", false);
				return;
			}
		default:
			break;
		}
	}

	public final void tick() {
		if (bounceTimer > 0) {
			--bounceTimer;
		}

		if (flingVelocity != 0) {
			// While the offset is out of bounds, a fling is capped at ±500 and loses a fifth per
			// tick. It stops once |v/10| is at most 10.
			if (scrollOffset < 0 || scrollOffset > scrollLimit) {
				if (flingVelocity > 500) {
					flingVelocity = 500;
				} else if (flingVelocity < -500) {
					flingVelocity = -500;
				}
				flingVelocity -= flingVelocity / 5;
				if (Geometry.abs(flingVelocity / 10) <= 10) {
					flingVelocity = 0;
				}
			}
			// Each tick the fling moves the offset by v/15 and then loses v/20 + 1 toward 0, e.g. 300
			// moves 20 and becomes 284.
			scrollOffset += flingVelocity / 15;
			scrollTarget = scrollOffset;
			if (flingVelocity != 0) {
				// The step is at least 1 and never larger than the velocity, so a fling always
				// ends at exactly 0 without changing sign; 1 becomes 1 − (0 + 1) = 0.
				flingVelocity -= flingVelocity / 20 + (flingVelocity > 0 ? 1 : -1);
			}
		} else {
			// With no fling, an out-of-range offset gets the target 0 or scrollLimit, and the
			// offset eases after it.
			if (scrollOffset < 0) {
				scrollTarget = 0;
			} else if (scrollOffset > scrollLimit) {
				scrollTarget = scrollLimit;
			}
		}
		// ease scrollOffset toward scrollTarget
		if (scrollOffset != scrollTarget) {
			// Spring step. A gap of 40 gives accel 160, so the offset moves 160 >> 4 = 10. Only
			// the low 4 bits of velocity carry to the next tick.
			accel = scrollTarget - scrollOffset << 2;
			velocity += accel;
			// Because >> rounds down, a gap of +1 (accel 4) moves nothing until the carried bits
			// reach 16 on the fourth tick, while a gap of −1 moves −1 at once.
			scrollOffset += velocity >> 4;
			velocity &= 0xf;
			return;
		}
		return;
	}

	public final void update() {
		super.update();
		// frameTime counts update calls and restarts at 0 if the long wraps negative; all drag
		// timing is measured in these frames.
		frameTime += 1L;
		if (frameTime < 0L) {
			frameTime = 0L;
		}
		keyMoved = false;
		// Keys 4 and 6 move the selection with wrap-around and set keyMoved, so the selected
		// column is recentred below.
		if (main.GameCanvas.keyPressedNow[4]) {
			main.GameCanvas.keyPressedNow[4] = false;
			selected--;
			if (selected < 0) {
				selected = (byte) (items.size() - 1);
			}
			keyMoved = true;
		} else if (main.GameCanvas.keyPressedNow[6]) {
			main.GameCanvas.keyPressedNow[6] = false;
			keyMoved = true;
			selected++;
			if (selected >= items.size()) {
				selected = 0;
			}
		}

		// A press inside the strip (from startX and top, full width, rowHeight high) starts a
		// drag. It consumes the press, records the frame and scrollOffset, and cancels any fling.
		if (main.GameCanvas.pointerActive[0]
				&& main.GameCanvas.isPointerInRectAlt(startX, top,
						main.GameCanvas.screenWidth, rowHeight)) {
			lastPointerX = main.GameCanvas.dragStartX[0];
			main.GameCanvas.pointerActive[0] = false;
			dragStartTime = frameTime;
			dragOrigin = scrollOffset;
			dragActive = true;
			flingVelocity = 0;
		}
		long heldTime;
		if (dragActive) {
			int deltaX;
			heldTime = frameTime - dragStartTime;

			deltaX = lastPointerX - main.GameCanvas.pointerX[0];

			lastPointerX = main.GameCanvas.pointerX[0];

			if (main.GameCanvas.pointerDownNow[0]) {
				// On every even frame the pointer x and frame number are sampled, and the release
				// fling is measured from this sample.
				if (frameTime % 2L == 0L) {
					sampleX = main.GameCanvas.pointerX[0];
					lastDragTime = frameTime;
				}

				flingVelocity = 0;

				// Strictly inside the range, the target follows the per-frame pointer movement,
				// accumulated in dragOrigin. At or beyond either end, including the initial 0, the
				// target is dragOrigin plus half of pointerDeltaX().
				if (scrollTarget > 0 && scrollTarget < scrollLimit) {
					scrollTarget = dragOrigin + deltaX;

					dragOrigin = scrollTarget;
				} else {
					scrollTarget = dragOrigin + main.GameCanvas.pointerDeltaX() / 2;
				}

				scrollOffset = scrollTarget;

				// For the first 20 frames of a press, the selection follows the touched column:
				// (scrollTarget + pointerX − startX) / rowHeight, clamped to the list.
				if (heldTime < 20L) {
					selected = (byte) ((scrollTarget + main.GameCanvas.pointerX[0] - startX) / rowHeight);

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
				int flingDistance = sampleX - main.GameCanvas.pointerX[0];
				int flingFrames = (int) (frameTime - lastDragTime);

				// A fling needs more than 20 pixels since the sample, under 20 frames, and a
				// target strictly inside the range. For example, 60 pixels over 3 frames gives 60
				// / 3 * 10 = 200, and a pointer moving left yields a positive velocity that raises
				// scrollOffset.
				if (Geometry.abs(flingDistance) > 20 && flingFrames < 20 && scrollTarget > 0
						&& scrollTarget < scrollLimit) {
					flingVelocity = flingDistance / flingFrames * 10;
				}
				lastDragTime = -1L;
				// A tap under 10 pixels of pointerDeltaX() and held at most 4 frames sets
				// bounceTimer to 5, which tick counts down.
				if (Geometry.abs(main.GameCanvas.pointerDeltaX()) < 10 && heldTime <= 4L) {
					bounceTimer = 5;
				}

				dragActive = false;
				main.GameCanvas.pointerDownNow[0] = false;
				main.GameCanvas.pointerReleasedNow[0] = false;
			}
		}

		if (keyMoved) {
			// Centres the selected column: on a 240-wide screen, selected 3 gives 240 − 120 + 40 =
			// 160, which is then clamped to 0..scrollLimit.
			scrollTarget = selected * rowHeight - main.GameCanvas.screenWidth / 2
					+ rowHeight / 2;
			if (scrollTarget > scrollLimit) {
				scrollTarget = scrollLimit;
				return;
			}
			if (scrollTarget < 0) {
				scrollTarget = 0;
			}

		}
	}

	public final void paint(ScaledGraphics graphics) {
		ShopScreen.paintBackground(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight, graphics);

		UiAssets.drawBackdrop(graphics, 0);
		UiAssets.drawBanner(graphics, main.GameCanvas.screenWidth - 3,
				Layer.headerHeight / 2, true, false, true);

		main.GameCanvas.centerCamera(graphics);
		Fonts.boldFont.drawString(graphics, Texts.messageTitle, 10,
				Layer.headerHeight / 2 - Fonts.boldFont.getHeight() / 2, 0);
		graphics.translate(0, top);

		graphics.translate(startX - scrollOffset, 0);

		int first = scrollOffset / rowHeight;
		if (first < 0) {
			first = 0;
		}

		// Only columns that can be visible are drawn: an offset of 100 at width 240 gives first 1
		// and end 1 + 3 + 1 = 5, capped at the list size.
		int end = first + main.GameCanvas.screenWidth / rowHeight + 1;

		if (end > items.size()) {
			end = items.size();
		}

		for (int index = first; index < end; index++) {
			MessageEntry entry = (MessageEntry) items.elementAt(index);

			graphics.drawImage(ShopScreen.popupImage, index * rowHeight + 1, 3,
					0);

			if (index == selected) {
				graphics.drawImage(ShopScreen.buttonFocusImages[0], index * rowHeight + 1
						+ 39 - 34, 8, 0);
			}

			Fonts.regular.drawString(graphics, entry.title, index * rowHeight + 1
					+ rowHeight / 2, 3 + 10, 2);

			ItemDef item;
			if ((item = WorldScreen.findItemById(entry.itemId)) != null) {
				ImageCache.drawIcon(
						graphics,
						item.iconId,
						index
								* rowHeight
								+ 1 + rowHeight / 2,
						3 + 10
								+ Fonts.regular.getHeight() + 10, 0, 3);
			}

			// Wrapped lines stack upward from the column bottom: 2 lines at font height 12 land at
			// 80 − 36 = 44 and at 56.
			for (int line = 0; line < entry.lines.length; line++) {
				Fonts.smallFont.drawString(
						graphics,
						"" + entry.lines[line],
						index
								* rowHeight
								+ 1 + rowHeight / 2,
						rowHeight
								- Fonts.regular.getHeight()
								* (entry.lines.length + 1)
								+ Fonts.regular.getHeight() * line, 2);
			}
		}

		main.GameCanvas.centerCamera(graphics);

		if (selected >= 0 && selected < items.size()) {
			graphics
					.translate(DialogPanel.panelWidth,
							top + rowHeight + 10);

			MessageEntry entry = (MessageEntry) items.elementAt(selected);

			// halfWidth comes from the value line and also positions the sender line, so both
			// lines start at the same x.
			int halfWidth = Fonts.smallFont.stringWidth(Texts.valuePrefix + entry.value) / 2;
			Fonts.smallFont.drawString(graphics, Texts.valuePrefix + entry.value,
							(main.GameCanvas.screenWidth - DialogPanel.panelWidth) / 2 - halfWidth - 10, 0,
									0);

			if (entry.sender != null) {
				Fonts.smallFont.drawString(graphics, Texts.fromPrefix + " " + entry.sender,
								(main.GameCanvas.screenWidth - DialogPanel.panelWidth) / 2 - halfWidth
										- 10,
								Fonts.smallFont.getHeight(), 0);
			}

		}
	}

	public final void onReceiveMsg(int id, String text) {
		Logger.log("onReceiveMsg: " + id + "   " + text);

		if (id == -1) {
			main.GameCanvas.addToast(text);
		} else {
			main.GameCanvas.addToast(Texts.receivedSuccess);

			for (int index = 0; index < items.size(); index++) {
				MessageEntry entry;
				if ((entry = (MessageEntry) items.elementAt(index)).id == id) {
					// Removes only the first entry with that id. It then recomputes scrollLimit
					// and clamps selected, which becomes −1 when the list empties, before
					// restoring the full menu. An id of −1 only shows the given text.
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

	public final void onRemoveMsg(int id, String text) {
		Logger.log("onRemoveMsg: " + id + "   " + text);

		if (id == -1) {
			main.GameCanvas.addToast(text);
		} else {
			main.GameCanvas.addToast(Texts.deleteSuccess);

			for (int index = 0; index < items.size(); index++) {
				MessageEntry entry;
				if ((entry = (MessageEntry) items.elementAt(index)).id == id) {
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
	/**
	 * rowHeight serves as each column's width when stepping x, and as its height when placing
	 * wrapped lines.
	 */
	private byte rowHeight = 80;
	private byte selected;
	private int scrollTarget;
	private int scrollOffset;
	private int scrollLimit;
	private int startX;

	private int velocity;

	private int accel;
	private int dragOrigin = 0;
	private int sampleX;
	private int bounceTimer;
	private int flingVelocity;
	private int lastPointerX;
	private boolean dragActive;
	private boolean keyMoved;
	private long frameTime;
	private long dragStartTime;
	private long lastDragTime;
}
