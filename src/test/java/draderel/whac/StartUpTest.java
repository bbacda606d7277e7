/*
 * After the splash, answering the first question with 1 and the sound question with Yes must load
 * text 1 and keep option 3 at 1, both in memory and in the store. It must also turn sound on and
 * play the menu music.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest extends MenuJob {
	@Test
	public void splashThenTheChosenLanguageIsLoadedAndKeptSoundIsOnAndMenuMusicPlays() {
		device.waitFor("splash", () -> Screen.rootEntity instanceof Intro);
		device.toMainMenu(1, YES);
		assertEquals(1, Text.getLoadedText());
		assertEquals(1, Storage.getOption(3));
		assertTrue(Storage.isOptionOn(0));
		waitSaved(3, 1);
		device.waitFor("menu music", () -> Sound.getCurrentMusic() == 655371 && Sound.isMusicPlaying());
	}
}
