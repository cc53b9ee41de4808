package unnamed;

import java.lang.reflect.Field;

/** Reads state the profile, buddy and clan screens keep private (the steps are in Play and LoginSteps). */
final class Social {
	/** A field of a screen (an instance, or a class for a static field). */
	static Object get(Object owner, String name) {
		try {
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
