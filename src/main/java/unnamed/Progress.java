package unnamed;

/**
 * Whether the player has finished the tutorial. While it is false the command panel speaks with
 * the trainer's avatar and ignores input during the tutorial's phase 6.
 */
public final class Progress {
	public static boolean tutorialDone = true;
}
