/*
 * Chooses the mode after Classic, then Easy. The help before the game names Cork Mode; its right
 * soft-key label returns to the difficulty menu, and its left one starts the game in mode 1.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayPathTest extends MenuJob {
	static final int EASY = 16777242;

	@Test
	public void modeDifficultyHelpBeforeGameBackAndOkStartTheGame() {
		device.toMainMenu(0, YES);
		device.touchItem(PLAY);
		device.waitForDialog(CLASSIC);
		device.touchItem(CLASSIC + 1);
		device.waitForDialog(EASY);
		device.touchItem(EASY);
		device.waitFor("help before the game", () -> dialog() != null && dialog().items.length == 2);
		assertEquals("Cork Mode", itemText(0));
		touchLabel(1, -23);
		device.waitForDialog(EASY);
		device.touchItem(EASY);
		device.waitFor("help again", () -> dialog() != null && dialog().items.length == 2);
		touchLabel(0, -24);
		device.waitFor("game", () -> Entity.game != null && Screen.rootEntity == Entity.game);
		assertEquals(1, Game.currentGameMode);
	}
}
