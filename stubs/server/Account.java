/*
 * Stand-in for the game's server: a plain stand-in, not the real server. An account as the
 * stand-in keeps it in memory.
 */
package server;

/** A login (user name and password) and its character, null until the character is named. */
final class Account
{
	String user;
	String pass;
	Player player;

	Account(String user, String pass)
	{
		this.user = user;
		this.pass = pass;
	}
}
