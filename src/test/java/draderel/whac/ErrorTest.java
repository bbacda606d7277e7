/*
 * Swaps in a root entity whose paint throws once the sound question is up, then checks the kept
 * message, the live thread and the exit on the centre key.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** An exception escaping the game loop is shown through Screen.showError; then the app ends. */
public class ErrorTest extends AppTest {
	@Test
	public void escapedExceptionIsShownAndTheAppEnds() {
		device.waitForDialog(0, 1);
		device.touchItem(0);
		device.waitForDialog(16777237, 16777238);
		Screen.rootEntity = new Entity() {
			@Override
			void paint(Graphics g) {
				throw new IllegalStateException("paint failed");
			}
		};
		device.waitFor("error", () -> field(Screen.class, "errorMessage") != null);
		assertEquals("java.lang.IllegalStateException: paint failed", field(Screen.class, "errorMessage"));
		// Two more frames pass with the game thread alive, so it waits for a key instead of ending
		// at once.
		device.waitFrames(2);
		assertTrue(device.running());
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
		device.waitFor("exit", () -> !device.running());
		assertTrue(device.main.isFinishing());
	}
}
