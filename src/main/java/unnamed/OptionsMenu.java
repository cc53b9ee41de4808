package unnamed;

/**
 * Single shared options screen with two toggle rows. Row 0 flips Settings.enabled and row 1 flips
 * soundEnabled, whether by touch or by the select command.
 */
public final class OptionsMenu extends BaseScreen implements Tickable {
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
		Hud.loadImages();
		
		// Reuses an overlay that is already set. MobSelectMenu is installed only when there is
		// none.
		if(main.instance.overlayScreen == null) {
			main.instance.overlayScreen = MobSelectMenu.getInstance();
		}
		
		ItemList itemList = new ItemList();
		// Both commands come back to onCommand: 1001 toggles the selected row and 1000 closes.
		itemList.addElement(new Stage(Text.select, this, 1001));
		itemList.addElement(new Stage(Text.back, this, 1000));
		MobSelectMenu.getInstance().open(itemList, "", true);
		show();
	}
	
	public final void updateScroll() {
	}
	
	public final void paint(Config c) {
		ShopScreen.paintBackground(0, Layout.headerHeight, main.instance.screenWidth, MobSelectMenu.panelY - Layout.headerHeight, c);
		Hud.paintHeader(c, 0);
		Fonts.title.drawString(c, Text.optionsTitle, 10, Layout.headerHeight / 2 - Fonts.title.getHeight()/ 2, 0);
		
		Fonts.normal.drawString(c, Text.settingLabel, main.instance.screenWidth / 2, Layout.headerHeight + 40, 2);
		c.drawImage(Hud.checkImages[0], main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.settingLabel)/ 2 - 10, Layout.headerHeight + 40 + Fonts.normal.getHeight() / 2, 3);
		
		if(Settings.enabled) {
			c.drawImage(Hud.checkImages[1], main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.settingLabel)/ 2 - 10, Layout.headerHeight + 40 + Fonts.normal.getHeight() / 2, 3);
		}
		Fonts.normal.drawString(c, Text.soundLabel, main.instance.screenWidth / 2, Layout.headerHeight + 80, 2);
		c.drawImage(Hud.checkImages[0], main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.soundLabel)/ 2 - 10, Layout.headerHeight + 80 + Fonts.normal.getHeight() / 2, 3);
		
		if(soundEnabled) {
			c.drawImage(Hud.checkImages[1], main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.soundLabel)/ 2 - 10, Layout.headerHeight + 80 + Fonts.normal.getHeight() / 2, 3);
		}
		
		super.paint(c);
	}
	
	public final void update() {
		// Each row's hit box is 80x40, and the rows are stacked 40 px apart. Both boxes are
		// anchored to the settings label width. Clearing pointerActive consumes the press, so
		// nothing else reacts to it.
		if(main.instance.pointerActive[0]) {
			for(int i = 0; i < 2; i++) {
				if(main.instance.isPointerOver(main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.settingLabel)/ 2 - 10 - 25, Layout.headerHeight + 40 + Fonts.normal.getHeight() / 2 - 20 + i * 40, 80, 40)) {
					selected = i;
					pressed = true;
					main.instance.pointerActive[0] = false;
					break;
				}
			}
		}
		
		if(pressed) {
			// Dragging off the pressed row sets selected to -1, so the release toggles nothing.
			if(main.instance.pointerDownNow[0] && !main.instance.isPointerOver(main.instance.screenWidth / 2 - Fonts.normal.getWidth(Text.settingLabel)/ 2 - 10 - 25, Layout.headerHeight + 40 + Fonts.normal.getHeight() / 2 - 20 + selected * 40, 80, 40)) {
				selected = -1;
			}
			
			if(main.instance.pointerReleasedNow[0]) {
				main.instance.pointerReleasedNow[0] = false;
				pressed = false;
				switch(selected) {
				case 0:
					Settings.enabled = !Settings.enabled;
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
				// When stateDefault is not 0, select falls through and closes the menu like back.
				if(main.instance.stateDefault == 0) {
					switch(selected) {
					case 0:
						Settings.enabled = !Settings.enabled;
						break;
					case 1:
						soundEnabled = !soundEnabled;
					}
					
					return;
				}
			}
			// otherwise falls through and closes the menu
			case 1000: {
				main.instance.dialogScreen = null;
				main.instance.overlayScreen = null;
			}
		}
	}
}
