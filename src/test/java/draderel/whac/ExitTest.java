package draderel.whac;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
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
		device.key(KEYCODE_DPAD_CENTER);
		device.waitForDialog(YES, NO);
		device.touchItem(YES);
		device.waitFor("game thread ends", () -> !device.running());
		assertTrue(device.main.isFinishing());
	}
}
