/*
 * Scrolls the Help dialog by drag and by key 8 to its end, checks the end position, pages back up
 * and returns to the menu.
 */
package draderel.whac;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest extends MenuJob {
	@Test
	public void dragAndPageKeysScrollToTheEndAndBackReturns() {
		device.toMainMenu(0, YES);
		device.touchItem(HELP);
		device.waitFor("help", () -> dialog() != null && dialog().mustScroll());
		Dialog help = dialog();
		device.drag(240, 600, 240, 300);
		device.waitFor("dragged", () -> help.contentPos < -200);
		int[] at = { 1 };
		// Starting at 1 forces one pass; paging stops once key 8 leaves the target
		// contentPosAnim[0] where it was.
		while (at[0] != help.contentPosAnim[0]) {
			at[0] = help.contentPosAnim[0];
			device.key(KEYCODE_8);
			device.waitFor("page", () -> help.contentPos == help.contentPosAnim[0]);
		}
		assertEquals(-(int) field(help, "scrollVolume"), help.contentPos);
		device.key(KEYCODE_DPAD_UP);
		device.waitFor("page up", () -> help.contentPosAnim[0] > at[0]);
		touchLabel(1, -23);
		device.waitForDialog(PLAY);
	}
}
