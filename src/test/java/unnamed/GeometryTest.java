/*
 * Checks Geometry's integer helpers against hand-worked values: rounded distances, angles wrapped
 * into 0 to 359, sine and cosine scaled by 1024, angles recovered from a vector, and random picks
 * kept in range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryTest {
	@Test
	public void distanceIsTheRoundedLengthAndZeroForOnePoint() {
		assertEquals(5, Geometry.distance(0, 0, 3, 4));
		assertEquals(5, Geometry.distance(3, 4, 0, 0));
		assertEquals(0, Geometry.distance(7, 7, 7, 7));
		assertEquals(100, Geometry.distance(-50, 10, 50, 10));
	}

	@Test
	public void anglesWrapAndTheTableGivesSinAndCosTimes1024() {
		assertEquals(350, Geometry.normalizeAngle(-10));
		assertEquals(10, Geometry.normalizeAngle(730));
		assertEquals(1024, Geometry.sin(90));
		assertEquals(-1024, Geometry.cos(180));
		// Exact sine would be -0.5 × 1024 = -512; the delta of 1 allows for the table's rounding.
		assertEquals(-512, Geometry.sin(210), 1);
		assertEquals(0, Geometry.angleOf(5, 0));
		assertEquals(90, Geometry.angleOf(0, 5));
		assertEquals(225, Geometry.angleOf(-3, -3));
		// Round trip: the scaled cosine and sine of 300 must lead back to 300.
		assertEquals(300, Geometry.angleOf(Geometry.cos(300), Geometry.sin(300)));
	}

	@Test
	public void randomNumbersStayInTheirRangeInEitherOrder() {
		boolean low = false, high = false;
		for (int i = 0; i < 2000; i++) {
			int n = Geometry.nextInt(3);
			assertTrue(n >= 0 && n < 3);
			// Bounds are given high first; reaching both -1 and 1 proves either order works.
			int b = Geometry.between(1, -1);
			assertTrue(b >= -1 && b <= 1);
			low |= b == -1;
			high |= b == 1;
			int c = Geometry.choose(4, 9);
			assertTrue(c == 4 || c == 9);
		}
		assertTrue(low && high);
	}
}
