package draderel.whac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HighScoreTest extends InGame {
	@Test
	public void aScoreThatBeatsTheTableAsksForANameByTouchAndIsSavedALowerOneIsNot() throws IOException {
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
		// A, B, Delete, F, OK
		for (int button : new int[] { 1, 2, 32, 6, 33 }) {
			int[] rect = ((int[][]) field("enterNameButtons"))[button];
			device.touch(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
		}
		device.waitForDialog(16777220);
		assertTrue(saved().contains("20000 AF"));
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
