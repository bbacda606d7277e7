/*
 * Answers the exit question twice: No brings back the menu and its music, which stops while the
 * question is up; Yes ends the game thread and finishes the activity.
 */
package draderel.whac;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends MenuJob {
	@Test
	public void noReturnsToTheMenuWithMusicYesEndsTheApp() {
		device.toMainMenu(0, YES);
		device.touchItem(EXIT);
		device.waitForDialog(YES, NO);
		device.waitFor("music stopped for the question", () -> !Sound.isMusicPlaying());
		device.touchItem(NO);
		device.waitForDialog(PLAY);
		device.waitFor("menu music", Sound::isMusicPlaying);
		device.touchItem(EXIT);
		device.waitForDialog(YES, NO);
		device.touchItem(YES);
		device.waitFor("game thread ends", () -> !device.running());
		assertTrue(device.main.isFinishing());
	}
}
