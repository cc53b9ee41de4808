package unnamed;

/**
 * A clan member for ChatPanel.open, or a join request for ChatPanel.onListReceived (then only
 * id, name, level and points are filled).
 */
public final class MemberInfo
{
	public int id;
	public String name;
	/**
	 * Item id of the avatar shown on the card; -1 means none.
	 */
	public short avatarId = -1;
	public int firstStat;
	public int secondStat;
	public int points;
	public int level;
}
