package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

import main.GameCanvas;

public final class Geometry {
	/**
	 * The one random source of the game.
	 */
	private static Random random;

	/**
	 * sin of 0..90 degrees, fixed point x1024.
	 */
	private static final short[] SIN_TABLE = new short[91];

	static {
		random = new Random();
		for (int i = 0; i <= 90; i++) {
			SIN_TABLE[i] = (short) (Math.sin(i * Math.PI / 180.0) * 1024.0 + 0.5);
		}
	}
	
	public static int absDiff(int a, int b) {
		return abs(a - b);
	}
	
	/**
	 * Rounded integer distance; a non-positive squared sum returns 0. Example: (0,0)-(3,4) gives
	 * 25, then estimates 13, 7, 5.
	 */
	public static int distance(int x1, int y1, int x2, int y2) {
		int squared;

		if ((squared = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
			return 0;
		} else {
			int nearest = (squared + 1) / 2;
			int previous;

			// integer square root by Newton's iteration
			do {
				previous = nearest;
				nearest = (nearest + squared / nearest) / 2;
			} while (abs(previous - nearest) > 1);

			return nearest;
		}
	}

	public static int abs(int i) {
		return i > 0 ? i : -i;
	}

	/**
	 * Wraps any angle in degrees to 0..359.
	 */
	public static int normalizeAngle(int angle) {
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	/**
	 * Fixed point x1024, so callers shift the product right by 10.
	 */
	public static int sin(int angle) {
		angle = normalizeAngle(angle);
		if (angle <= 90) {
			return SIN_TABLE[angle];
		} else if (angle <= 180) {
			return SIN_TABLE[180 - angle];
		} else if (angle <= 270) {
			return -SIN_TABLE[angle - 180];
		}
		return -SIN_TABLE[360 - angle];
	}

	public static int cos(int angle) {
		return sin(angle + 90);
	}

	/**
	 * Angle of the vector in degrees 0..359, counted from +x towards +y (callers negate screen y
	 * for the usual upward angle). Of the table angles on the vector's side, the one with the
	 * smallest cross product lies closest.
	 */
	public static int angleOf(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int best = 0;
		long bestCross = Long.MAX_VALUE;
		for (int angle = 0; angle < 360; angle++) {
			if ((long) dx * cos(angle) + (long) dy * sin(angle) <= 0) {
				continue;
			}
			long cross = Math.abs((long) dx * sin(angle) - (long) dy * cos(angle));
			if (cross < bestCross) {
				bestCross = cross;
				best = angle;
			}
		}
		return best;
	}

	/**
	 * A value in [0, n); n must be positive.
	 */
	public static int nextInt(int n) {
		return abs(random.nextInt() % n);
	}

	/**
	 * A value between a and b, both included, in either order.
	 */
	public static int between(int a, int b) {
		if (a > b) {
			int t = a;
			a = b;
			b = t;
		}
		return a + nextInt(b - a + 1);
	}

	public static int choose(int a, int b) {
		return nextInt(2) == 0 ? a : b;
	}

	/**
	 * Whether the two objects are within a screen width of each other.
	 */
	public static boolean isNear(GameObject a, GameObject b) {
		if (a == null || b == null) {
			return false;
		}
		return distance(a.x, a.y, b.x, b.y) < GameCanvas.screenWidth;
	}

	/**
	 * A copy of the image turned by angle degrees about its centre (mirrored first when mirror is
	 * set), sized to hold the turned image; null for a null image.
	 */
	public static Image rotateImage(Image image, int angle, boolean mirror) {
		if (image == null) {
			return null;
		}
		angle = normalizeAngle(angle);
		if (angle == 0 && !mirror) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] src = new int[w * h];
		image.getRGB(src, 0, w, 0, 0, w, h);
		int c = cos(angle);
		int s = sin(angle);
		int outW = (abs(w * c) + abs(h * s) >> 10) + 1;
		int outH = (abs(w * s) + abs(h * c) >> 10) + 1;
		int[] dst = new int[outW * outH];
		for (int y = 0; y < outH; y++) {
			for (int x = 0; x < outW; x++) {
				// map each target pixel back into the source
				int rx = x - outW / 2;
				int ry = y - outH / 2;
				int sx = (rx * c + ry * s >> 10) + w / 2;
				int sy = (-rx * s + ry * c >> 10) + h / 2;
				if (sx >= 0 && sx < w && sy >= 0 && sy < h) {
					dst[y * outW + x] = src[sy * w + (mirror ? w - 1 - sx : sx)];
				}
			}
		}
		return Image.createRGBImage(dst, outW, outH, true);
	}
}
