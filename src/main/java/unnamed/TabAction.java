package unnamed;

import main.GameCanvas;

final class TabAction implements ActionHandler {
	private int serverIndex;
	
	public TabAction(LoginMenu menu, int serverIndex) {
		this.serverIndex = serverIndex;
	}
	
	public final void execute() {
		// Choosing another server closes the current connection before connecting. Choosing the
		// current server again only reopens the server menu, without reconnecting.
		if (LoginMenu.getServerIndex(LoginMenu.getInstance()) != this.serverIndex) {
			NetworkFactory.getInstance().close();
			GameCanvas.connectTo(LoginMenu.serverHosts[serverIndex], LoginMenu.serverPorts[serverIndex]);
			LoginMenu.getInstance().connecting = true;
			LoginMenu.setServerIndex(LoginMenu.getInstance(), serverIndex);
			LoginMenu.getInstance().showConnectMenu();
		} else {
			LoginMenu.setServerIndex(LoginMenu.getInstance(), serverIndex);
			LoginMenu.getInstance().showServerMenu();
		}
	}
}
