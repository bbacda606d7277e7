/*
 * Starts with sound answered off, opens Options and checks an item's width. It then switches
 * options by key and by touching the on/off plates, waiting for each effect and its saved value.
 * Resetting through item 4 and Yes brings the options and a high score back to their defaults.
 */
package draderel.whac;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class OptionsTest extends MenuJob {
	@Test
	public void switchesByKeysAndTouchTakeEffectAreSavedAndResetRestoresDefaults() {
		device.toMainMenu(0, NO);
		assertFalse(Storage.isOptionOn(0));
		device.touchItem(OPTIONS);
		device.waitForDialog(0, 2, 4);
		// The buttons are as wide as the widest needs: Vibration's label, its side margins and its value plate.
		assertEquals(Text.getPixelWidth(16777227) + 40 + DialogItem.getOptionStateSpacing()
				+ DialogItem.getOptionStateButtonWidth(), dialog().items[1].getPixelWidth());
		assertFalse(Sound.isMusicPlaying());
		device.key(KEYCODE_6);
		device.waitFor("music", Sound::isMusicPlaying);
		touchValue(0);
		device.waitFor("music stops", () -> !Sound.isMusicPlaying());
		ShadowVibrator vibrator = shadowOf((Vibrator) device.main.getSystemService(Context.VIBRATOR_SERVICE));
		touchValue(1);
		device.waitFor("vibration off", () -> !Storage.isOptionOn(2));
		waitSaved(0, 1);
		waitSaved(2, 1);
		device.key(KEYCODE_DPAD_RIGHT);
		device.waitFor("vibrates when on", () -> vibrator.getMilliseconds() == 500);
		// A changed top score, so that the reset shows by bringing back 50000.
		Game.highscoreValues[1][0] = 1;
		device.touchItem(4);
		device.waitForDialog(YES, NO);
		device.touchItem(YES);
		device.waitForDialog(0, 2, 4);
		waitSaved(0, 0);
		assertEquals(50000, Game.highscoreValues[1][0]);
		touchValue(0);
		device.waitFor("sound off after the reset", () -> !Storage.isOptionOn(0));
	}

	/** Touches the on/off plate at the right end of the option item at the index, once in place. */
	void touchValue(int index) {
		device.waitFrames(2);
		Dialog d = dialog();
		int h = d.items[index].getPixelHeight();
		// The item's top is the dialog's content offsets and top margin plus index times item
		// height and spacing; for example, a height of 40 and a spacing of 10 put item 1 at 50
		// below item 0.
		int y = d.contentPos + d.contentY + Dialog.CONTENTS_MARGIN_TOP_BOTTOM + index * (h + Screen.DIALOG_ITEM_SPACING);
		// Twenty pixels in from the item's right edge, on its middle row.
		device.touch(Screen.hMiddle + (d.items[index].getPixelWidth() >> 1) - 20, y + (h >> 1));
	}
}
