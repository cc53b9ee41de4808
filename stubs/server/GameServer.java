/*
 * Stand-in for the game's server: a plain stand-in, not the real server. It speaks the client's
 * frames [byte command][int length][payload] both ways and keeps every account, player and list
 * in memory only, so each start begins with an empty world.
 */
package server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Stand-in for the game's server. Listens on a port (12000 by default, the one LoginMenu.modePorts
 * names) and runs one {@link Session} per client connection; the sessions share this object's
 * accounts and clan.
 */
public class GameServer
{
	public static final int DEFAULT_PORT = 12000;

	private final int wantedPort;
	private ServerSocket listener;
	private Thread acceptThread;
	private volatile boolean running;

	/** Accounts by user name. */
	final Hashtable accounts = new Hashtable();
	/** Open sessions, for messages that reach other players (clan chat). */
	final Vector sessions = new Vector();
	/** Timed events of all sessions (battle end, countdown). */
	final Timer timer = new Timer("stand-in timer", true);
	/** The one clan every new character joins; its members are ids of players and bots. */
	final Clan clan = new Clan();
	private int nextId = 1000;
	private int nextAccount = 1;

	public GameServer(int port)
	{
		this.wantedPort = port;
	}

	/** Binds the port, starts accepting in a daemon thread and returns once listening. */
	public synchronized void start() throws IOException
	{
		listener = new ServerSocket(wantedPort, 50, null);
		running = true;
		acceptThread = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop();
			}
		}, "stand-in accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** The port listened on (the free port chosen when 0 was given). */
	public int getPort()
	{
		return listener == null ? wantedPort : listener.getLocalPort();
	}

	/** Stops accepting and closes every open connection. */
	public synchronized void stop()
	{
		running = false;
		try
		{
			if (listener != null)
				listener.close();
		}
		catch (IOException e)
		{
		}
		Vector copy;
		synchronized (sessions)
		{
			copy = new Vector(sessions);
		}
		for (int i = 0; i < copy.size(); i++)
			((Session) copy.elementAt(i)).close();
		timer.cancel();
	}

	private void acceptLoop()
	{
		while (running)
		{
			try
			{
				Socket s = listener.accept();
				Session session = new Session(this, s);
				synchronized (sessions)
				{
					sessions.addElement(session);
				}
				Thread t = new Thread(session, "stand-in session " + s.getPort());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				if (running)
					log("accept failed: " + e);
			}
		}
	}

	void removeSession(Session s)
	{
		synchronized (sessions)
		{
			sessions.removeElement(s);
		}
	}

	/** Sends a frame to every other session whose player is in the clan. */
	void sendToClan(Session from, int command, byte[] payload)
	{
		Vector copy;
		synchronized (sessions)
		{
			copy = new Vector(sessions);
		}
		for (int i = 0; i < copy.size(); i++)
		{
			Session s = (Session) copy.elementAt(i);
			if (s != from && s.player != null && clan.members.contains(Integer.valueOf(s.player.id)))
				s.send(command, payload);
		}
	}

	synchronized int newId()
	{
		return nextId++;
	}

	/** A quick account for "play new": a fresh user name and a password made from it. */
	synchronized Account newAccount()
	{
		String user;
		do
		{
			user = "guest" + (nextAccount++);
		}
		while (accounts.get(user) != null);
		Account a = new Account(user, "p" + Integer.toHexString(user.hashCode() & 0xffff));
		accounts.put(user, a);
		return a;
	}

	/** The player whose character has the given name, or null. */
	synchronized Player findByName(String name)
	{
		for (Enumeration e = accounts.elements(); e.hasMoreElements();)
		{
			Account a = (Account) e.nextElement();
			if (a.player != null && a.player.name.equalsIgnoreCase(name))
				return a.player;
		}
		return null;
	}

	static void log(String s)
	{
		System.out.println("[stand-in] " + s);
	}

	/** Args: optional port (default 12000). */
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GameServer server = new GameServer(port);
		server.start();
		log("stand-in for the game's server listening on port " + server.getPort());
		while (true)
			Thread.sleep(60000L);
	}
}
