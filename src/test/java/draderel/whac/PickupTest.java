package draderel.whac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.Random;

import org.junit.Test;

public class PickupTest extends InGame {
	@Test
	public void aPickupStartsAMinigameWithItsHelpWhoseWinPaysAndLossDoesNot() {
		startClassic();
		// A pickup starts a minigame drawn by Screen.random.nextInt() % 3; here every draw is a
		// multiple of three, which picks the hit-hard game, whose marker the test can time.
		Screen.random = new Random() {
			@Override
			public int nextInt() {
				return 3 * (super.nextInt() >>> 3);
			}
		};
		hitPickup(3, false);
		int time = Game.time;
		hitMarker(false);
		assertTrue("no time paid", Game.time <= time);

		hitPickup(5, true);
		hitMarker(true);
		assertEquals("the power mallet", 2, field("currentMallet"));
		Vibrator vibrator = (Vibrator) device.main.getSystemService(Context.VIBRATOR_SERVICE);
		hitMoles("a hit with its long buzz", false, () -> shadowOf(vibrator).getMilliseconds() == 300);
	}

	/** Turns a mole about to come up into a pickup of the type (pickups come at random), hits it. */
	void hitPickup(int type, boolean touch) {
		int[] hole = { -1 };
		device.waitFor("a mole about to come up", () -> {
			for (int i = 0; i < 5; i++) {
				if (moles()[i][2] == 0 && moles()[i][5] >= 0 && moles()[i][4] < 3)
					hole[0] = i;
			}
			return hole[0] >= 0;
		});
		moles()[hole[0]][4] = type;
		device.waitFor("the pickup up", () -> upMole(type) == hole[0]);
		hit(hole[0], touch);
		device.waitFor("the minigame's help", () -> Game.minigame && (Boolean) field("showMinigameHelp"));
		assertEquals("the hit-hard board", 8, field("scoreboardState"));
		device.waitFor("the help read", () -> {
			if ((Integer) field("minigameHelpCount") > 7)
				device.key(KeyEvent.KEYCODE_5);
			return !(Boolean) field("showMinigameHelp");
		});
	}

	/** Hits when the marker is about at the middle of the bar (a win) or near its left end. */
	void hitMarker(boolean middle) {
		int bar = ((byte[][][]) field("minigameHitHardGame"))[0][1][0] & 0xff;
		device.waitFor("the marker", () -> {
			int x = (Integer) field("minigameX") + 5, step = (Integer) field("minigameVelX");
			return middle ? Math.abs(x + 2 * step - bar / 2) < 8 : x < 20 && step < 0;
		});
		device.key(KeyEvent.KEYCODE_5);
		device.waitFor("the minigame's end", () -> !Game.minigame);
	}
}
