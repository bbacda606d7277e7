/*
 * Opens About from the main menu, checks its version line and text, and checks that the right soft
 * key brings back the menu with Play.
 */
package draderel.whac;

import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest extends MenuJob {
	@Test
	public void showsTheManifestVersionNameAndTheAboutText() throws Exception {
		device.toMainMenu(0, YES);
		device.touchItem(ABOUT);
		// Four items mark the About dialog as fully built before its texts are read.
		device.waitFor("about", () -> dialog() != null && dialog().items.length == 4);
		String version = device.main.getPackageManager().getPackageInfo("draderel.whac", 0).versionName;
		assertEquals("Version " + version, itemText(1));
		assertEquals("Hit the moles, beat the clock and climb the high score tables.\n\nThanks for playing!", itemText(2));
		device.key(KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PLAY);
	}
}
