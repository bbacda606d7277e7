/*
 * Loads game resources from packed files and keeps the options and save data in record stores. A
 * package starts with a two-byte table-of-contents length, then the TOC, then each entry's bytes
 * in TOC order; loadPackage reads the entries into a Storage instance, and getPackageFileStream
 * stops at one entry and returns the open stream. Options are held in static arrays indexed by the
 * OPTION_ constants; setOptionValue validates and stores a selection and calls optionChanged,
 * which tells Screen. saveOptions and loadOptions keep the selections in store "o". Save slots are
 * cached in rmsData and written to store "d" only when synchronizeData finds the cache dirty.
 */
package draderel.whac;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Storage {
	static final boolean RMS_COMBINE_DATA = true;
	static final boolean RMS_IS_SLOW = false;

	/**
	 * Name of the record store holding the app version; init compares it to the "Version name"
	 * property and wipes every store when they differ.
	 */
	private static final String VERSION_RMS = "v";

	/**
	 * Bit flags combined in optionEnabled and optionShowInOptions to mark where an option applies.
	 */
	static final int ENABLE_MENU = 0x1;
	static final int ENABLE_GAME = 0x2;

	static final String FILE_SPLASH = "/splash";
	static final String FILE_TEXT_PAK = "/txt";
	static final String FILE_SCOREBOARD_PAK = "/scoreboard";
	static final String FILE_FONT_PAK = "/font";
	static final String FILE_WORLD_PREFIX = "/w";
	static final String FILE_LEVEL_PREFIX = "/l";
	static final String FILE_TITLE_PAK = "/title";
	static final String FILE_MUSIC_PAK = "/music";
	static final String FILE_MAP_PAK = "/map";
	static final String FILE_GAME_MUSIC_PAK = "/game_music";
	static final String FILE_GAME_SOUND_PAK = "/midi";
	static final String FILE_INGAME_SFX_PAK = "/ingame_sfx";
	static final String FILE_MOREGAMES = "/mg.s2";
	static final String FILE_GAME_PAK = "/game";
	static final String FILE_MENU_PAK = "/menu";
	static final String FILE_GAME_PICKUP_PAK = "/pickup";
	static final String FILE_GAME_MACHINE_PAK = "/machine";
	static final String FILE_GAME_MOLES_PAK = "/moles";

	static final String FILE_GAME_MALLET_PAK = "/mallet";
	static final String FILE_ALL_PAK = "/all";

	static final String FILE_WIN_PAK = "/win";
	static final String FILE_LOSE_PAK = "/lose";

	static final String SINGLE_FILE_MOLE_ATTACK = "/01";
	static final String SINGLE_FILE_HIT = "/02";
	static final String SINGLE_FILE_MISSED = "/03";

	static final String SINGLE_FILE_BEGIN = "/05";

	static final String SINGLE_FILE_ICONS = "/07";
	static final String SINGLE_FILE_FONT_SMALL = "/08";
	static final String SINGLE_FILE_FONT_BIG = "/09";

	static final String SINGLE_FILE_STRIKE = "/10";

	static final String SINGLE_FILE_CAR_GAME = "/11";
	static final String SINGLE_FILE_CAR_GAME_GOOD = "/12";

	static final String SINGLE_FILE_WAVE_COMPLETE = "/13";
	static final String SINGLE_FILE_GAME_OVER = "/14";
	static final String SINGLE_FILE_CHALLENGE_WIN = "/15";
	static final String SINGLE_FILE_FROGGER = "/16";
	static final String SINGLE_FILE_TRY_AGAIN = "/17";
	static final String SINGLE_FILE_LOGO = "/18";

	/**
	 * Slot indexes into the rmsData cache; RMS_DATA_SLOT_COUNT sets the number of slots that
	 * synchronizeData reads and writes.
	 */
	static final int RMS_DATA_SAVEGAME = 0;
	static final int RMS_DATA_GAME_STATS = 1;
	static final int RMS_DATA_GAME_UNLOCKED = 2;
	static final int RMS_DATA_HIGHSCORE_1 = 3;
	static final int RMS_DATA_HIGHSCORE_2 = 4;
	static final int RMS_DATA_HIGHSCORE_3 = 5;
	static final int RMS_DATA_HIGHSCORE_4 = 6;
	static final int RMS_DATA_SLOT_COUNT = 7;

	/**
	 * Store holding the option selections, written by saveOptions and read by loadOptions.
	 */
	private static final String OPTIONS_RMS = "o";
	private static final String RMS_DATA = "d";

	/**
	 * Each TOC entry is 6 bytes: a 3-byte big-endian size at offset 0, a type byte at offset 3 and
	 * a 2-byte big-endian id at offset 4.
	 */
	static final int TOC_ENTRY_SIZE = 6;
	static final int TOC_SIZE_OFFSET = 0;
	static final int TOC_TYPE_OFFSET = 3;
	static final int TOC_ID_OFFSET = 4;

	/**
	 * Entry type codes found at TOC_TYPE_OFFSET; readPackageFiles handles TYPE_SPRITE2 differently
	 * from the rest, and a raw load treats every entry as TYPE_RAW.
	 */
	static final int TYPE_RAW = 0;
	static final int TYPE_MIDI_SOUND = 3;
	static final int TYPE_AMR_SOUND = 6;
	static final int TYPE_TONE_SOUND = 7;
	static final int TYPE_WAV_SOUND = 8;
	static final int TYPE_MMF_SOUND = 10;
	static final int TYPE_SPRITE2 = 5;
	static final int TYPE_LVL_MAP = 11;
	static final int TYPE_LVL_ITEMS = 12;
	static final int TYPE_M3G = 13;

	static final int TYPE_GAME_TEXT = 9;

	/**
	 * Text ids of the option names, one per option, with a trailing -1.
	 */
	static int[] optionStrings = new int[] { 16777225, 16777226, 16777227,
			16777228, 16777229, -1 };
	// Special value lists (negative first entry, to differ from string ids):
	// {-100, count, base, step}: number shown as base + step * selection
	// {-101}: language selection
	// {-102}: key selection
	static int[][] optionValues = new int[][] {
			new int[] { 16777230, 16777231 }, new int[] { -100, 1, 1, 1 },
			new int[] { 16777230, 16777231 }, new int[] { -101, }, null,
			new int[] { -100, 4, 0, 90 } };
	/**
	 * Starting selection for each option; the language default of -1 is rejected by
	 * isOptionValueValid once Text.languageCount is above zero.
	 */
	static int[] optionDefaults = new int[] { 0, 0, 0, -1, 0, 0, };

	static final int OPTION_SOUND = 0;
	static final int OPTION_VOLUME = 1;
	static final int OPTION_VIBRATION = 2;
	static final int OPTION_LANGUAGE = 3;
	static final int OPTION_RESET = 4;
	static final int OPTION_ROTATE_SCREEN = 5;

	/**
	 * Per-option ENABLE_ mask; isOptionOn reports off for any option whose mask is zero, whatever
	 * its selection.
	 */
	static byte optionEnabled[] = new byte[] { ENABLE_MENU | ENABLE_GAME,
			ENABLE_MENU | ENABLE_GAME, ENABLE_MENU | ENABLE_GAME, 0,
			ENABLE_MENU, 0, };

	static final int OPTION_ON = 0;
	static final int OPTION_OFF = 1;
	static final int OPTION_COUNT = 6;
	/**
	 * Per-option ENABLE_ mask of the places where the option is listed.
	 */
	static byte optionShowInOptions[] = new byte[] {
			ENABLE_MENU | ENABLE_GAME, 0, ENABLE_MENU | ENABLE_GAME, 0,
			ENABLE_MENU, 0, };

	/**
	 * Current selection for each option, indexed by OPTION_ constant; loadOptions, setOptionValue
	 * and resetOptions write it.
	 */
	static int[] optionSelections = new int[optionDefaults.length];
	/**
	 * Cached display text per option; null entries are rebuilt on demand by getOptionValueString,
	 * and a language change clears them all.
	 */
	static Text[] optionValueStrings = new Text[optionDefaults.length];

	static {
		// Selections start at the defaults before any stored options are loaded.
		System.arraycopy(optionDefaults, 0, optionSelections, 0,
				optionSelections.length);
	}

	/**
	 * Raw TOC bytes of this package, used by the id lookups below.
	 */
	byte[] toc = null;
	/**
	 * Loaded entries in TOC order: a SpriteResource for sprite entries, a byte array otherwise,
	 * and null for entries that a filter skipped.
	 */
	Object files[] = null;
	/**
	 * Size of the entry most recently found by getPackageFileStream, so the caller knows how many
	 * bytes to read from the returned stream.
	 */
	static int packageFileSize = 0;

	/**
	 * Writes i big-endian into four bytes from index to, so 0x01020304 becomes 01 02 03 04.
	 */
	final static byte[] getIntBytes(int i, byte[] buffer, int to) {
		buffer[to++] = (byte) ((i >>> 24) & 0xff);
		buffer[to++] = (byte) ((i >>> 16) & 0xff);
		buffer[to++] = (byte) ((i >>> 8) & 0xff);
		buffer[to++] = (byte) ((i >>> 0) & 0xff);

		return buffer;
	}

	final static byte[] getUnsignedShortBytes(int i, byte[] buffer, int to) {
		buffer[to++] = (byte) ((i >>> 8) & 0xff);
		buffer[to++] = (byte) ((i >>> 0) & 0xff);

		return buffer;
	}

	/**
	 * Reads four bytes as a big-endian int, the inverse of getIntBytes.
	 */
	final static int parseInt(byte[] buffer, int from) {
		return ((buffer[from++] & 0xff) << 24)
				| ((buffer[from++] & 0xff) << 16)
				| ((buffer[from++] & 0xff) << 8)
				| ((buffer[from++] & 0xff) << 0);
	}

	final static int parseUnsignedShort(byte[] buffer, int from) {
		return ((buffer[from++] & 0xff) << 8) | (((buffer[from++] & 0xff) << 0));
	}

	/**
	 * Reads three bytes big-endian, as in the TOC size field; bytes 00 01 00 give 256.
	 */
	final static int parseUnsignedTriplet(byte[] buffer, int from) {
		return ((buffer[from++] & 0xff) << 16)
				| ((buffer[from++] & 0xff) << 8) | ((buffer[from++] & 0xff));
	}

	/**
	 * Counts set bits by testing and shifting out the low bit; the unsigned shift lets negative
	 * values end, so 11 (binary 1011) gives 3.
	 */
	final static int countBits(int n) {
		int count = 0;

		while (n != 0) {
			if ((n & 0x1) != 0)
				count++;

			n >>>= 1;
		}

		return count;
	}

	/**
	 * Combines four stream bytes big-endian without checking for the -1 that read returns at end
	 * of stream.
	 */
	final static int readInteger(InputStream is) throws IOException {
		return (is.read() << 24) | (is.read() << 16) | (is.read() << 8)
				| is.read();
	}

	final static int readUnsignedShort(InputStream is) throws IOException {
		return (is.read() << 8) | is.read();
	}

	final static void writeShort(OutputStream os, int i) throws IOException {
		os.write((i >>> 8) & 0xff);
		os.write((i >>> 0) & 0xff);
	}

	final static void writeInteger(OutputStream os, int i) throws IOException {
		os.write((i >>> 24) & 0xff);
		os.write((i >>> 16) & 0xff);
		os.write((i >>> 8) & 0xff);
		os.write((i >>> 0) & 0xff);
	}

	/**
	 * read returns 0 to 255, or -1 at end of stream, which the short keeps as -1.
	 */
	final static short readUnsignedByte(InputStream is) throws IOException {
		return (short) is.read();
	}

	/**
	 * Reads up to length bytes in chunks of at most 1024, since a stream read can return fewer
	 * bytes than asked, and stops early when a read gets nothing. It also spends r progress units
	 * in proportion to the bytes read, so with length=2048 and r=10 each 1024-byte chunk gets
	 * 1024*10/2048=5; rounding leftovers are spent at the end.
	 */
	final static int readArray(InputStream is, byte[] buffer, int offset,
			int length, int r) throws IOException {
		final int maxReadFromStream = 1024;
		int lengthRead = 0, _length = 0, rr = r;
		int length2 = length;
		do {
			if (length2 > maxReadFromStream)
				_length = maxReadFromStream;
			else
				_length = length2;
			if ((_length = is.read(buffer, offset, _length)) < 1) {
				break;
			}
			lengthRead += _length;
			length2 = length - lengthRead;
			offset += _length;
			if (rr > 0) {
				_length = (_length * r) / length;
				// Subtracts the amount that Screen.advanceProgress reports, so the final call
				// spends only what is left.
				rr -= Screen.advanceProgress(_length);
			}
		} while (lengthRead < length);

		if (rr > 0)
			Screen.advanceProgress(rr);

		return lengthRead;
	}

	/**
	 * Works like the byte version, then copies the bytes into the int array, sign-extending each
	 * one.
	 */
	final static int readArray(InputStream is, int[] buffer, int offset,
			int length, int r) throws IOException {
		final int maxReadFromStream = 1024;
		byte[] buffer2 = new byte[buffer.length];
		int lengthRead = 0, _length = 0, rr = r;
		int length2 = length;

		do {
			if (length2 > maxReadFromStream)
				_length = maxReadFromStream;
			else
				_length = length2;
			if ((_length = is.read(buffer2, offset, _length)) < 1) {
				break;
			}

			lengthRead += _length;
			length2 = length - lengthRead;
			offset += _length;
			if (rr > 0) {
				_length = (_length * r) / length;
				rr -= Screen.advanceProgress(_length);
			}

		} while (lengthRead < length);

		if (rr > 0)
			Screen.advanceProgress(rr);

		// Convert to integers
		for (int i = 0; i < buffer2.length; i++) {
			buffer[i] = buffer2[i];
		}

		return lengthRead;
	}

	/**
	 * Loops because InputStream.skip can skip fewer bytes than asked, and stops when it skips
	 * nothing, so at end of stream it may skip fewer than length.
	 */
	final static void skip(InputStream is, int length) throws IOException {
		int lengthSkip = 0, _length = 0;

		do {
			_length = length - lengthSkip;
			if ((_length = (int) is.skip(_length)) < 1)
				break;

			lengthSkip += _length;
		} while (lengthSkip < length);
	}

	/**
	 * Reads the two-byte TOC length and then exactly that many bytes, and throws if the stream
	 * ends first.
	 */
	static byte[] readPackageToc(InputStream is) throws IOException {
		int tocSize = readUnsignedShort(is);
		byte[] toc = new byte[tocSize];

		if (readArray(is, toc, 0, tocSize, 0) != tocSize)
			throw new IOException();

		return toc;
	}

	/**
	 * Reads every entry in TOC order, or with a filter keeps only the listed ids and skips the
	 * rest. It throws up front if any filtered id is absent from the TOC. The returned array has
	 * one slot per TOC entry.
	 */
	static Object[] readPackageFiles(InputStream is, byte[] toc, byte filter[],
			boolean raw, int r) throws IOException {
		// Resets Screen's watchdog counter before a long load; the other slow methods here do the
		// same.
		Screen.watchdog = 0;

		if (filter != null) {
			for (int i = 0; i < filter.length; ++i) {
				if (getFileIndex(toc, filter[i]) < 0)
					throw new IOException("Invalid id " + filter[i]);
			}
		}

		int totalSize = getTotalPackageSize(toc);
		int curRead = 0;
		Object[] files = new Object[toc.length / TOC_ENTRY_SIZE];

		for (int i = 0, t = 0; i < files.length; ++i, t += TOC_ENTRY_SIZE) {
			// Once every filtered id has been read, the remaining entries are neither read nor
			// skipped.
			if (filter != null && curRead >= filter.length)
				break;
			int size = parseUnsignedTriplet(toc, t + TOC_SIZE_OFFSET);
			// A raw load reads sprite entries as plain bytes instead of parsing them.
			int type = (raw ? TYPE_RAW : toc[t + TOC_TYPE_OFFSET]);
			int id = parseUnsignedShort(toc, t + TOC_ID_OFFSET);

			// Progress is split in proportion to each entry's size, and the remainder is carried
			// forward so the shares add up to exactly r. For example, with r=100 and sizes 300 and
			// 100, the first entry gets 300*100/400=75, then r=25 and totalSize=100, so the last
			// entry gets 25.
			// Entries of size zero at the end take no share.
			int _r = totalSize > 0 ? (size * r) / totalSize : 0;
			r -= _r;
			totalSize -= size;

			boolean _skip = false;
			if (filter != null) {
				_skip = true;
				for (int k = 0; k < filter.length; ++k) {
					if (id == filter[k]) {
						_skip = false;
						break;
					}
				}
			}

			if (_skip) {
				skip(is, size);
				files[i] = null;

				Screen.advanceProgress(_r);
			} else {
				++curRead;
				// Sprite entries are parsed straight from the stream by SpriteResource.load, which
				// is given this entry's share of progress.
				if (type == TYPE_SPRITE2) {
					SpriteResource spriteData = SpriteResource.load(is, null,
							_r);
					files[i] = spriteData;
					System.gc();
				} else {
					byte[] data = new byte[size];
					readArray(is, data, 0, data.length, _r);
					files[i] = data;
				}
			}
		}

		return files;
	}

	/**
	 * Scans the id field of each entry, starting at offset 4. The position i is 6k+4 for entry k,
	 * so i/6 gives k; for example i=16 gives entry 2. It returns -1 when no entry has the id.
	 */
	static int getFileIndex(byte[] toc, int id) {
		for (int i = TOC_ID_OFFSET; i < toc.length; i += TOC_ENTRY_SIZE) {
			int _id = parseUnsignedShort(toc, i);
			if (_id == id)
				return i / TOC_ENTRY_SIZE;
		}

		return -1;
	}

	// from TOC get the File Type
	static int getFileType(byte[] toc, int index) {
		return toc[index * TOC_ENTRY_SIZE + TOC_TYPE_OFFSET];
	}

	/**
	 * Sums every entry's size so readPackageFiles can share progress in proportion.
	 */
	static int getTotalPackageSize(byte[] toc) {
		int totalSize = 0;
		for (int i = 0; i < toc.length; i += TOC_ENTRY_SIZE) {
			totalSize += parseUnsignedTriplet(toc, i + TOC_SIZE_OFFSET);
		}

		return totalSize;
	}

	/**
	 * Builds a Storage from the package at path. The stream is closed even when reading fails, and
	 * a missing resource throws IOException.
	 */
	static Storage loadPackage(String path, byte[] filter, boolean raw, int r)
			throws IOException {
		Screen.watchdog = 0;

		Storage pack = new Storage();
		InputStream is = Screen.theActivity.getResourceAsStream(path);

		if (is == null)
			throw new IOException(path + " not found");

		try {
			pack.toc = readPackageToc(is);
			pack.files = readPackageFiles(is, pack.toc, filter, raw, r);
		} finally {
			is.close();
		}

		return pack;
	}

	/**
	 * Walks the TOC, skipping each entry's bytes until it reaches the wanted one, matched by TOC
	 * position when useIndex is set and by id otherwise. It returns the open stream placed at the
	 * start of that entry's data and sets packageFileSize; the caller must then read and close it.
	 * When nothing matches, it closes the stream and returns null.
	 */
	static InputStream getPackageFileStream(String path, int id, boolean useIndex)
			throws IOException {
		Screen.watchdog = 0;

		InputStream is = Screen.theActivity.getResourceAsStream(path);
		byte[] toc = null;

		if (is == null)
			throw new IOException(path + " not found");

		toc = readPackageToc(is);

		for (int t = 0, index = 0; t < toc.length; ++index, t += TOC_ENTRY_SIZE) {
			int size = parseUnsignedTriplet(toc, t + TOC_SIZE_OFFSET);
			int _id = parseUnsignedShort(toc, t + TOC_ID_OFFSET);

			if ((useIndex && index == id) || (!useIndex && _id == id)) {
				packageFileSize = size;
				return is;
			}

			skip(is, size);

		}

		is.close();

		return null;
	}

	/**
	 * Returns -1 when the id is not in the TOC.
	 */
	int getFileType(int id) {
		int index = getFileIndex(toc, id);
		return (index >= 0 ? getFileType(toc, index) : -1);
	}

	/**
	 * Returns null both for an id missing from the TOC and for an entry that a filter skipped.
	 */
	Object getFile(int id) {
		int index = getFileIndex(toc, id);

		if (index < 0) {
			return null;
		}

		return files[index];
	}

	/**
	 * The cast throws if the entry was loaded as bytes, as in a raw load.
	 */
	SpriteResource getSpriteData(int id) {
		Debug.println("Storage.getSpriteData() getFile(id) " + getFile(id));
		return (SpriteResource) getFile(id);
	}

	/**
	 * Parses a resource laid out as one count byte, then for each sprite a 12-byte header of three
	 * big-endian ints (width, height, data size) and then the data. Each row holds the data at [0]
	 * in an array one byte longer than the data, and at [1] the width and height as bytes, a 0,
	 * and a fourth byte. Any exception is printed, and whatever was built so far is returned,
	 * possibly null.
	 */
	static byte[][][] getScoreboardBitData(String path) {
		byte[][][] output = null;
		try (InputStream is = Screen.theActivity.getResourceAsStream(path)) {
			int dataCount = 0;
			int i = 0;
			byte[] buffer, buffer2;
			buffer = new byte[1];
			buffer2 = new byte[12];
			// Repeats while read returns 0 bytes; a -1 at end of stream ends the loop.
			while (dataCount == 0) {
				dataCount = is.read(buffer);
			}

			final int number = buffer[0];
			output = new byte[buffer[0]][2][];

			int spriteWidth;
			int spriteHeight;
			int dataSize;
			for (i = 0; i < buffer[0]; ++i) {
				// The header can arrive in parts; a stream that ends early fails here.
				if (readArray(is, buffer2, 0, buffer2.length, 0) != buffer2.length)
					throw new EOFException(path);
				spriteWidth = parseInt(buffer2, 0);
				spriteHeight = parseInt(buffer2, 4);

				output[i][1] = new byte[4];
				output[i][1][0] = (byte) spriteWidth;
				output[i][1][1] = (byte) spriteHeight;
				output[i][1][2] = 0;
				dataSize = parseInt(buffer2, 8);

				output[i][0] = new byte[dataSize + 1];
				if (readArray(is, output[i][0], 0, dataSize, 0) != dataSize)
					throw new EOFException(path);
			}
			// The sprite count is stored only in the first row's fourth info byte.
			output[0][1][3] = (byte) number;

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		return output;
	}

	/**
	 * Same format as the single-path version, but keeps only the sprites with start <= i < end,
	 * packing them from index 0. With start=2 and end=5, sprites 2, 3 and 4 land in rows 0, 1 and
	 * 2, and the first row records the count 3.
	 */
	static byte[][][] getScoreboardBitData(String path, int start, int end) {
		byte[][][] output = null;
		try (InputStream is = Screen.theActivity.getResourceAsStream(path)) {
			int dataCount = 0, i = 0, spriteWidth, spriteHeight, dataSize, outIndex = 0;
			byte buffer[] = new byte[1];
			byte bufferBytes[] = new byte[12];

			while (dataCount == 0) {
				dataCount = is.read(buffer);
			}

			output = new byte[end - start][2][];
			for (i = 0; i < buffer[0]; ++i) {
				if (readArray(is, bufferBytes, 0, bufferBytes.length, 0) != bufferBytes.length)
					throw new EOFException(path);

				if (start > i || i >= end) {
					// Skips an unwanted sprite's data using the size from its header.
					skip(is, parseInt(bufferBytes, 8));
					continue;
				}

				spriteWidth = parseInt(bufferBytes, 0);
				spriteHeight = parseInt(bufferBytes, 4);

				output[outIndex][1] = new byte[4];
				output[outIndex][1][0] = (byte) spriteWidth;
				output[outIndex][1][1] = (byte) spriteHeight;
				output[outIndex][1][2] = 0;
				dataSize = parseInt(bufferBytes, 8);

				output[outIndex][0] = new byte[dataSize + 1];
				if (readArray(is, output[outIndex][0], 0, dataSize, 0) != dataSize)
					throw new EOFException(path);
				outIndex++;
			}
			output[0][1][3] = (byte) (end - start);

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		return output;
	}

	/**
	 * For each loaded entry of the given type, stores it in filesInfo at its TOC id plus id, so id
	 * works as an offset: a TOC id of 10 with id=-10 fills slot 0. Slots out of range are ignored,
	 * and entries that were not loaded leave their slots unchanged.
	 */
	void getFiles(int type, int id, Object filesInfo[]) {
		for (int i = 0, t = 0; t < toc.length; ++i, t += TOC_ENTRY_SIZE) {
			if (files[i] == null || toc[t + TOC_TYPE_OFFSET] != type)
				continue;

			int offset = parseUnsignedShort(toc, t + TOC_ID_OFFSET) + id;

			if (offset >= 0 && offset < filesInfo.length)
				filesInfo[offset] = files[i];
		}
	}

	byte[] getData(int id) {
		return (byte[]) getFile(id);
	}

	/**
	 * Deletes every record store the app has and spends r across them, each deletion taking what
	 * is left divided by the stores remaining: with r=9 and three stores, each takes 3. Errors are
	 * ignored.
	 */
	static void deleteAllRecordStores(int r) {
		Screen.watchdog = 0;

		try {
			String[] rms = RecordStore.listRecordStores();

			// make sure to clean up ALL RMS stores (not just v and o)
			if (rms != null) {
				for (int i = 0; i < rms.length; ++i) {
					RecordStore.deleteRecordStore(rms[i]);
					r -= Screen.advanceProgress(r / (rms.length - i));
				}
			}

		} catch (Exception e) {
		}

		// Drops the save-slot cache so the next access reloads from the stores, which are now
		// gone, and starts empty.
		rmsData = null;

		Screen.advanceProgress(r);
	}

	/**
	 * Uses the "Version name" app property; without it, it returns at once, spending no progress
	 * and loading no options.
	 */
	static void init(int r) {
		Screen.watchdog = 0;

		// init version
		final String version = Screen.theActivity
				.getAppProperty("Version name");

		if (version == null || version.length() == 0)
			return;

		// Check if version changed
		boolean okVersion = false;
		try {
			RecordStore rs = RecordStore.openRecordStore(VERSION_RMS, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (re.hasNextElement()) {
				byte[] ver = re.nextRecord();
				rs.closeRecordStore();

				// The stored bytes are turned back into text with the platform default charset,
				// matching getBytes below.
				String verStr = new String(ver);

				if (version.compareTo(verStr) == 0) {
					okVersion = true;
				} else {
					okVersion = false;
				}
			}
		} catch (Exception e) {
		}

		// A third of the progress goes to the version check, and the rest to the wipe or to
		// loading options. For example, r=90 gives 30 here, then 30 to the deletion and 30 at the
		// end.
		r -= Screen.advanceProgress(r / 3);
		// When the version is new or missing, all stores are wiped and the new version is written,
		// leaving the option selections in memory as they are instead of loading them.
		if (!okVersion) {
			int r1 = r >> 1;
			int r2 = r - r1;

			deleteAllRecordStores(r1);

			try {
				final RecordStore rs = RecordStore.openRecordStore(VERSION_RMS,
						true);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				final byte[] v = version.getBytes();

				if (re.hasNextElement())
					rs.setRecord(re.nextRecordId(), v, 0, v.length);
				else
					rs.addRecord(v, 0, v.length);

				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Screen.advanceProgress(r2);
		} else
			loadOptions(r);
	}

	/**
	 * Resets the options in memory without saving, then deletes every store. Because the version
	 * store is gone, init takes the rewrite path and does not reload the old options. It then
	 * saves the current language as the language option and writes fresh high scores.
	 */
	static void masterReset(int r) {
		Screen.watchdog = 0;

		// reset all settings
		resetOptions(0, false);

		int r1 = r / 2;
		deleteAllRecordStores(r1);

		int r2 = r - r1;
		init(r2);

		Storage.setOptionValue(Storage.OPTION_LANGUAGE, Text.localeLoaded, 0,
				false, false);

		saveOptions();

		Game.resetHighScores(false);

		Game.saveHighScores();

	}

	/**
	 * Checks n against the list kind: within the count for a number list, within
	 * Text.languageCount for a language list (any n while no languages are counted), key bit 0x400
	 * clear for a key list, and a valid index for a plain list. A null list is never valid.
	 */
	static boolean isOptionValueValid(int[] optionValue, int n) {

		if (optionValue == null)
			return false;

		if (optionValue[0] == -100) {
			if (n < 0 || n >= optionValue[1]) {
				return false;
			}
		} else if (optionValue[0] == -101) {
			if (Text.languageCount > 0 && (n < 0 || n >= Text.languageCount))
				return false;
		} else if (optionValue[0] == -102) {
			return (Screen.getKeyBit(n) & 0x400) == 0;
		} else {
			if (n < 0 || n >= optionValue.length)
				return false;
		}

		return true;
	}

	/**
	 * backwards set means step backwards. Values wrap at both ends, so on a two-entry list, stepping
	 * forward from 1 gives 0.
	 */
	static int getOptionNextValue(int[] optionValue, int n, boolean backwards) {
		// key options can't be cycled
		if (optionValue[0] == -102)
			return n;

		n = (byte) (n + ((backwards == true) ? (-1) : (+1)));

		// For the rotation list {-100, 4, 0, 90}, stepping forward from 3 gives 4, which wraps to
		// 0, and stepping back from 0 gives 3.
		if (optionValue[0] == -100) {
			if (n < 0) {
				n = (byte) (optionValue[1] - 1);
			} else if (n >= (byte) optionValue[1]) {
				n = 0;
			}
		} else if (optionValue[0] == -101) {
			if (n < 0) {
				n = (byte) (Text.languageCount - 1);
			} else if (n >= Text.languageCount) {
				n = 0;
			}
		} else {
			if (n < 0)
				n = (byte) (optionValue.length - 1);
			else if (n >= optionValue.length)
				n = 0;
		}

		return n;
	}

	/**
	 * Returns true only when the option index is out of range (which just notifies) or when a new
	 * valid selection is stored. The progress r goes to optionChanged when it is notified, and
	 * otherwise to Screen.advanceProgress. An invalid or unchanged selection without forceNotify
	 * only spends the progress.
	 */
	static boolean setOptionValue(int option, int n, int r,
			boolean forceNotify, final boolean saveNow) {

		if (option < 0 || option >= optionSelections.length) {
			optionChanged(option, n, r);
			return true;
		} else if (n != optionSelections[option]) {
			if (isOptionValueValid(optionValues[option], n)) {
				// for key options, the option already holding the new key gets
				// the old key
				int duplicate = -1;
				if (optionValues[option] != null
						&& optionValues[option][0] == -102) {
					for (int i = 0; i < optionValues.length; ++i) {
						if (i != option && optionValues[i] != null
								&& optionValues[i][0] == -102) {
							if (optionSelections[i] == n) {
								optionSelections[i] = optionSelections[option];
								optionValueStrings[i] = optionValueStrings[option];

								duplicate = i;
								break;
							}
						}
					}
				}

				optionSelections[option] = n;
				// The cached display text is rebuilt now, reusing the existing Text object when
				// one exists.
				optionValueStrings[option] = getOptionValueString(optionValues[option], optionSelections[option],
						optionValueStrings[option]);

				// save options to RMS right away if requested
				if (saveNow) {
					saveOptions();
				}

				optionChanged(option, n, r);

				// notify the option that was swapped
				if (duplicate >= 0) {
					optionChanged(duplicate, optionSelections[duplicate], 0);
				}

				return true;
			}
		} else if (forceNotify) {
			optionChanged(option, n, r);
			return false;
		}

		Screen.advanceProgress(r);

		return false;
	}

	/**
	 * Applies an option's side effects, then tells Screen. Turning sound off fades the music, the
	 * rotation option sets the screen mode from the selection, and a language change loads the new
	 * text with the progress r.
	 */
	static void optionChanged(int option, int n, int r) {
		if (option == Storage.OPTION_SOUND) {
			if (!Storage.isOptionOn(option))
				Sound.fadeMusic();
		} else if (option == Storage.OPTION_ROTATE_SCREEN) {
			Screen.setScreenMode((byte) n);
		} else if (option == Storage.OPTION_LANGUAGE) {
			try {
				Text.loadText(n, r);
				// Text.loadText has used the progress, so Screen is passed 0, and every cached
				// value string is cleared because it was built in the old language.
				r = 0;
				for (int i = 0; i < optionValueStrings.length; ++i)
					optionValueStrings[i] = null;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed text load is rethrown unchecked, so callers need not handle
				// IOException.
				throw new RuntimeException(e.getMessage());
			}
		}
		// notify the Screens
		Screen.optionChanged(option, n, r);
	}

	/**
	 * Builds the display text lazily; it stays null and is retried while no locale is loaded.
	 */
	static Text getOptionValueString(int option) {
		if (optionValueStrings[option] == null)
			optionValueStrings[option] = getOptionValueString(optionValues[option],
					optionSelections[option], optionValueStrings[option]);
		return optionValueStrings[option];
	}

	/**
	 * Fills s, or a new Text when s is null, with the selection's display form: the computed
	 * number for number lists, one fixed text id for the language list whatever the selection, the
	 * selection as a character for key lists, and the list entry otherwise. It returns null when
	 * there is no list or no locale is loaded.
	 */
	static Text getOptionValueString(int[] optionValue, int selection, Text s) {
		if (optionValue == null || Text.localeLoaded < 0)
			return null;

		if (s == null)
			s = new Text();
		else
			s.empty();

		if (optionValue[0] == -100) {
			s.convertNumber(getOptionValueNumber(optionValue, selection), 0, 0, false);
		} else if (optionValue[0] == -101) {
			s.copy(16777216, 0, false);
		} else if (optionValue[0] == -102) {
			s.convertChar((char) selection, 0, false);
		} else {
			s.copy(optionValue[selection], 0, false);
		}

		s.initDimensions(1, 0);

		return s;
	}

	static int getOptionValueNumber(int option) {
		return getOptionValueNumber(optionValues[option], optionSelections[option]);
	}

	/**
	 * For {-100, count, base, step}, this gives base + step * selection, so the rotation list {-100, 4,
	 * 0, 90} with selection=2 gives 180. For other lists, it gives 0.
	 */
	static int getOptionValueNumber(int[] optionValue, int selection) {
		return (optionValue[0] == -100 ? optionValue[2] + optionValue[3] * selection : 0);
	}

	/**
	 * Accepts a record of one big-endian int per option, so six options need 24 bytes; since the
	 * length is shifted right by 2, 25 to 27 bytes also pass. If any value fails
	 * isOptionValueValid, or the store is missing or unreadable, every selection goes back to its
	 * default. Options with a null list are taken without a check.
	 */
	static void loadOptions(final int r) {
		Screen.watchdog = 0;

		try {
			RecordStore rs = RecordStore.openRecordStore(OPTIONS_RMS, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			if (re.hasNextElement()) {
				byte[] value = re.nextRecord();
				rs.closeRecordStore();

				if (value.length >> 2 == optionSelections.length) {
					boolean okValues = true;

					for (int i = 0; i < optionSelections.length; ++i) {
						final int opt = parseInt(value, i << 2);
						if (optionValues[i] != null) {
							if (!isOptionValueValid(optionValues[i], opt)) {
								okValues = false;
								break;
							}
						}
						optionSelections[i] = opt;
					}

					if (okValues) {
						Screen.advanceProgress(r);
						return;
					}
				}
			}
		} catch (Exception e) {
		}

		// Error, Set default values
		System.arraycopy(optionDefaults, 0, optionSelections, 0, optionSelections.length);

		Screen.advanceProgress(r);
	}

	/**
	 * Writes the selections in the layout loadOptions reads, overwriting the store's first record
	 * or adding one if it has none.
	 */
	private static void saveOptions() {
		Screen.watchdog = 0;

		try {
			final byte value[] = new byte[optionSelections.length << 2];
			for (int i = 0; i < optionSelections.length; ++i)
				getIntBytes(optionSelections[i], value, i << 2);

			final RecordStore rs = RecordStore.openRecordStore(OPTIONS_RMS, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);

			if (re.hasNextElement())
				rs.setRecord(re.nextRecordId(), value, 0, value.length);
			else
				rs.addRecord(value, 0, value.length);

			rs.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets each option back to its default through setOptionValue, so side effects such as the
	 * screen mode run, but nothing is saved. Each option takes r2/(remaining+1) of the progress:
	 * with r=70 and six options each gets 10 and the final 10 is spent at the end. With isReset
	 * the options store is also deleted, and a missing store is ignored.
	 */
	static void resetOptions(final int r, final boolean isReset) {
		Screen.watchdog = 0;

		int r2 = r;
		for (int i = 0; i < optionSelections.length; ++i) {
			final int _r = r2 / (optionSelections.length - i + 1);
			r2 -= _r;

			setOptionValue(i, optionDefaults[i], _r, false, false);
		}

		if (isReset) {
			try {
				RecordStore.deleteRecordStore(OPTIONS_RMS);
			} catch (RecordStoreNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Screen.advanceProgress(r2);
	}

	/**
	 * Returns the raw selection index, not the displayed number; use getOptionValueNumber for
	 * that.
	 */
	static int getOption(int index) {
		return optionSelections[index];
	}

	// Return whether a specific option is turned ON or not
	static boolean isOptionOn(int option) {
		return (Storage.optionEnabled[option] != 0)
				&& (Storage.optionValues[option][optionSelections[option]] != 16777231);
	}


	/**
	 * rmsData caches the save slots; null means they are not loaded yet. rmsDataDirty marks
	 * changes held only in memory until synchronizeData writes them.
	 */
	private static boolean rmsDataDirty = false;
	private static byte[][] rmsData = null;

	static boolean hasData(int index) {
		Screen.watchdog = 0;

		if (rmsData == null)
			synchronizeData(0);

		return (rmsData[index] != null);
	}

	/**
	 * Out-of-range indexes are ignored; clearing a slot marks the cache dirty so the next
	 * synchronizeData writes it.
	 */
	static void deleteData(int index) {
		Screen.watchdog = 0;

		if (rmsData == null)
			synchronizeData(0);

		if (index >= 0 && index < rmsData.length) {
			// Delete this slot from our cache data
			rmsData[index] = null;

			rmsDataDirty = true;
		}
	}

	/**
	 * Copies the bytes into the cache, reusing the slot's array when the length matches, so the
	 * caller may reuse value afterwards. Nothing reaches the store until synchronizeData runs.
	 */
	static void saveData(final int index, byte[] value, final int offset, final int length) {
		Screen.watchdog = 0;

		if (rmsData == null)
			synchronizeData(0);

		if (rmsData[index] == null || rmsData[index].length != length)
			rmsData[index] = new byte[length];

		System.arraycopy(value, offset, rmsData[index], 0, length);

		rmsDataDirty = true;
	}

	/**
	 * Returns the cached array itself, so changing it alters the cache without marking it dirty.
	 */
	static byte[] loadData(final int index) {
		Screen.watchdog = 0;

		if (rmsData == null)
			synchronizeData(0);

		return rmsData[index];
	}

	/**
	 * Does one of two jobs. The first call, while the cache is null, only loads and never saves.
	 * Later calls write the whole cache back, but only if something changed.
	 */
	static void synchronizeData(final int r) {
		Screen.watchdog = 0;

		// Create cache
		if (rmsData == null) {
			rmsDataDirty = false;

			rmsData = new byte[RMS_DATA_SLOT_COUNT][];

			try {
				byte[] tempData = null;

				RecordStore rs = RecordStore.openRecordStore(RMS_DATA, false);

				// Look for our combined slots in one RMS
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					tempData = re.nextRecord();
					rs.closeRecordStore();
				}

				// Each slot is stored as a 4-byte big-endian size followed by that many bytes, and
				// a size of 0 means an empty slot.
				if (tempData != null) {
					int offset = 0;
					for (int i = 0; i < RMS_DATA_SLOT_COUNT; ++i) {
						final int slotSize = parseInt(tempData, offset);
						offset += 4;

						if (slotSize > 0) {
							rmsData[i] = new byte[slotSize];

							System.arraycopy(tempData, offset, rmsData[i], 0,
									rmsData[i].length);

							offset += slotSize;
						} else {
							rmsData[i] = null;
						}
					}

					// Data Loaded ok
					return;
				}

			} catch (Exception e) {
				// No Game Data found
			}

			// A missing or unreadable store leaves every slot empty.
			for (int i = 0; i < RMS_DATA_SLOT_COUNT; ++i)
				rmsData[i] = null;
		} else if (rmsDataDirty) {
			// Data is dirty, time to save it!
			rmsDataDirty = false;

			// Total Size to hold all my RMS data
			int slotSize = 0;
			// Every slot takes 4 bytes for its size plus its data. For example, one 3-byte slot
			// and six empty ones need 7*4+3=31 bytes.
			for (int i = 0; i < RMS_DATA_SLOT_COUNT; ++i) {
				slotSize += 4;
				if (rmsData[i] != null)
					slotSize += rmsData[i].length;
			}

			final byte[] tempData = new byte[slotSize];

			int offset = 0;
			for (int i = 0; i < RMS_DATA_SLOT_COUNT; ++i) {
				// Save each data with its size
				getIntBytes((rmsData[i] != null ? rmsData[i].length : 0),
						tempData, offset);
				offset += 4;

				if (rmsData[i] != null) {
					System.arraycopy(rmsData[i], 0, tempData, offset,
							rmsData[i].length);
					offset += rmsData[i].length;
				}
			}

			// Bye bye cache, time to save
			try {
				RecordStore rs = RecordStore.openRecordStore(RMS_DATA, true);
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				if (re.hasNextElement())
					rs.setRecord(re.nextRecordId(), tempData, 0, tempData.length);
				else
					rs.addRecord(tempData, 0, tempData.length);
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * If the top name for this mode is missing, the high scores are first reset and saved, so the
	 * returned top value always comes from a filled table.
	 */
	public static int getHighscore(int mode) {
		if (null == Game.highscoreNames[mode][0]) {
			Game.resetHighScores(true);
			Game.saveHighScores();
		}

		return Game.highscoreValues[mode][0];
	}
}
