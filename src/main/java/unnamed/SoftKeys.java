package unnamed;

public final class SoftKeys
{
    /**
     * Whether the soft keys are drawn and answer taps; the options screen toggles it.
     */
    public static boolean enabled = true;

    public SoftKeys()
    {
    }
}
