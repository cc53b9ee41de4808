package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import main.GameCanvas;

/**
 * Network rules: frames are [byte command][int length][payload] both ways. The running game's
 * connection is moved to a plain socket of this test, which reads and writes raw frames.
 */
public class FramingTest {
	static Socket socket;

	@BeforeClass
	public static void connectToARawSocket() throws Exception {
		Client.start();
		Client.waitFor("the server menu", () -> Menu.has(Texts.newGame));
		ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		NetworkFactory.getInstance().close();
		NetworkFactory.getInstance().connect("localhost", raw.getLocalPort());
		// handed in while the socket is still opening: it waits and goes after the handshake
		PacketSender.getInstance().sendLogin("ana", "pw");
		socket = raw.accept();
		raw.close();
	}

	@Test
	public void outgoingPacketsAreFramedInOrder() throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		assertArrayEquals("handshake", new byte[] {(byte) 0x81, 0, 0, 0, 0}, frame(in));
		assertArrayEquals("login", new byte[] {(byte) 0x88, 0, 0, 0, 10, (byte) 0x88, 0, 3, 'a', 'n', 'a', 0, 2, 'p', 'w'},
				frame(in));
	}

	/** Frames written in one go are split by their lengths; unknown and short ones are dropped. */
	@Test
	public void incomingFramesAreReadAndDispatchedInOrder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		toast(out, "một");
		out.writeByte(0x7e);
		out.writeInt(2);
		out.writeShort(-1);
		out.writeByte(0x01); // a toast short of its kind byte
		out.writeInt(3);
		out.writeUTF("x");
		toast(out, "hai");
		socket.getOutputStream().write(bytes.toByteArray());

		Client.waitFor("the first toast, the last one queued", () -> ConnectionTest.toast("một")
				&& GameCanvas.toastQueue.size() == 1 && "hai".equals(((ToastMessage) GameCanvas.toastQueue.lastElement()).text));
		Client.waitFor("the second toast", () -> ConnectionTest.toast("hai"));
		assertTrue("still connected", NetworkFactory.getInstance().isConnected());
		assertEquals(0, GameCanvas.toastQueue.size());
	}

	private static void toast(DataOutputStream out, String text) throws Exception {
		out.writeByte(0x01);
		out.writeInt(text.getBytes("UTF-8").length + 3);
		out.writeUTF(text);
		out.writeByte(0);
	}

	/** One whole frame as it came, header included. */
	private static byte[] frame(DataInputStream in) throws Exception {
		byte command = in.readByte();
		byte[] payload = new byte[in.readInt()];
		in.readFully(payload);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeByte(command);
		d.writeInt(payload.length);
		d.write(payload);
		return b.toByteArray();
	}
}
