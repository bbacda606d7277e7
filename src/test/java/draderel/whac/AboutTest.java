package draderel.whac;

import static android.view.KeyEvent.KEYCODE_SOFT_RIGHT;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest extends MenuJob {
	@Test
	public void showsTheManifestVersionNameAndTheAboutText() throws Exception {
		device.toMainMenu(0, YES);
		device.touchItem(ABOUT);
		device.waitFor("about", () -> dialog() != null && dialog().items.length == 4);
		String version = device.main.getPackageManager().getPackageInfo("draderel.whac", 0).versionName;
		assertEquals("Version " + version, itemText(1));
		assertEquals(string(Text.getTextObject(65561)), itemText(2));
		device.key(KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PLAY);
	}
}
