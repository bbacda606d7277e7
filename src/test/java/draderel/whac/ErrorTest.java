package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Test;

/** An exception escaping the game loop is shown through Screen.showError; then the app ends. */
public class ErrorTest extends AppTest {
	@Test
	public void escapedExceptionIsShownAndTheAppEnds() throws Exception {
		device.waitForDialog(0, 1);
		device.touchItem(0);
		device.waitForDialog(16777237, 16777238);
		Screen.rootEntity = new Entity() {
			@Override
			void paint(Graphics g) {
				throw new IllegalStateException("paint failed");
			}
		};
		Field message = Screen.class.getDeclaredField("errorMessage");
		message.setAccessible(true);
		device.waitFor("error", () -> get(message) != null);
		assertEquals("java.lang.IllegalStateException: paint failed", get(message));
		device.waitFrames(2);
		assertTrue(device.running());
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
		device.waitFor("exit", () -> !device.running());
		assertTrue(device.main.isFinishing());
	}

	private static Object get(Field field) {
		try {
			return field.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
