package unnamed;

public final class FlagHolder
{
    /**
     * Static, starts true, and is shared by all code that reads it.
     */
    public static boolean enabled = true;

    public FlagHolder()
    {
    }
}
