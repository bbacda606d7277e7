/*
 * Loads the resources and text 0 before each test. A line wraps at the last space that fits the
 * width, and a width of 0 keeps the text on one line. A name is written as a length byte and two
 * bytes per character, Ä as 0 then 0xC4, and reading it into another text replaces the old name.
 */
package draderel.whac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text as the game uses it: layout to a width, high-score names. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
	@Before
	public void load() throws Exception {
		Screen.theActivity = Robolectric.buildActivity(Main.class).get();
		Text.loadResources(0);
		Text.loadText(0, 0);
	}

	private static Text text(String s) {
		Text t = new Text();
		t.convertString(s);
		return t;
	}

	private static void assertText(String expected, Text t) {
		Text e = text(expected);
		// The expected string is the failure message. Both sides go through convertString, so
		// their glyph indices compare directly.
		assertEquals(expected, e.getLength(), t.getLength());
		for (int i = 0; i < e.getLength(); i++)
			assertEquals(expected, e.getCharAt(i), t.getCharAt(i));
	}

	@Test
	public void wrapsAtTheLastSpaceThatFits() {
		Text first = text("one two");
		first.initDimensions(1, 0);
		// The width of "one two" alone, so that "three" cannot fit beside it.
		int width = first.getPixelWidth();
		Text t = text("one two three");
		t.initDimensions(1, width);
		assertEquals(2, t.lineCount);
		assertEquals(width, t.getPixelWidth());
		assertEquals(2 * Text.getFontHeight(1), t.getPixelHeight());
		t.initDimensions(1, 0);
		assertEquals(1, t.lineCount);
	}

	@Test
	public void nameIsWrittenAndReadBack() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		text("ÄB").write(out);
		assertArrayEquals(new byte[] { 2, 0, (byte) 0xC4, 0, 'B' }, out.toByteArray());
		Text name = text("OLD NAME");
		name.read(new ByteArrayInputStream(out.toByteArray()));
		assertText("ÄB", name);
	}
}
