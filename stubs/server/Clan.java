/*
 * Stand-in for the game's server: a plain stand-in, not the real server. The one clan it keeps.
 */
package server;

import java.util.Vector;

/** The clan: its leader, member ids (Integer) and the ids (Integer) asking to join. */
final class Clan
{
	static final int ID = 1;
	String title = "Stand-in clan";
	int leaderId = -1;
	final Vector members = new Vector();
	final Vector requests = new Vector();
}
