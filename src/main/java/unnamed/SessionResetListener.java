package unnamed;

final class SessionResetListener implements SessionCallback
{
	SessionResetListener(GameScreen parent)
	{
	}

	public final void clearSession()
	{
		main.instance.popupScreen = null;
		main.instance.overlayScreen = null;
	}
}
