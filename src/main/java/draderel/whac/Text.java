package draderel.whac;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * A text held as glyph indices into the fonts' character map, which both fonts share and which
 * starts with the space, so glyph 0 is a space. It is laid out in lines for a font and a width
 * (or for the LED scoreboard) before it is measured or drawn. The strings of the loaded language
 * are kept as one Text per id.
 */
final class Text {
	private static final int SPACE = 0;
	/**
	 * Stands for a line break among the glyph indices.
	 */
	private static final int NEWLINE = 0xFFFF;
	/**
	 * Ids with this bit are the ones isObject answers for.
	 */
	private static final int OBJECT_ID = 0x01000000;
	/**
	 * Each language's own name.
	 */
	private static final int LANGUAGE_NAME = 16777216;
	private static final int SCOREBOARD_WIDTH = 127;
	/**
	 * Updates a line too wide for its width rests at each end of its scroll.
	 */
	private static final int MARQUEE_HOLD = 16;

	static int languageCount = 0;
	static int localeLoaded = -1;
	static Text[] localeStrings = null;
	static SpriteResource[] spriteFonts = null;
	private static String[] charMaps = null;
	/**
	 * Indexed by font.
	 */
	static int[] lineHeight = new int[2];
	/**
	 * Position right after what the last copy or conversion wrote.
	 */
	static int appendPos = 0;

	private static final Hashtable<Integer, Text> strings = new Hashtable<Integer, Text>();

	private char[] chars = new char[16];
	private int length = 0;

	private int font = 0;
	/**
	 * Three entries per line: first glyph, end glyph (exclusive) and pixel width.
	 */
	private int[] lines = new int[3];
	int lineCount = 0;
	private int pixelWidth, pixelHeight;
	private int scoreBoardWidth;

	private int overflow = 0;

	Text() {
	}

	Text(int number, int digits) {
		convertNumber(number, 0, digits, false);
	}

	// Resources ---------------------------------------------------------------------------------

	/**
	 * Loads both fonts and the name of every language in the text package.
	 */
	static void loadResources(int progress) throws IOException {
		int fontShare = progress / 3;

		spriteFonts = new SpriteResource[2];
		charMaps = new String[2];
		for (int i = 0; i < spriteFonts.length; i++) {
			spriteFonts[i] = Storage.loadPackage(Storage.FILE_FONT_PAK, new byte[] { (byte) i }, false, fontShare).getSpriteData(i);
			// The map is static in SpriteResource, so it is taken before the next font replaces it.
			charMaps[i] = SpriteResource.loadedCharMap;
			lineHeight[i] = spriteFonts[i].box[3];
		}

		Storage pack = Storage.loadPackage(Storage.FILE_TEXT_PAK, null, false, progress - (fontShare << 1));
		languageCount = pack.files.length;
		localeStrings = new Text[languageCount];
		for (int i = 0; i < languageCount; i++) {
			localeStrings[i] = new Text();
			localeStrings[i].convertString(readStrings((byte[]) pack.getFile(i), LANGUAGE_NAME));
		}
	}

	/**
	 * Loads the strings of one language into the kept Text objects, so objects taken earlier show
	 * the new language. A locale outside the languages loads the first one.
	 */
	static void loadText(int locale, int progress) throws IOException {
		if (locale < 0 || locale >= languageCount) {
			locale = 0;
		}

		Storage pack = Storage.loadPackage(Storage.FILE_TEXT_PAK, new byte[] { (byte) locale }, false, progress);
		readStrings((byte[]) pack.getFile(locale), -1);
		localeLoaded = locale;
	}

	/**
	 * One language as the packer writes it: a short count, then an int id and a UTF string each.
	 * With id -1 every string goes into its kept Text; otherwise the string with that id is
	 * returned.
	 */
	private static String readStrings(byte[] data, int id) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		for (int n = in.readUnsignedShort(); n > 0; n--) {
			int textId = in.readInt();
			String s = in.readUTF();

			if (id == -1) {
				Text text = strings.get(textId);
				if (text == null) {
					text = new Text();
					strings.put(textId, text);
				}
				text.convertString(s);
			} else if (textId == id) {
				return s;
			}
		}

		return null;
	}

	static int getLoadedText() {
		return localeLoaded;
	}

	// Strings by id ------------------------------------------------------------------------------

	static Text getTextObject(int id) {
		return strings.get(id);
	}

	static boolean isObject(int id) {
		return (id & OBJECT_ID) != 0;
	}

	/**
	 * Negative ids give null entries.
	 */
	static Text[] getObjectArray(int[] ids) {
		Text[] texts = new Text[ids.length];

		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0) {
				texts[i] = getTextObject(ids[i]);
			}
		}

		return texts;
	}

	/**
	 * Lays every text out in one line for the font; null entries are skipped.
	 */
	static int getMaxWidth(Text[] texts, int font) {
		int max = 0;

		for (int i = 0; i < texts.length; i++) {
			if (texts[i] != null) {
				texts[i].initDimensions(font, 0);
				max = Math.max(max, texts[i].pixelWidth);
			}
		}

		return max;
	}

	static int getLength(int id) {
		return getTextObject(id).length;
	}

	static int getCharAt(int id, int i) {
		return getTextObject(id).chars[i];
	}

	static void initStringDimensions(int id, int font, int width) {
		getTextObject(id).initDimensions(font, width);
	}

	static void initScoreboardStringDimensions(int id, int width) {
		getTextObject(id).initScoreboardDimensions(width);
	}

	static int getPixelWidth(int id) {
		return getTextObject(id).pixelWidth;
	}

	static int getPixelHeight(int id) {
		return getTextObject(id).pixelHeight;
	}

	static void drawText(Graphics g, int id, int x, int y, boolean center, int width) {
		getTextObject(id).drawText(g, x, y, center, width);
	}

	// Glyphs -------------------------------------------------------------------------------------

	/**
	 * A character the font lacks gives the glyph of '?', or the space.
	 */
	static int getChar(char c, int font) {
		if (c == '\n') {
			return NEWLINE;
		}

		int glyph = charMaps[font].indexOf(c);
		if (glyph < 0) {
			glyph = Math.max(charMaps[font].indexOf('?'), SPACE);
		}

		return glyph;
	}

	static int getCharWidth(int glyph, int font) {
		return glyph == NEWLINE ? 0 : spriteFonts[font].getFrameWidth(glyph + 1);
	}

	static void drawChar(Graphics g, int glyph, int font, int x, int y) {
		spriteFonts[font].paint(g, x, y, glyph + 1, Graphics.NO_TRANSFORM);
	}

	static int getFontHeight(int font) {
		return lineHeight[font];
	}

	/**
	 * Height of a line on the LED scoreboard, in LEDs.
	 */
	static int getScoreboardFontHeight() {
		return lineHeight[0];
	}

	// Contents -----------------------------------------------------------------------------------

	int getLength() {
		return length;
	}

	int getCharAt(int i) {
		return chars[i];
	}

	void ascertainTextSize(int size) {
		if (chars.length < size) {
			char[] c = new char[size];
			System.arraycopy(chars, 0, c, 0, length);
			chars = c;
		}
	}

	/**
	 * Makes room for count glyphs at pos and sets appendPos after them. A gap past the end is
	 * filled with spaces. With insert the glyphs from pos on move behind the new ones; otherwise
	 * the text ends after them.
	 */
	private void open(int pos, int count, boolean insert) {
		int tail = insert && pos < length ? length - pos : 0;

		ascertainTextSize(pos + count + tail);
		for (int i = length; i < pos; i++) {
			chars[i] = SPACE;
		}
		System.arraycopy(chars, pos, chars, pos + count, tail);

		length = pos + count + tail;
		appendPos = pos + count;
	}

	void copy(int id, int pos, boolean insert) {
		copy(getTextObject(id), pos, insert);
	}

	void copy(Text text, int pos, boolean insert) {
		open(pos, text.length, insert);
		System.arraycopy(text.chars, 0, chars, pos, text.length);
	}

	void copyChar(int glyph, int pos, boolean insert) {
		open(pos, 1, insert);
		chars[pos] = (char) glyph;
	}

	void convertChar(char c, int pos, boolean insert) {
		copyChar(getChar(c, 0), pos, insert);
	}

	/**
	 * Shows at least digits digits, padded with zeros.
	 */
	void convertNumber(int number, int pos, int digits, boolean insert) {
		String s = Long.toString(Math.abs((long) number));

		while (s.length() < digits) {
			s = "0" + s;
		}

		convertString(number < 0 ? "-" + s : s, pos, insert);
	}

	/**
	 * Replaces the whole text.
	 */
	void convertString(String s) {
		convertString(s, 0, false);
	}

	void convertString(String s, int pos, boolean insert) {
		open(pos, s.length(), insert);

		for (int i = 0; i < s.length(); i++) {
			chars[pos + i] = (char) getChar(s.charAt(i), 0);
		}
	}

	void convertString(int[] glyphs, int offset, int count, int pos, boolean insert) {
		open(pos, count, insert);

		for (int i = 0; i < count; i++) {
			chars[pos + i] = (char) glyphs[offset + i];
		}
	}

	void delete(int pos, int count) {
		count = Math.min(count, length - pos);
		System.arraycopy(chars, pos + count, chars, pos, length - pos - count);
		length -= count;
	}

	void empty() {
		length = 0;
	}

	// Layout -------------------------------------------------------------------------------------

	/**
	 * Breaks the text into lines no wider than width, at spaces where it can; width 0 breaks only
	 * at line breaks.
	 */
	void initDimensions(int font, int width) {
		this.font = font;
		lineCount = 0;
		pixelWidth = 0;

		int start = 0;
		do {
			int end = start, w = 0, breakAt = -1, breakWidth = 0;

			while (end < length && chars[end] != NEWLINE) {
				int cw = getCharWidth(chars[end], font);

				if (width > 0 && w + cw > width && end > start) {
					// A line too long wraps at the space that overflows, else at the last space,
					// else inside the word.
					if (chars[end] != SPACE && breakAt > start) {
						end = breakAt;
						w = breakWidth;
					}
					break;
				}

				if (chars[end] == SPACE) {
					breakAt = end;
					breakWidth = w;
				}
				w += cw;
				end++;
			}

			if (lines.length < (lineCount + 1) * 3) {
				int[] l = new int[(lineCount + 1) * 6];
				System.arraycopy(lines, 0, l, 0, lineCount * 3);
				lines = l;
			}
			lines[lineCount * 3] = start;
			lines[lineCount * 3 + 1] = end;
			lines[lineCount * 3 + 2] = w;
			lineCount++;
			pixelWidth = Math.max(pixelWidth, w);

			// The line break or the space wrapped at belongs to neither line.
			start = end < length && (chars[end] == NEWLINE || chars[end] == SPACE) ? end + 1 : end;
		} while (start < length);

		pixelHeight = lineCount * lineHeight[font];
	}

	/**
	 * Lays the text out in the scoreboard font. Widths on the scoreboard count in units of two
	 * LEDs, so width 62 wraps at 124 LEDs and getScoreBoardPixelWidth is half the LEDs lit.
	 */
	void initScoreboardDimensions(int width) {
		initDimensions(0, width << 1);
		scoreBoardWidth = (pixelWidth + 1) >> 1;
	}

	int getScoreBoardPixelWidth() {
		return scoreBoardWidth;
	}

	int getPixelWidth() {
		return pixelWidth;
	}

	int getPixelHeight() {
		return pixelHeight;
	}

	// Drawing ------------------------------------------------------------------------------------

	/**
	 * With center, x is the middle of the lines. A line wider than width (when width is above 0)
	 * is clipped to it and scrolls through it as update is called.
	 */
	void drawText(Graphics g, int x, int y, boolean center, int width) {
		int scroll = Screen.marquee - MARQUEE_HOLD;
		overflow = 0;

		for (int l = 0; l < lineCount * 3; l += 3) {
			int w = lines[l + 2];

			if (width > 0 && w > width) {
				int left = center ? x - (width >> 1) : x;
				overflow = Math.max(overflow, w - width);
				Screen.pushClip(g, left, y, width, lineHeight[font]);
				drawLine(g, l, left - Math.max(0, Math.min(scroll, w - width)), y);
				Screen.popClip(g, true);
			} else {
				drawLine(g, l, center ? x - (w >> 1) : x, y);
			}

			y += lineHeight[font];
		}
	}

	void drawButtonText(Graphics g, int x, int y, boolean center, int width) {
		drawText(g, x, y, center, width);
	}

	private void drawLine(Graphics g, int l, int x, int y) {
		for (int i = lines[l]; i < lines[l + 1]; i++) {
			drawChar(g, chars[i], font, x, y);
			x += getCharWidth(chars[i], font);
		}
	}

	/**
	 * Lights the text on the LED scoreboard through Game.scoreboardFont. x and y are in LEDs;
	 * width counts two LEDs a unit like getScoreBoardPixelWidth, and the lines are centred in it
	 * but kept on the board with x as margin on both sides.
	 */
	void drawScoreboardText(int x, int y, boolean center, int width) {
		int area = Math.min(width << 1, SCOREBOARD_WIDTH - (x << 1));

		for (int l = 0; l < lineCount * 3; l += 3) {
			int lx = center ? x + ((area - lines[l + 2]) >> 1) : x;

			for (int i = lines[l]; i < lines[l + 1]; i++) {
				byte[][] glyph = Game.scoreboardFont[chars[i]];
				Game.addPixelsToScoreBoard(glyph[0], lx, y, glyph[1][0] & 0xff, glyph[1][1] & 0xff);
				lx += glyph[1][0] & 0xff;
			}

			y += lineHeight[0];
		}
	}

	/**
	 * Moves the scroll (Screen.marquee) of a line that didn't fit when last drawn.
	 */
	void update() {
		if (overflow > 0 && ++Screen.marquee > overflow + (MARQUEE_HOLD << 1)) {
			Screen.marquee = 0;
		}
	}

	// High-score names ---------------------------------------------------------------------------

	/**
	 * A length byte, then each character as two bytes, so stored names don't depend on the fonts.
	 */
	void write(OutputStream out) throws IOException {
		out.write(length);

		for (int i = 0; i < length; i++) {
			Storage.writeShort(out, charMaps[0].charAt(chars[i]));
		}
	}

	void read(InputStream in) throws IOException {
		int count = in.read();
		if (count < 0) {
			throw new EOFException();
		}

		empty();
		for (int i = 0; i < count; i++) {
			int c = Storage.readUnsignedShort(in);
			if (c < 0) {
				throw new EOFException();
			}
			convertChar((char) c, i, false);
		}
	}
}
