package unnamed;

import java.util.Vector;

/**
 * Untyped Vector: callers cast the elements back to the type they stored.
 */
public final class EntryList extends Vector
{
}
