import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

/**
 * Writes the data files the game loads from its class path, in the formats that Storage and
 * SpriteResource read. Usage: java tools/Pack.java src/main/data target/classes
 * <ul>
 * <li>each folder with a list.txt (splash, menu, game, all) gives the sprite package of its name;
 * <li>board/NN/*.png give the scoreboard bit file /NN, one frame per image in name order;
 * <li>txt/N.txt give the text package /txt, font/*.ttf the two sprite fonts of /font.
 * </ul>
 */
public class Pack {
	static final int TYPE_SPRITE2 = 5;
	static final int TYPE_GAME_TEXT = 9;

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		File src = new File(args[0]), out = new File(args[1]);
		out.mkdirs();

		for (File dir : sorted(src)) {
			if (new File(dir, "list.txt").isFile())
				write(new File(out, dir.getName()), spritePackage(dir));
		}
		for (File dir : sorted(new File(src, "board")))
			write(new File(out, dir.getName()), bitFile(dir));

		Map<Integer, Map<Integer, String>> languages = new TreeMap<>();
		for (File f : sorted(new File(src, "txt")))
			languages.put(Integer.parseInt(f.getName().replace(".txt", "")), strings(f));
		write(new File(out, "txt"), textPackage(languages));

		File[] ttf = new File(src, "font").listFiles((d, n) -> n.endsWith(".ttf"));
		write(new File(out, "font"), fontPackage(ttf[0], languages));
	}

	static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			throw new IllegalArgumentException(dir + " not found");
		Arrays.sort(files);
		return files;
	}

	static void write(File f, byte[] data) throws IOException {
		Files.write(f.toPath(), data);
	}

	/** Storage.loadPackage: a 2-byte TOC length, 6-byte entries (3-byte size, type, 2-byte id), the files. */
	static byte[] storagePackage(List<int[]> typeAndId, List<byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		o.writeShort(files.size() * 6);
		for (int i = 0; i < files.size(); i++) {
			int size = files.get(i).length;
			o.writeByte(size >> 16);
			o.writeShort(size);
			o.writeByte(typeAndId.get(i)[0]);
			o.writeShort(typeAndId.get(i)[1]);
		}
		for (byte[] f : files)
			o.write(f);
		return bytes.toByteArray();
	}

	/** Reads list.txt (sprite, box, frame, seq, ref lines) and packs each sprite under its id. */
	static byte[] spritePackage(File dir) throws IOException {
		List<int[]> toc = new ArrayList<>();
		List<byte[]> files = new ArrayList<>();
		Sprite s = null;
		for (String line : Files.readAllLines(new File(dir, "list.txt").toPath())) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			if (w[0].equals("sprite")) {
				if (s != null)
					files.add(s.bytes());
				s = new Sprite();
				toc.add(new int[] { TYPE_SPRITE2, Integer.parseInt(w[1]) });
			} else if (w[0].equals("box")) {
				s.box = new int[] { Integer.parseInt(w[1]), Integer.parseInt(w[2]) };
			} else if (w[0].equals("frame")) {
				s.frames.add(ImageIO.read(new File(dir, w[1])));
			} else if (w[0].equals("seq") || w[0].equals("ref")) {
				int[] v = new int[w.length - 1];
				for (int i = 0; i < v.length; i++)
					v[i] = Integer.parseInt(w[i + 1]);
				(w[0].equals("seq") ? s.sequences : s.refs).add(v);
			} else {
				throw new IllegalArgumentException(dir + "/list.txt: " + line);
			}
		}
		files.add(s.bytes());
		return storagePackage(toc, files);
	}

	/** A sprite stream as SpriteResource._load reads it; frames are stripped PNGs. */
	static class Sprite {
		int[] box;
		List<BufferedImage> frames = new ArrayList<>();
		List<int[]> sequences = new ArrayList<>(); // ticks per frame, then the frame numbers
		List<int[]> refs = new ArrayList<>();
		String charMap;

		byte[] bytes() throws IOException {
			if (box == null) {
				box = new int[2];
				for (BufferedImage f : frames) {
					box[0] = Math.max(box[0], f.getWidth());
					box[1] = Math.max(box[1], f.getHeight());
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bytes);
			o.writeByte(frames.size());
			o.writeShort(box[0]);
			o.writeShort(box[1]);
			o.writeByte((sequences.isEmpty() ? 0 : 1) + (refs.isEmpty() ? 0 : 1) + (charMap == null ? 0 : 1));
			if (!sequences.isEmpty()) {
				ByteArrayOutputStream chunk = new ByteArrayOutputStream();
				chunk.write(sequences.size());
				for (int[] seq : sequences) {
					chunk.write(seq[0]);
					chunk.write(seq.length - 1);
					for (int i = 1; i < seq.length; i++)
						chunk.write(seq[i]);
				}
				o.writeByte(-1); // CHUNK_ID_FRAME_SEQUENCES
				o.writeShort(chunk.size());
				chunk.writeTo(o);
			}
			if (!refs.isEmpty()) {
				boolean large = false;
				for (int[] r : refs)
					large |= r[0] > 255 || r[1] > 255;
				if (large) {
					o.writeByte(-8); // CHUNK_ID_REFERENCE_POINTS_LARGE
					o.writeShort(refs.size() * 4);
				} else {
					o.writeByte(2); // CHUNK_ID_REFERENCE_POINTS
					o.writeByte(refs.size() * 2);
				}
				for (int[] r : refs) {
					if (large) {
						o.writeShort(r[0]);
						o.writeShort(r[1]);
					} else {
						o.writeByte(r[0]);
						o.writeByte(r[1]);
					}
				}
			}
			if (charMap != null) {
				o.writeByte(-3); // CHUNK_ID_CHARACTER_MAP, 16-bit little endian
				o.writeShort(charMap.length() * 2);
				for (char c : charMap.toCharArray()) {
					o.writeByte(c);
					o.writeByte(c >> 8);
				}
			}
			for (BufferedImage f : frames) {
				byte[] png = strippedPng(f);
				o.writeByte(0); // x
				o.writeByte(0); // y
				o.writeByte(0); // no frame chunks
				o.writeInt(png.length);
				o.write(png);
			}
			return bytes.toByteArray();
		}
	}

	/**
	 * A PNG without its signature and IEND, as readStrippedImage rebuilds it: the IHDR chunk (8-bit
	 * RGBA) and one IDAT chunk.
	 */
	static byte[] strippedPng(BufferedImage img) throws IOException {
		int w = img.getWidth(), h = img.getHeight();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				int argb = img.getRGB(x, y);
				raw.write(argb >> 16);
				raw.write(argb >> 8);
				raw.write(argb);
				raw.write(argb >>> 24);
			}
		}
		Deflater deflater = new Deflater(9);
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			idat.write(buffer, 0, deflater.deflate(buffer));

		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(ihdr);
		o.writeInt(w);
		o.writeInt(h);
		o.write(new byte[] { 8, 6, 0, 0, 0 }); // bit depth, colour type RGBA, compression, filter, interlace

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		return png.toByteArray();
	}

	static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/**
	 * Storage.getScoreboardBitData: a count byte, then per frame big-endian width, height and data
	 * size, and the pixels as bits, lowest bit first, row after row. A pixel is lit where opaque.
	 */
	static byte[] bitFile(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bytes);
		File[] frames = sorted(dir);
		o.writeByte(frames.length);
		for (File f : frames) {
			BufferedImage img = ImageIO.read(f);
			int w = img.getWidth(), h = img.getHeight();
			byte[] bits = new byte[(w * h + 7) / 8];
			for (int i = 0; i < w * h; i++) {
				if ((img.getRGB(i % w, i / w) >>> 24) >= 128)
					bits[i / 8] |= 1 << (i % 8);
			}
			o.writeInt(w);
			o.writeInt(h);
			o.writeInt(bits.length);
			o.write(bits);
		}
		return bytes.toByteArray();
	}

	/** Lines "<id> <text>", '\n' and '\\' escaped; blank lines and lines starting with # skipped. */
	static Map<Integer, String> strings(File f) throws IOException {
		Map<Integer, String> strings = new TreeMap<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			int space = line.indexOf(' ');
			String id = space < 0 ? line : line.substring(0, space);
			String text = space < 0 ? "" : line.substring(space + 1);
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == 'n' || text.charAt(i + 1) == '\\'))
					c = text.charAt(++i) == 'n' ? '\n' : '\\';
				s.append(c);
			}
			strings.put(Integer.decode(id.trim()), s.toString());
		}
		return strings;
	}

	/** One entry per language (id = language index): a count, then per string its id and text. */
	static byte[] textPackage(Map<Integer, Map<Integer, String>> languages) throws IOException {
		List<int[]> toc = new ArrayList<>();
		List<byte[]> files = new ArrayList<>();
		for (Map.Entry<Integer, Map<Integer, String>> language : languages.entrySet()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bytes);
			o.writeShort(language.getValue().size());
			for (Map.Entry<Integer, String> s : language.getValue().entrySet()) {
				o.writeInt(s.getKey());
				o.writeUTF(s.getValue());
			}
			toc.add(new int[] { TYPE_GAME_TEXT, language.getKey() });
			files.add(bytes.toByteArray());
		}
		return storagePackage(toc, files);
	}

	/**
	 * Font 0: small, pure white and not antialiased (the LED board copies its pixels); font 1: the
	 * menu font, white with a dark outline. Frame k + 1 is the glyph of the char map's char k, as
	 * wide as its advance and as high as the font's line.
	 */
	static byte[] fontPackage(File ttf, Map<Integer, Map<Integer, String>> languages) throws IOException {
		TreeSet<Character> chars = new TreeSet<>();
		for (char c = 0x20; c < 0x7f; c++)
			chars.add(c);
		for (char c : "ÄÖÜäöüß".toCharArray())
			chars.add(c);
		for (Map<Integer, String> strings : languages.values())
			for (String s : strings.values())
				for (char c : s.toCharArray())
					if (c >= 0x20)
						chars.add(c);
		StringBuilder charMap = new StringBuilder();
		for (char c : chars)
			charMap.append(c);

		Font base;
		try {
			base = Font.createFont(Font.TRUETYPE_FONT, ttf);
		} catch (java.awt.FontFormatException e) {
			throw new IOException(e);
		}
		List<int[]> toc = new ArrayList<>();
		List<byte[]> files = new ArrayList<>();
		for (int id = 0; id < 2; id++) {
			Font font = base.deriveFont(id == 0 ? 8f : 20f);
			FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
			Sprite s = new Sprite();
			s.charMap = charMap.toString();
			for (char c : chars) {
				BufferedImage img = new BufferedImage(Math.max(1, fm.charWidth(c)), fm.getAscent() + fm.getDescent(),
						BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				g.setFont(font);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						id == 0 ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF : RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				String glyph = String.valueOf(c);
				if (id == 1) {
					g.setColor(new Color(0x202020));
					for (int dx = -1; dx <= 1; dx++)
						for (int dy = -1; dy <= 1; dy++)
							g.drawString(glyph, dx, fm.getAscent() + dy);
				}
				g.setColor(Color.WHITE);
				g.drawString(glyph, 0, fm.getAscent());
				s.frames.add(img);
			}
			toc.add(new int[] { TYPE_SPRITE2, id });
			files.add(s.bytes());
		}
		return storagePackage(toc, files);
	}
}
