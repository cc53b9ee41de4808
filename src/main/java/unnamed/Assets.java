package unnamed;

import java.io.DataInputStream;

/**
 * Data files on the class path, read by path as is (no scale folder, unlike images).
 */
public final class Assets {
	public static DataInputStream openStream(String path) {
		return new DataInputStream(Assets.class.getResourceAsStream(path));
	}
}
