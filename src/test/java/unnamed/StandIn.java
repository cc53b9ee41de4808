package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

/** The stand-in's record of a player (its Player object), read with LoginSteps.get. */
final class StandIn {
	static Object player(String name) throws Exception {
		Method find = Client.server.getClass().getDeclaredMethod("findByName", String.class);
		find.setAccessible(true);
		return find.invoke(Client.server, name);
	}

	/** Gold, gems, and item x count of every worn, bag and stored item. */
	static String wealth(String name) throws Exception {
		Object p = player(name);
		String s = LoginSteps.get(p, "gold") + " gold " + LoginSteps.get(p, "gem") + " gems";
		for (String list : new String[] {"equipped", "bag", "storage"}) {
			for (Object item : (Vector<?>) LoginSteps.get(p, list)) {
				s += " " + LoginSteps.get(item, "defId") + "x" + LoginSteps.get(item, "count");
			}
		}
		return s;
	}
}
