/*
 * Touching Play must first draw the orange mallet on the main menu that is still shown, and then
 * the mode menu opens. The mode menu's right soft-key label leads back to the main menu, and so
 * does the right soft key. Keys move the selection between the items.
 */
package draderel.whac;

import static android.view.KeyEvent.*;

import org.junit.Test;

public class MainMenuTest extends MenuJob {
	@Test
	public void picksAfterTheMalletKeysMoveAndSoftKeysAnswer() {
		device.toMainMenu(0, YES);
		Dialog menu = dialog();
		device.touchItem(PLAY);
		device.waitFor("mallet on the menu", () -> dialog() == menu && malletDrawn());
		device.waitForDialog(CLASSIC);
		touchLabel(1, -23);
		device.waitForDialog(PLAY);
		// Pairs of a key and the item it must leave selected.
		int[] moves = { KEYCODE_DPAD_DOWN, HELP, KEYCODE_8, OPTIONS, KEYCODE_DPAD_UP, HELP, KEYCODE_2, PLAY };
		for (int i = 0; i < moves.length; i += 2) {
			int id = moves[i + 1];
			device.key(moves[i]);
			device.waitFor("selection " + id, () -> selected() == id);
		}
		device.touchItem(PLAY);
		device.waitForDialog(CLASSIC);
		device.key(KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PLAY);
	}

	/** Whether the orange menu mallet (80 x 100) shows around the last touched point. */
	boolean malletDrawn() {
		// The window is 80 pixels wide and 100 high, and it reaches 98 pixels above the touch.
		for (int x = Screen.touchCurrentX - 36; x < Screen.touchCurrentX + 44; x++)
			for (int y = Screen.touchCurrentY - 98; y < Screen.touchCurrentY + 2; y++)
				if (device.pixel(x, y) == 0xFFFF8C00)
					return true;
		return false;
	}
}
