/*
 * Pauses a Classic game by the right soft key and by a touch above the holes. The pause menu's
 * first item resumes, its second opens the sound and vibration options, and its third quits to the
 * main menu, where both options switched off there still hold.
 */
package draderel.whac;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class PauseTest extends InGame {
	static final Integer[] PAUSE_MENU = { 16777233, 16777224, 16777232 };

	@Test
	public void softKeyOrTouchOutsideTheHolesPausesAndTheMenuResumesSetsOptionsAndQuits() {
		startClassic();
		device.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PAUSE_MENU);
		device.touchItem(16777233);
		device.waitFor("the game again", () -> Screen.rootEntity == Game.game);
		// The clock counts down, so a smaller value shows the game running again.
		int time = Game.time;
		device.waitFor("the clock running", () -> Game.time < time);

		device.touch(Device.WIDTH / 2, 60);
		device.waitForDialog(PAUSE_MENU);
		device.touchItem(16777224);
		device.waitForDialog(0, 2);
		device.touchItem(0);
		device.waitFor("sound off", () -> !Storage.isOptionOn(0));
		device.touchItem(2);
		device.waitFor("vibration off", () -> !Storage.isOptionOn(2));
		device.waitForDialog(0, 2);
		device.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PAUSE_MENU);
		device.touchItem(16777232);
		device.waitForDialog(16777220);
		assertTrue(Game.game.is(1));
		assertFalse(Storage.isOptionOn(0) || Storage.isOptionOn(2));
	}
}
