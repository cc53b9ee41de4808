package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

/**
 * The single connection to the game's server. Requests from PacketSender come in through
 * handle() and wait on the sender's queue; SocketConnector opens the socket and starts the
 * threads; run() is the receiver loop that keeps every incoming frame until the frame loop's
 * dispatch() hands it to the listener on the game thread.
 * Frames are [byte command][int length][payload] in both directions.
 */
public final class NetworkFactory implements Callback, Runnable
{
	/** Made at class load: the frame loop and the MIDlet's start ask for it from two threads. */
	private static final NetworkFactory instance = new NetworkFactory();

	/** Set by the watchdog when a connect attempt timed out. */
	static boolean aborted;

	boolean connecting;
	boolean running;
	boolean connected;
	DataInputStream input;
	Thread senderThread;
	long lastActivityTime;
	PacketHandler listener;
	MessageSender sender;

	private SocketConnection connection;
	private DataOutputStream output;
	/** Frames read by the receiver and not yet handed to the listener. */
	private final Vector inbox = new Vector();

	public static NetworkFactory getInstance()
	{
		return instance;
	}

	public static Callback create()
	{
		return getInstance();
	}

	public final void setHandler(PacketHandler handler)
	{
		listener = handler;
	}

	/**
	 * Starts connecting on another thread and returns at once. Packets handed in meanwhile wait
	 * on the new sender's queue until the connection is up.
	 */
	public final void connect(String host, int port)
	{
		sender = new MessageSender(this);
		(new Thread(new SocketConnector(this, host, port))).start();
	}

	public final boolean isConnected()
	{
		return connected;
	}

	public final void handle(Packet packet)
	{
		if (packet != null && sender != null)
			sender.enqueue(packet);
	}

	/** Stops both threads, drops waiting packets and closes the streams and the socket. */
	public final void close()
	{
		running = false;
		connected = false;
		connecting = false;
		if (sender != null)
			MessageSender.getQueue(sender).removeAllElements();
		try
		{
			if (output != null)
				output.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			if (input != null)
				input.close();
		}
		catch (Exception e)
		{
		}
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (Exception e)
		{
		}
		output = null;
		input = null;
		connection = null;
	}

	public final void disconnect()
	{
		close();
	}

	/** The receiver loop; a read failure while running reports a lost connection. */
	public final void run()
	{
		// A receiver left over from a closed connection must not report on a newer one.
		DataInputStream in = input;
		try
		{
			while (running)
			{
				byte command = in.readByte();
				int length = in.readInt();
				byte[] data = new byte[length];
				in.readFully(data);
				lastActivityTime = System.currentTimeMillis();
				inbox.addElement(new Packet(command, data));
			}
		}
		catch (Exception e)
		{
			if (running && in == input)
			{
				e.printStackTrace();
				close();
				listener.onDisconnected();
			}
		}
	}

	/** Hands the frames received since the last call to the listener, in order. */
	public final void dispatch()
	{
		while (!inbox.isEmpty())
		{
			Packet p = (Packet) inbox.firstElement();
			inbox.removeElementAt(0);
			listener.onMessage(p);
		}
	}

	static void sendPacket(NetworkFactory client, Packet packet) throws IOException
	{
		synchronized (client)
		{
			DataOutputStream out = client.output;
			if (out == null)
				return;
			byte[] data = packet.toByteArray();
			out.writeByte(packet.command);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}
	}

	static void setConnection(NetworkFactory client, SocketConnection connection)
	{
		client.connection = connection;
	}

	static SocketConnection getConnection(NetworkFactory client)
	{
		return client.connection;
	}

	static void setOutput(NetworkFactory client, DataOutputStream output)
	{
		client.output = output;
	}

	static Runnable getReceiver(NetworkFactory client)
	{
		return client;
	}
}
