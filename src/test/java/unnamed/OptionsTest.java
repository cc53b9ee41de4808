package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.GameCanvas;

/**
 * Job 19: the HUD's settings entry opens the options; Select toggles the soft keys
 * (SoftKeys.enabled), a tap on the sound row toggles the sound, and Select then toggles the row
 * last touched; Back closes the options.
 */
public class OptionsTest {
	@Test
	public void softKeysAndSoundToggle() throws Exception {
		LoginSteps.newPlayer("Tuner1");
		LoginSteps.hud(Texts.settings);
		Client.waitFor("the options", () -> GameCanvas.dialogScreen instanceof OptionsMenu);
		assertTrue(SoftKeys.enabled && OptionsMenu.soundEnabled);

		Menu.pick(Texts.select);
		Client.waitFor("soft keys off", () -> !SoftKeys.enabled);
		assertTrue(OptionsMenu.soundEnabled);

		// the sound row: its check box sits left of the label, 40 px below the soft keys' row
		int y = Layer.headerHeight + 80 + Fonts.regular.getHeight() / 2;
		Client.tap(GameCanvas.screenWidth / 2 - Fonts.regular.stringWidth(Texts.sound) / 2 - 10, y);
		Client.waitFor("sound off", () -> !OptionsMenu.soundEnabled);
		assertFalse(SoftKeys.enabled);
		Menu.pick(Texts.select);
		Client.waitFor("sound on", () -> OptionsMenu.soundEnabled);
		assertFalse(SoftKeys.enabled);

		Menu.pick(Texts.back);
		Client.waitFor("the options closed", () -> GameCanvas.dialogScreen == null && GameCanvas.overlayScreen == null);
		assertFalse(SoftKeys.enabled);
	}
}
