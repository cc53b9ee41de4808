/*
 * Holds one public mutable flag, active, which starts out false.
 */
package unnamed;

public final class ClickState {
	public boolean active;
}
