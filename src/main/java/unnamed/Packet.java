package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the connection, in either direction. An outgoing packet collects its payload in
 * a byte buffer through stream(); an incoming one reads its payload through getInput(). On the
 * wire a packet is [byte command][int length][payload].
 */
public final class Packet
{
	/** The command byte. */
	public byte command;
	private ByteArrayOutputStream buffer;
	private DataOutputStream output;
	private DataInputStream input;

	/** An outgoing packet with an empty payload. */
	public Packet(byte command)
	{
		this.command = command;
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
	}

	/** An incoming packet over the received payload. */
	public Packet(byte command, byte[] data)
	{
		this.command = command;
		input = new DataInputStream(new ByteArrayInputStream(data));
	}

	public final DataOutputStream stream()
	{
		return output;
	}

	public final DataInputStream getInput()
	{
		return input;
	}

	/** The payload written so far; still available after finish(). */
	public final byte[] toByteArray()
	{
		return buffer == null ? new byte[0] : buffer.toByteArray();
	}

	/** Closes the output stream; the bytes are kept for the sender thread. */
	public final void finish()
	{
		try
		{
			if (output != null)
				output.close();
		}
		catch (IOException e)
		{
		}
	}
}
