package draderel.whac;

import static android.view.KeyEvent.*;

import org.junit.Test;

public class MainMenuTest extends MenuJob {
	@Test
	public void touchAndKeysPickAfterTheMalletKeysMoveAndSoftKeysAnswer() {
		toMainMenu(0, YES);
		device.touchItem(PLAY);
		device.waitForDialog(CLASSIC);
		device.waitFor("Select and Back", () -> label(0) == -24 && label(1) == -23);
		touchLabel(1, -23);
		device.waitForDialog(PLAY);
		int[] moves = { KEYCODE_DPAD_DOWN, HELP, KEYCODE_8, OPTIONS, KEYCODE_DPAD_UP, HELP, KEYCODE_2, PLAY };
		for (int i = 0; i < moves.length; i += 2) {
			int id = moves[i + 1];
			device.key(moves[i]);
			device.waitFor("selection " + id, () -> selected() == id);
		}
		Dialog menu = dialog();
		device.key(KEYCODE_5);
		device.waitFor("mallet on the menu", () -> !Dialog.isMalletAnimationDone() && dialog() == menu);
		device.waitForDialog(CLASSIC);
		device.key(KEYCODE_SOFT_RIGHT);
		device.waitForDialog(PLAY);
		touchLabel(0, -24);
		device.waitForDialog(CLASSIC);
	}
}
