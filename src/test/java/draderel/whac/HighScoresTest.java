/*
 * Checks that the High Scores table opened from item CLASSIC + 2 lists the ten default names and
 * scores, and that leaving returns to the menu.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighScoresTest extends MenuJob {
	@Test
	public void aModeShowsItsDefaultTableAndBackReturns() {
		device.toMainMenu(0, YES);
		device.touchItem(HIGH_SCORES);
		device.waitForDialog(CLASSIC, CLASSIC + 1, CLASSIC + 2, CLASSIC + 3);
		device.touchItem(CLASSIC + 2);
		device.waitFor("table", () -> dialog() != null && dialog().items.length == 30);
		// Three items per row: ranked name, then score.
		for (int i = 0; i < 10; i++) {
			assertEquals((i + 1) + ". " + Game.DEFAULT_NAMES[i], itemText(3 * i));
			assertEquals("" + Game.DEFAULT_SCORES[i], itemText(3 * i + 1));
		}
		touchLabel(1, -23);
		device.waitForDialog(PLAY);
	}
}
