package unnamed;

/**
 * Gives a connect attempt a fixed time. If the socket is still being opened when it runs out,
 * the attempt is aborted, closed and reported as failed.
 */
final class ConnectWatchdog implements Runnable
{
	private static final long TIMEOUT = 20000L;
	private final SocketConnector connector;

	ConnectWatchdog(SocketConnector connector)
	{
		this.connector = connector;
	}

	public final void run()
	{
		try
		{
			Thread.sleep(TIMEOUT);
		}
		catch (InterruptedException e)
		{
		}
		NetworkFactory client = connector.client;
		if (client.connecting)
		{
			NetworkFactory.aborted = true;
			client.close();
			if (client.listener != null)
				client.listener.onConnectFailed();
		}
	}
}
