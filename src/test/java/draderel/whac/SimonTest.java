/*
 * Watches the sequence, then hits a wrong hole, which ends the level with simonSaysTries at 4 and
 * shows the same sequence again. Repeating that sequence hole by hole then brings a wave one step
 * longer.
 */
package draderel.whac;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimonTest extends AppTest {
	@Test
	public void aWrongHoleCostsATryAndTheSequenceIsShownAgainThenRepeatingItBringsALongerOne() {
		ModeGame.start(device, 16777255, 16777252);
		waitForTurn();
		int length = Game.currentSequenceMax;
		int sequence = Game.currentSequence;
		// The hole after the sequence's first, with 4 wrapping to 0, is never the right one.
		ModeGame.hit(device, (hole(0) + 1) % 5, () -> Game.levelCompleted);
		assertEquals(4, InGame.field("simonSaysTries"));
		waitForTurn();
		assertEquals(sequence, Game.currentSequence);
		for (int i = 0; i < length; i++) {
			int step = i;
			ModeGame.hit(device, hole(step), () -> Game.currentPlayerSequenceCount > step);
		}
		device.waitFor("wave complete", () -> Game.levelCompleted);
		waitForTurn();
		assertEquals(length + 1, Game.currentSequenceMax);
		ModeGame.end(device);
	}

	/** The hole of the given step of the sequence shown. */
	private static int hole(int step) {
		// The result indexes the five holes from 0, as moles() does.
		return Game.SIMON_SEQUENCE_HOLES[Game.SIMON_SEQUENCE[Game.currentSequence][step]] - 1;
	}

	/** Waits while the sequence is shown, one hole after the other, until the player's turn. */
	private void waitForTurn() {
		device.waitFor("sequence shown", () -> (Boolean) InGame.field("showSequence"));
		device.waitFor("player's turn", () -> !(Boolean) InGame.field("showSequence")
				&& Game.currentSequenceCount == Game.currentSequenceMax && !Game.levelCompleted);
	}
}
