package unnamed;

import main.GameCanvas;

final class TabAction implements ActionHandler {
	private int tab;
	
	public TabAction(LoginMenu menu, int tab) {
		this.tab = tab;
	}
	
	public final void execute() {
		// Choosing another server closes the current connection before connecting. Choosing the
		// current tab again only reopens the server menu, without reconnecting.
		if (LoginMenu.getServerIndex(LoginMenu.getInstance()) != this.tab) {
			NetworkFactory.getInstance().close();
			GameCanvas.connectTo(LoginMenu.serverHosts[tab], LoginMenu.serverPorts[tab]);
			LoginMenu.getInstance().connecting = true;
			LoginMenu.setServerIndex(LoginMenu.getInstance(), tab);
			LoginMenu.getInstance().showConnectMenu();
		} else {
			LoginMenu.setServerIndex(LoginMenu.getInstance(), tab);
			LoginMenu.getInstance().showServerMenu();
		}
	}
}
