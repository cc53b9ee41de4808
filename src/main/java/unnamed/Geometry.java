package unnamed;

import java.util.Random;

public final class Geometry {
	static {
		new Random();
	}
	
	public static int absDiff(int a, int b) {
		return abs(a - b);
	}
	
	/**
	 * Rounded integer distance; a non-positive squared sum returns 0. Example: (0,0)-(3,4) gives
	 * 25, then estimates 13, 6, 5.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int result;

		if ((result = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
			return 0;
		} else {
			int nearest = (result + 1) / 2;
			int previous;

			// integer square root by Newton's iteration
			do {
				previous = nearest;
				nearest = nearest / 2 + result / (nearest * 2);
			} while (abs(previous - nearest) > 1);

			return nearest;
		}
	}

	private static int abs(int i) {
		return i > 0 ? i : -i;
	}
}
