package draderel.whac;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

/**
 * For the game tests: starts a Classic game from the menus by touch, reads Game's private state
 * (tests wait on it) and hits the moles by key or by touching their holes.
 */
abstract class InGame extends AppTest {
	/** The key of each hole (Game.mapKeys). */
	static final int[] HOLE_KEYS = { KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_6,
			KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_4 };

	/** From the start through the questions and the menus (Classic, Easy) until the moles run. */
	void startClassic() {
		device.toMainMenu(0, 16777237);
		playClassic();
	}

	/** From the main menu into a Classic game on Easy, by touch. */
	void playClassic() {
		for (int menu : new int[] { 16777220, 16777253, 16777242 }) {
			device.waitForDialog(menu);
			device.touchItem(menu);
		}
		device.waitFor("game running", () -> Screen.rootEntity == Game.game && Game.isMainGameRunning);
	}

	/** A private field of the game. */
	static Object field(String name) {
		return field(Game.class, name);
	}

	static int[][] moles() {
		return (int[][]) field("moles");
	}

	/** The hole whose mole is up and can be hit with the given type (Game's moles[i][4]), or -1. */
	static int upMole(int... types) {
		int[][] moles = moles();
		for (int i = 0; i < moles.length; i++) {
			for (int type : types) {
				if (moles[i][2] == 3 && moles[i][6] == 1 && moles[i][4] == type)
					return i;
			}
		}
		return -1;
	}

	/** Hits the hole by its key or by touching the middle of the hole (its touch button). */
	void hit(int hole, boolean touch) {
		if (touch)
			device.touch(moles()[hole][0] + 29 + 36, moles()[hole][1] + 67 + 19);
		else
			device.key(HOLE_KEYS[hole]);
	}

	/**
	 * Hits the moles (types 0-2; a helmet takes two hits) as they come up, each swing to its end,
	 * until done holds.
	 */
	void hitMoles(String what, boolean touch, BooleanSupplier done) {
		device.waitFor(what, () -> {
			int hole = upMole(0, 1, 2);
			if (hole >= 0) {
				hit(hole, touch);
				device.waitFor("the mallet at rest", () -> (Integer) field("malletState") == 0);
			}
			return done.getAsBoolean();
		});
	}
}
