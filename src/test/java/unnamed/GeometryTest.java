package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest {
	@Test
	public void distanceIsTheRoundedLengthAndZeroForOnePoint() {
		assertEquals(5, Geometry.distance(0, 0, 3, 4));
		assertEquals(5, Geometry.distance(3, 4, 0, 0));
		assertEquals(0, Geometry.distance(7, 7, 7, 7));
		assertEquals(100, Geometry.distance(-50, 10, 50, 10));
	}
}
