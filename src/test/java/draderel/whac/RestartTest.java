package draderel.whac;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

/** Options and high scores of one run come back from storage when a new Main starts. */
public class RestartTest extends AppTest {
	@Test
	public void optionsAndHighScoresComeBackInANewRun() throws Exception {
		device.toMainMenu(1, 16777237);
		device.touchItem(16777224);
		device.waitForDialog(0, 2, 4);
		device.touchItem(2);
		device.waitFor("vibration off", () -> Storage.getOption(2) == 1);
		device.key(KeyEvent.KEYCODE_SOFT_RIGHT);
		device.waitForDialog(16777219);
		Game.resetHighScores(true);
		for (int i = 0; i < 4; i++)
			Game.highscoreValues[i][0] = 90000 + i;
		Game.highscoreIsDirty = true;
		Game.saveHighScores();
		device.touchItem(16777219);
		device.waitForDialog(16777237, 16777238);
		device.touchItem(16777237);
		device.waitFor("exit", () -> !device.running());
		device.controller.pause().stop().destroy();

		// Forget what the first run holds in memory, so that only storage can bring it back
		StorageTest.forget();
		Game.highscoreValues = new int[4][Game.DEFAULT_SCORES.length];

		device = new Device();
		device.waitForDialog(0, 1);
		assertEquals(1, Storage.getOption(3));
		assertEquals(1, Storage.getOption(2));
		Game.resetHighScores(true);
		for (int i = 0; i < 4; i++)
			assertEquals(90000 + i, Game.highscoreValues[i][0]);
		device.touchItem(1);
		device.waitForDialog(16777237, 16777238);
		assertEquals(1, Text.getLoadedText());
	}
}
