/*
 * Action that clears the GameCanvas popup and overlay screens; the constructor ignores its
 * argument.
 */
package unnamed;

import main.GameCanvas;

final class SessionResetListener implements ActionHandler
{
	SessionResetListener(GameScene parent)
	{
	}

	public final void execute()
	{
		GameCanvas.popupScreen = null;
		GameCanvas.overlayScreen = null;
	}
}
