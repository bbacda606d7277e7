package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ClassicTest extends InGame {
	@Test
	public void molesHitByKeyAndTouchScoreWavesCompleteAndTheGameEndsWhenTimeIsOut() {
		startClassic();
		hitMoles("a hit by key", false, () -> Game.score > 0);
		device.waitFor("the mallet back and no mole being hit", () -> (Integer) field("malletState") == 0
				&& Arrays.stream(moles()).noneMatch(mole -> mole[2] == 5));
		int byKey = Game.score;
		hitMoles("a hit by touch", true, () -> Game.score > byKey);
		device.waitFor("the board to show the score", () -> Game.currentScore == Game.score);

		hitMoles("the first wave", false, () -> Game.levelCompleted);
		int left = Game.time;
		device.waitFor("the second wave", () -> !Game.levelCompleted);
		assertEquals(1, field("currentWave"));
		assertTrue("the next wave's time " + Game.time + " after " + left, Game.time > left);

		// Game time runs in real time: rather than wait out the clock, it is set low here.
		Game.time = 1;
		device.waitFor("game over", () -> Game.gameover && (Integer) field("scoreboardState") == 12);
	}
}
