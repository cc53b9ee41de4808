package unnamed;

/**
 * Single shared options screen with two toggle rows. Row 0 flips SoftKeys.enabled and row 1 flips
 * soundEnabled, whether by touch or by the select command.
 */
public final class OptionsMenu extends BaseScreen implements CommandListener {
	private static OptionsMenu instance;
	private int selected;
	public static boolean soundEnabled = true;
	private boolean pressed;
	
	public static OptionsMenu getInstance() {
		if(instance == null) {
			return instance = new OptionsMenu();
		}
		
		return instance;
	}
	
	public final void openMenu() {
		CheckBoxImages.loadImages();
		
		// Reuses an overlay that is already set. DialogPanel is installed only when there is
		// none.
		if(main.GameCanvas.overlayScreen == null) {
			main.GameCanvas.overlayScreen = DialogPanel.getInstance();
		}
		
		EntryList itemList = new EntryList();
		// Both commands come back to onCommand: 1001 toggles the selected row and 1000 closes.
		itemList.addElement(new MenuCommand(Texts.select, this, 1001));
		itemList.addElement(new MenuCommand(Texts.back, this, 1000));
		DialogPanel.getInstance().open(itemList, "", true);
		show();
	}
	
	public final void tick() {
	}
	
	public final void paint(ScaledGraphics c) {
		ShopScreen.paintBackground(0, Layer.headerHeight, main.GameCanvas.screenWidth, DialogPanel.panelY - Layer.headerHeight, c);
		UiAssets.drawBackdrop(c, 0);
		Fonts.titleFont.drawString(c, Texts.settingsTitle, 10, Layer.headerHeight / 2 - Fonts.titleFont.getHeight()/ 2, 0);
		
		Fonts.regular.drawString(c, Texts.softKeys, main.GameCanvas.screenWidth / 2, Layer.headerHeight + 40, 2);
		c.drawImage(CheckBoxImages.checkImages[0], main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(Texts.softKeys)/ 2 - 10, Layer.headerHeight + 40 + Fonts.regular.getHeight() / 2, 3);
		
		if(SoftKeys.enabled) {
			c.drawImage(CheckBoxImages.checkImages[1], main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(Texts.softKeys)/ 2 - 10, Layer.headerHeight + 40 + Fonts.regular.getHeight() / 2, 3);
		}
		Fonts.regular.drawString(c, Texts.sound, main.GameCanvas.screenWidth / 2, Layer.headerHeight + 80, 2);
		c.drawImage(CheckBoxImages.checkImages[0], main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(Texts.sound)/ 2 - 10, Layer.headerHeight + 80 + Fonts.regular.getHeight() / 2, 3);
		
		if(soundEnabled) {
			c.drawImage(CheckBoxImages.checkImages[1], main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(Texts.sound)/ 2 - 10, Layer.headerHeight + 80 + Fonts.regular.getHeight() / 2, 3);
		}
		
		super.paint(c);
	}
	
	public final void update() {
		// Each row's hit box is 80x40, and the rows are stacked 40 px apart. Each box is
		// anchored to its own row's label width. Clearing pointerActive consumes the press, so
		// nothing else reacts to it.
		if(main.GameCanvas.pointerActive[0]) {
			for(int i = 0; i < 2; i++) {
				if(main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(i == 0 ? Texts.softKeys : Texts.sound)/ 2 - 10 - 25, Layer.headerHeight + 40 + Fonts.regular.getHeight() / 2 - 20 + i * 40, 80, 40)) {
					selected = i;
					pressed = true;
					main.GameCanvas.pointerActive[0] = false;
					break;
				}
			}
		}
		
		if(pressed) {
			// Dragging off the pressed row sets selected to -1, so the release toggles nothing.
			if(main.GameCanvas.pointerDownNow[0] && !main.GameCanvas.isPointerOver(main.GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(selected == 0 ? Texts.softKeys : Texts.sound)/ 2 - 10 - 25, Layer.headerHeight + 40 + Fonts.regular.getHeight() / 2 - 20 + selected * 40, 80, 40)) {
				selected = -1;
			}
			
			if(main.GameCanvas.pointerReleasedNow[0]) {
				main.GameCanvas.pointerReleasedNow[0] = false;
				pressed = false;
				switch(selected) {
				case 0:
					SoftKeys.enabled = !SoftKeys.enabled;
					break;
				case 1:
					soundEnabled = !soundEnabled;
				}
			}
		}
	}
	
	public final void onCommand(int code) {
		switch (code) {
			case 1001: {
				// When stateDefault is not stateNone, select falls through and closes the menu like back.
				if(main.GameCanvas.stateDefault == main.GameCanvas.stateNone) {
					switch(selected) {
					case 0:
						SoftKeys.enabled = !SoftKeys.enabled;
						break;
					case 1:
						soundEnabled = !soundEnabled;
					}
					
					return;
				}
			}
			// otherwise falls through and closes the menu
			case 1000: {
				main.GameCanvas.dialogScreen = null;
				main.GameCanvas.overlayScreen = null;
			}
		}
	}
}
