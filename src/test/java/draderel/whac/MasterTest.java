/*
 * Plays a pattern level. With one wrong mole among the picks, the game sets try again, clears the
 * picks and keeps the same pattern. Picking only matching moles then completes the level, and the
 * next one starts.
 */
package draderel.whac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class MasterTest extends AppTest {
	@Test
	public void aWrongMoleInThePatternMeansTryAgainThenTheRightPatternCompletesTheLevel() {
		ModeGame.start(device, 16777256, 16777251);
		device.waitFor("puzzle running", () -> Game.isMainGameRunning);
		// The field hands back the game's own array, so the copy keeps the later check from
		// comparing the array with itself.
		int[] pattern = pattern().clone();
		pick(1); // one wrong mole among the right ones
		device.waitFor("try again", () -> Game.masterTryAgain);
		device.waitFor("picks cleared", () -> !Game.levelCompleted && picked()[0] == -1);
		assertArrayEquals(pattern, pattern());
		pick(0);
		device.waitFor("level complete", () -> Game.levelCompleted);
		assertFalse(Game.masterTryAgain);
		device.waitFor("next level", () -> !Game.levelCompleted);
		ModeGame.end(device);
	}

	/** Picks all five holes by hitting the right mole of each, but the given number of wrong ones first. */
	private void pick(int wrong) {
		int[] left = { wrong };
		device.waitFor("five picks", () -> {
			for (int hole = 0; hole < 5; hole++) {
				int at = hole;
				// While wrong picks remain, only a hole whose mole differs from the pattern is
				// hit; once none remain, only matching ones are hit.
				if (picked()[hole] == -1 && ModeGame.up(hole)
						&& (InGame.moles()[hole][4] == pattern()[hole]) == (left[0] == 0)) {
					ModeGame.hit(device, hole, () -> picked()[at] != -1 || !ModeGame.up(at));
					if (picked()[hole] != -1 && left[0] > 0)
						left[0]--;
				}
			}
			return Arrays.stream(picked()).allMatch(pick -> pick != -1);
		});
	}

	private static int[] pattern() {
		return (int[]) InGame.field("masterMoles");
	}

	private static int[] picked() {
		return (int[]) InGame.field("pickedMasterMoles");
	}
}
