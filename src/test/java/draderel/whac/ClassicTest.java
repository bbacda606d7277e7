package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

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

		// From the second wave on, the wave bonus can lift a hit mole's reset roll to 100 or more
		// (here 99 + 4): the mole comes back as a plain one, and the hit counts once.
		Screen.random = new Random() {
			@Override
			public int nextInt() {
				return 99;
			}
		};
		int[] hit = { -1, 0 }; // the hole being hit, and the moles left as it was
		device.waitFor("a mole hit", () -> {
			for (int i = 0; i < 5; i++) {
				if (moles()[i][2] == 5) {
					hit[0] = i;
					hit[1] = (Integer) field("molesLeft");
					return true;
				}
			}
			int up = upMole(0, 2);
			if (up >= 0 && (Integer) field("malletState") == 0)
				hit(up, false);
			return false;
		});
		device.waitFor("the hit mole reset", () -> moles()[hit[0]][2] != 5);
		assertEquals(hit[1] - 1, field("molesLeft"));
		Screen.random = new Random();

		// Game time runs in real time: rather than wait out the clock, it is set low here.
		Game.time = 1;
		device.waitFor("game over", () -> Game.gameover && (Integer) field("scoreboardState") == 12);
	}
}
