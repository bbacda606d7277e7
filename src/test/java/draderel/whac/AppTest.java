package draderel.whac;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the Device before the test. The app keeps its state in static fields and its
 * game thread runs until it exits, so each test class holds one test that starts it (surefire runs
 * each class in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Device.Surface.class, Device.Player.class })
public abstract class AppTest {
	Device device;

	@Before
	public void startApp() {
		device = new Device();
	}

	/** A private field of the object, or a static one of the class given as owner. */
	static Object field(Object owner, String name) {
		try {
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
