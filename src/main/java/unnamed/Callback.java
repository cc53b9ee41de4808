/*
 * Receives a Packet through its single handle method.
 */
package unnamed;

public interface Callback {
	void handle(Packet packet);
}
