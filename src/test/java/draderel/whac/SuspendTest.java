/*
 * On the main menu, a half-second pause must stop the sound, and resume must keep the same dialog
 * and selection. In a running game, keys 1 to 6 are pressed until a hit scores. Resuming after a
 * pause must then show the pause menu with the score and clock unchanged.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;

/** The activity paused and resumed: sound stops, a menu goes on, a game comes back paused. */
public class SuspendTest extends AppTest {
	@Test
	public void pauseStopsSoundAndResumeGoesOnOrPausesTheGame() {
		device.toMainMenu(0, 16777237);
		device.waitFor("menu music", Sound::isSoundPlaying);
		Dialog menu = (Dialog) Screen.rootEntity;
		device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		device.waitFor("second item", () -> menu.getSelectedIndex() == 1);

		device.controller.pause();
		device.pause(500);
		assertFalse(Sound.isSoundPlaying());
		device.controller.resume();
		device.waitFrames(2);
		assertSame(menu, Screen.rootEntity);
		assertEquals(1, menu.getSelectedIndex());
		device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		device.waitFor("third item", () -> menu.getSelectedIndex() == 2);

		device.touchItem(16777220);
		device.waitForDialog(16777253);
		device.touchItem(16777253);
		device.waitForDialog(16777242);
		device.touchItem(16777242);
		device.waitFor("game", () -> Screen.rootEntity == Entity.game);
		int start = Game.time;
		device.waitFor("a hit", () -> {
			// Each poll presses every hole's key, so whichever mole is up gets hit.
			for (int code = KeyEvent.KEYCODE_1; code <= KeyEvent.KEYCODE_6; code++)
				device.key(code);
			return Game.score > 0 && Game.time < start;
		});
		device.controller.pause();
		device.pause(1500);
		// Read while paused, so the checks after resume show that neither the score nor the clock
		// moved on.
		int score = Game.score, time = Game.time;
		device.controller.resume();
		device.waitForDialog(16777233, 16777224, 16777232);
		assertEquals(score, Game.score);
		assertEquals(time, Game.time);
	}
}
