package draderel.whac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HighScoreTest extends InGame {
	@Test
	public void aScoreThatBeatsTheTableAsksForANameByTouchAndKeysAndIsSavedALowerOneIsNot() throws IOException {
		// Game time runs in real time: the tests end the games by setting the time low.
		startClassic();
		int[] table = Game.highscoreValues[0].clone();
		Game.time = 1;
		// The game goes back to the menu once its sounds have ended.
		device.waitFor("the main menu", () -> device.items().contains(16777220));
		assertArrayEquals("a zero score leaves the table", table, Game.highscoreValues[0]);

		playClassic();
		Game.score = 20000; // beats the table's last 5000 without a minute of hitting
		Game.time = 1;
		device.waitFor("the name board", () -> (Boolean) field("enterNameToHighScore"));
		for (int button : new int[] { 1, 2 }) {
			int[] rect = ((int[][]) field("enterNameButtons"))[button];
			device.touch(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
		}
		device.waitFor("AB", () -> (Integer) field("currentHighScoreNameLength") == 2);
		device.key(KeyEvent.KEYCODE_DEL);
		cursorTo(6, KeyEvent.KEYCODE_DPAD_DOWN);
		device.key(KeyEvent.KEYCODE_5);
		cursorTo(33, KeyEvent.KEYCODE_DPAD_DOWN);
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
		device.waitForDialog(16777220);
		assertTrue(saved().contains("20000 AF"));
	}

	/** Presses the key until the name board's key cursor is on the button. */
	void cursorTo(int button, int key) {
		device.waitFor("the cursor on " + button, () -> {
			int at = (Integer) field("currentEnterNameItem");
			if (at != button) {
				device.key(key);
				device.waitFor("the cursor to move", () -> (Integer) field("currentEnterNameItem") != at);
			}
			return (Integer) field("currentEnterNameItem") == button;
		});
	}

	/** The Classic table as saved in the game's data: "score name" per entry. */
	static List<String> saved() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Storage.loadData(3)));
		List<String> entries = new ArrayList<>();
		while (in.available() > 0) {
			StringBuilder entry = new StringBuilder(in.readInt() + " ");
			for (int length = in.readUnsignedByte(); length > 0; length--)
				entry.append(in.readChar());
			entries.add(entry.toString());
		}
		return entries;
	}
}
