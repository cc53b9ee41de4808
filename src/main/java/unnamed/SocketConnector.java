/*
 * Opens a socket to host:port on its own thread, attaches the client's output and input streams,
 * starts its receiver and sender threads and sends a first packet. On failure, after a short
 * pause, the client is closed and the listener told, unless the attempt was aborted.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class SocketConnector implements Runnable
{
    SocketConnector(NetworkFactory client, String host, int port)
    {
        this.client = client;
        url = (new StringBuffer()).append("socket://").append(host).append(":").append(port).toString();
    }

    public final void run()
    {
        // Cleared before the watchdog thread starts; the failure path reads it again below.
        NetworkFactory.aborted = false;
        (new Thread(new ConnectWatchdog(this))).start();
        client.connecting = true;
        client.running = true;

        try
        {
            NetworkFactory.setConnection(client, (SocketConnection)Connector.open(url));
            NetworkFactory.setOutput(client, NetworkFactory.getConnection(client).openDataOutputStream());
            client.input = NetworkFactory.getConnection(client).openDataInputStream();
            (new Thread(NetworkFactory.getReceiver(client))).start();
            client.senderThread = new Thread(client.sender);
            client.senderThread.start();
            client.lastActivityTime = System.currentTimeMillis();
            // Packet type -127 goes out first, before connecting is cleared and the listener is
            // told.
            NetworkFactory.sendPacket(client, new Packet((byte)-127));
            client.connecting = false;
            client.listener.onConnected();
        }
        catch(Exception e)
        {
            e.printStackTrace();

            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException ignored) { }

            // An aborted attempt returns without closing the client or notifying the listener.
            if(NetworkFactory.aborted) return;

            if(client.listener != null)
            {
                client.close();
                client.listener.onConnectFailed();
            }
        }
    }

    final NetworkFactory client;
    private final String url;
}
