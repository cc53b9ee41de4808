package unnamed;

/**
 * One card of the clan panel's second list: a chat message (isMessage true: sender and wrapped
 * lines) or a join request (isMessage false: senderId, level and points of the asking player).
 */
public final class ChatEntry
{
	public String[] lines;
	public String sender;
	public int senderId;
	public int level;
	public int points;
	public boolean isMessage;

	/**
	 * The panel argument is not kept.
	 */
	public ChatEntry(ChatPanel panel)
	{
	}
}
