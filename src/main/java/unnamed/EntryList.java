package unnamed;

import java.util.Vector;

/**
 * Untyped Vector: callers cast elements to MemberInfo or ChatEntry.
 */
public final class EntryList extends Vector
{
}
