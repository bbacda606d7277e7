package draderel.whac;

import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

/** Takes the app into a game of a mode (Cork, Memory, Puzzle) and plays its holes, for the mode tests. */
class ModeGame {
	static int hits;

	/**
	 * From the start through Play, the mode's button and Easy (by touch) to the help before the game, which
	 * must show the given text; OK there (the select key) starts the game.
	 */
	static void start(Device device, int mode, int help) {
		device.toMainMenu(0, 16777237);
		device.touchItem(16777220);
		device.waitForDialog(mode);
		device.touchItem(mode);
		device.waitForDialog(16777242);
		device.touchItem(16777242);
		device.waitFor("help before the game", () -> device.items().size() == 2 && !device.items().contains(16777242));
		assertSame(Text.getTextObject(help), AppTest.field(((Dialog) Screen.rootEntity).items[1], "typeObject"));
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
		device.waitFor("game", () -> Screen.rootEntity instanceof Game);
	}

	/**
	 * Hits the hole once its mole is up, every other hit by a touch on the hole instead of its key, pressing
	 * again when the mallet did not take the press, until done.
	 */
	static void hit(Device device, int hole, BooleanSupplier done) {
		device.waitFor("mole up in hole " + hole, () -> up(hole));
		boolean touch = hits++ % 2 == 1;
		for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
			if (touch) // the centre of the hole's touch button (Game.addGameTouchButtons)
				device.touch(InGame.moles()[hole][0] + 65, InGame.moles()[hole][1] + 86);
			else
				device.key(InGame.HOLE_KEYS[hole]);
			for (long end = System.currentTimeMillis() + 1000; !done.getAsBoolean()
					&& (System.currentTimeMillis() < end || (Integer) InGame.field("malletState") == 1);)
				device.pause(20);
		}
		device.waitFor((touch ? "touch" : "key") + " hit on hole " + hole, done);
	}

	/** The mole of the hole is out and may be hit. */
	static boolean up(int hole) {
		return InGame.moles()[hole][2] == 3 && InGame.moles()[hole][6] == 1;
	}

	/**
	 * Lets the game's clock run out (cut short: it runs in real time) and waits for the game over and what
	 * follows it: the main menu, or the name entry for a high score.
	 */
	static void end(Device device) {
		Game.time = 1;
		device.waitFor("game over", () -> Game.gameover);
		device.waitFor("main menu or name entry",
				() -> device.items().contains(16777220) || (Boolean) InGame.field("enterNameToHighScore"));
	}
}
