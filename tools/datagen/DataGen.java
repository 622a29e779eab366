/*
 * Generates the game's data files into src/main/res/raw. Sprite banks (Bank) lay solid rectangles
 * or font glyphs into one PNG and describe them as columns of shorts; meshes (Mesh) list frames of
 * sprite parts with hit boxes, plus animations whose durations are pooled into a table. Each packN
 * method fills a Pack keyed by the low ten bits of the full id, and writePack turns it into one
 * .rp file with two header chunks, plus separate .wav parts for sounds. main must call pack6
 * before pack7 because barBank() sets the static barMesh that pack7 writes; buttons() is cached,
 * so packs 6 and 9 share one bank and mesh.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Writes placeholder game data to src/main/res/raw (run from the repo root:
 * java tools/datagen/DataGen.java). Formats follow ChunkedResourcePack, ResourceLoader.parseSprites,
 * FrameData, PackedMesh, StringTable and BitmapFont. Each pack N is one file rpNpart0.rp: "%RP%",
 * version 4, chunks RPHe and VFSO, then the entries; VFSO points every entry at part 0 after the
 * header. Sounds are separate files rp12partK.wav (part K, offset 0) so MediaPlayer can open them.
 */
public class DataGen {
	/**
	 * Relative path, so the tool has to be run from the repository root.
	 */
	static final String OUT = "src/main/res/raw";
	/**
	 * font() reads TrueType files from this directory and fails with a RuntimeException when a
	 * file is not there.
	 */
	static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
	static final int N = 0x3f, P = 0xf9a825, F = 0xc62828, G = 0x2e7d32; // loop forever; pressed, fire, normal colours

	// ---------------------------------------------------------------- packs
	static class Pack {
		/**
		 * Used only in file names: rpN part names.
		 */
		final int id;
		/**
		 * Ordered by entry index, so lastKey() + 1 is the entry count and entries are written in
		 * index order.
		 */
		final TreeMap<Integer, byte[]> entries = new TreeMap<>();
		final TreeMap<Integer, Integer> types = new TreeMap<>(); // entry -> VFSO type (default -1 rp)
		/**
		 * Next free entry index for a bank image; each pack's first value is one past its highest
		 * fixed entry, e.g. pack 1 holds 1024, 1026 and 1030 at 0, 2 and 6, so its images start at
		 * 7.
		 */
		int nextImage;
		Pack(int id, int firstImage) { this.id = id; this.nextImage = firstImage; }
		/**
		 * Keeps the low ten bits of the full id: 1030 & 1023 = 6.
		 */
		void put(int fullId, byte[] b) { entries.put(fullId & 1023, b); }
		/**
		 * Returns the index the PNG was stored at and moves on, so images take indices in the
		 * order banks are built.
		 */
		int image(byte[] png) { entries.put(nextImage, png); return nextImage++; }
	}

	/**
	 * Every entry from 0 to the highest index is described; an index never put is written as a
	 * zero-length entry.
	 */
	static void writePack(Pack p) throws IOException {
		int n = p.entries.lastKey() + 1;
		// Precomputed so data offsets are known before the header is written: 8 for magic and two
		// shorts, each chunk 12 for tag, size and a 1, RPHe 3 + 5 per entry, VFSO 8 + 12 per
		// entry. With 9 entries: 8 + 60 + 128 = 196.
		int header = 8 + (12 + 3 + 5 * n) + (12 + 8 + 12 * n);
		ByteArrayOutputStream rphe = new ByteArrayOutputStream(), vfso = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream r = new DataOutputStream(rphe), v = new DataOutputStream(vfso);
		r.writeByte(1); r.writeShort(n);
		v.writeInt(1); v.writeInt(n);
		// Part 0 is the .rp file itself, so sound parts are numbered from 1.
		int wavPart = 1;
		for (int i = 0; i < n; i++) {
			byte[] b = p.entries.getOrDefault(i, new byte[0]);
			r.writeInt(b.length);
			int type = p.types.getOrDefault(i, -1);
			v.writeByte(type); v.writeByte(0);
			if (type == 1) { // sound: its own file, read from offset 0
				v.writeShort(wavPart); v.writeInt(0);
				write("rp" + p.id + "part" + wavPart++ + ".wav", b);
			} else {
				// Non-sound entries sit in part 0 at the header size plus the bytes of earlier
				// entries.
				v.writeShort(0); v.writeInt(header + data.size());
				data.write(b);
			}
			v.writeInt(b.length);
		}
		// RPHe ends with one zero byte per entry, after the n lengths.
		for (int i = 0; i < n; i++) r.writeByte(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.writeBytes("%RP%"); o.writeShort(4); o.writeShort(2);
		o.writeBytes("RPHe"); o.writeInt(rphe.size()); o.writeInt(1); rphe.writeTo(o);
		o.writeBytes("VFSO"); o.writeInt(vfso.size()); o.writeInt(1); vfso.writeTo(o);
		// Fails loudly if the header formula no longer matches what was written, since every VFSO
		// offset depends on it.
		if (out.size() != header) throw new IllegalStateException("header size");
		data.writeTo(o);
		write("rp" + p.id + "part0.rp", out.toByteArray());
	}

	/**
	 * Every file written goes through here, adding its size to total for the final report.
	 */
	static void write(String name, byte[] b) throws IOException {
		try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) { f.write(b); }
		total += b.length;
		System.out.println(name + " " + b.length);
	}
	static long total;

	// ---------------------------------------------------------------- sprite banks
	/** Sprites of one bank: each a solid rectangle (optional word) in one PNG. */
	static class Bank {
		/**
		 * Per sprite: size, fill colour and source offset from add; offsetX, boxW and boxH stay 0
		 * except in font banks.
		 */
		final List<int[]> spr = new ArrayList<>(); // w, h, colour, srcX, srcY, offsetX, boxW, boxH
		final List<String> words = new ArrayList<>();
		/**
		 * When custom is already set, build skips layout and uses these texture positions as
		 * given.
		 */
		BufferedImage custom; int[][] tex; // fonts give their own image and places
		/**
		 * Returns the sprite's index in this bank, the number mesh parts refer to.
		 */
		int add(int w, int h, int colour, String word, int srcX, int srcY) {
			spr.add(new int[]{w, h, colour, srcX, srcY, 0, 0, 0}); words.add(word); return spr.size() - 1;
		}
		/** A bank entry whose image sits at imageEntry of the same pack. */
		byte[] build(Pack p) throws IOException {
			// The image is stored first so its entry index can be written into the bank's header.
			int n = spr.size();
			if (custom == null) layout();
			int img = p.image(png(custom));
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			// The third short equals the bytes after it: two more shorts (4) plus 10 columns of 2
			// bytes per sprite (20n).
			o.writeShort(img); o.writeByte(0); o.writeShort(n * 20 + 4); o.writeShort(0); o.writeShort(n);
			// Column order: srcX, srcY, texture x, texture y, width, height, offsetX, zero, boxW,
			// boxH; writeShort keeps the low 16 bits, so negative values go out as two's
			// complement.
			for (int field = 0; field < 10; field++) // column by column, two bytes each
				for (int i = 0; i < n; i++) {
					int[] s = spr.get(i), t = tex[i];
					int val = switch (field) {
						case 0 -> s[3]; case 1 -> s[4]; case 2 -> t[0]; case 3 -> t[1]; case 4 -> s[0]; case 5 -> s[1];
						case 6 -> s[5]; case 7 -> 0; case 8 -> s[6]; default -> s[7]; };
					o.writeShort(val);
				}
			return bo.toByteArray();
		}
		/**
		 * Shelf packing: sprites go left to right and wrap to a new row when the next one would
		 * pass 512 pixels; two 320-wide sprites end up on two rows.
		 */
		void layout() {
			int x = 0, y = 0, rowH = 0, maxW = 0;
			tex = new int[spr.size()][];
			for (int i = 0; i < spr.size(); i++) {
				int[] s = spr.get(i);
				// The x > 0 test lets a sprite wider than 512 still take a row of its own rather
				// than wrapping forever.
				if (x > 0 && x + s[0] > 512) { x = 0; y += rowH; rowH = 0; }
				tex[i] = new int[]{x, y};
				x += s[0]; rowH = Math.max(rowH, s[1]); maxW = Math.max(maxW, x);
			}
			// At least 1x1, so a bank with no sprites still produces a valid PNG.
			custom = new BufferedImage(Math.max(1, maxW), Math.max(1, y + rowH), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = custom.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (int i = 0; i < spr.size(); i++) {
				int[] s = spr.get(i);
				g.setColor(new Color(s[2]));
				g.fillRect(tex[i][0], tex[i][1], s[0], s[1]);
				String w = words.get(i);
				if (w != null) {
					// Weighted brightness of the fill; G (0x2e7d32) gives (138 + 750 + 50) / 10 =
					// 93, below 140, so its label is white.
					int lum = ((s[2] >> 16 & 255) * 3 + (s[2] >> 8 & 255) * 6 + (s[2] & 255)) / 10;
					g.setColor(lum > 140 ? Color.BLACK : Color.WHITE);
					// Label size follows the sprite height minus 10, held between 9 and 16: a
					// 44-high button gets 16, a 12-high dot gets 9.
					g.setFont(font("DejaVuSans-Bold.ttf", Math.min(16, Math.max(9, s[1] - 10))));
					FontMetrics fm = g.getFontMetrics();
					// Centres the word both ways in the sprite's cell.
					g.drawString(w, tex[i][0] + (s[0] - fm.stringWidth(w)) / 2, tex[i][1] + (s[1] - fm.getHeight()) / 2 + fm.getAscent());
				}
			}
			g.dispose();
		}
	}

	/**
	 * Any load failure becomes an unchecked exception, ending the whole run.
	 */
	static Font font(String file, float size) {
		try { return Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file)).deriveFont(size); }
		catch (Exception e) { throw new RuntimeException(e); }
	}

	static byte[] png(BufferedImage im) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		return b.toByteArray();
	}

	/** Font bank for BitmapFont: frames sorted by code (offsetX), boxW the advance, boxH of frames 0-6 the metrics. */
	static Bank fontBank(String file, int size) {
		Font f = font(file, size);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(f);
		// Two extra pixels of height leave room for the one-pixel outline above and below each
		// glyph.
		int h = fm.getHeight() + 2, lineH = fm.getHeight(), asc = fm.getAscent();
		Bank b = new Bank();
		int x = 0;
		// One slot per printable ASCII code from 32 to 126, laid in a single row.
		b.tex = new int[95][];
		for (char c = 32; c < 127; c++) {
			int adv = fm.charWidth(c), w = adv + 2;
			// offsetX carries the character code and boxW the advance; the extra 2 pixels of width
			// leave room for the outline.
			b.spr.add(new int[]{w, h, 0, -1, -1, c, adv, 0}); b.words.add(null);
			b.tex[c - 32] = new int[]{x, 0};
			x += w;
		}
		// boxH of frames 0 to 6 carries line height, ascent and space advance, then zeros.
		int[] metric = {lineH, asc, fm.charWidth(' '), 0, 0, 0, 0};
		for (int i = 0; i < 7; i++) b.spr.get(i)[7] = metric[i];
		b.custom = new BufferedImage(x, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.custom.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(f);
		// Starts at 33: the space slot is kept for its advance but nothing is drawn in it.
		for (char c = 33; c < 127; c++) {
			int[] t = b.tex[c - 32];
			String s = String.valueOf(c);
			g.setColor(Color.BLACK); // outline keeps white text readable on any colour
			// The glyph is drawn at all nine one-pixel offsets in black before the white copy on
			// top, giving a black rim.
			for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) g.drawString(s, t[0] + 1 + dx, 1 + asc + dy);
			g.setColor(Color.WHITE);
			g.drawString(s, t[0] + 1, 1 + asc);
		}
		g.dispose();
		return b;
	}

	// ---------------------------------------------------------------- meshes
	static class Mesh {
		final List<int[]> parts = new ArrayList<>(), boxes = new ArrayList<>(); // per frame: {spr,dx,dy,...}, {x,y,w,h,type,...}
		final List<int[]> anims = new ArrayList<>(); // {loop, frame, ms, frame, ms, ...}
		/**
		 * A move adds its offset once per step, growing from the animation's first step.
		 */
		final java.util.Map<Integer, int[]> moves = new java.util.HashMap<>(); // anim -> {dx, dy} added per step
		/**
		 * Returns the new frame's index; boxes hold five ints per box.
		 */
		int frame(int[] parts, int... boxes) { this.parts.add(parts); this.boxes.add(boxes); return this.parts.size() - 1; }
		int anim(int loop, int... frameMs) { anims.add(concat(new int[]{loop}, frameMs)); return anims.size() - 1; }

		/**
		 * Layout: a zero byte, the animation count and per-animation step counts and loop values,
		 * step columns, frames with their parts and boxes, and last the table of distinct
		 * durations that steps index into.
		 */
		byte[] build() throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(bo);
			List<Integer> ms = new ArrayList<>();
			o.writeByte(0);
			o.writeShort(anims.size());
			for (int[] a : anims) small(o, (a.length - 1) / 2);
			// Loop values go out signed; N (0x3f) fits in one byte.
			for (int[] a : anims) ssmall(o, a[0]);
			List<int[]> steps = new ArrayList<>();
			for (int k = 0; k < anims.size(); k++) {
				int[] a = anims.get(k), mv = moves.getOrDefault(k, new int[2]);
				for (int i = 1; i < a.length; i += 2) {
					// Durations are pooled: an animation with steps of 100, 100 and 400 ms stores
					// indices 0, 0, 1 and a table of 100 and 400.
					if (!ms.contains(a[i + 1])) ms.add(a[i + 1]);
					// Offsets grow with the step number: move (-2, 0) over four steps gives dx 0,
					// -2, -4, -6.
					steps.add(new int[]{a[i], ms.indexOf(a[i + 1]), mv[0] * (i / 2), mv[1] * (i / 2)});
				}
			}
			for (int[] s : steps) small(o, s[1]);          // duration index, no key bits
			for (int[] s : steps) small(o, s[0]);          // frame
			for (int[] s : steps) ssmall(o, s[2]);         // dx from the animation's start
			for (int[] s : steps) ssmall(o, s[3]);         // dy
			o.writeShort(parts.size());
			int total = 0;
			for (int[] p : parts) { small(o, p.length / 3); total += p.length / 3; }
			// Rounded up to whole bytes, four parts to a byte: 5 parts take 2 bytes.
			for (int i = 0; i < (total + 3) / 4; i++) small(o, 0); // flips, 2 bits each
			for (int[] p : parts) for (int i = 0; i < p.length; i += 3) small(o, p[i]);
			for (int[] p : parts) for (int i = 0; i < p.length; i += 3) ssmall(o, p[i + 1]);
			for (int[] p : parts) for (int i = 0; i < p.length; i += 3) ssmall(o, p[i + 2]);
			for (int[] b : boxes) small(o, b.length / 5);
			// Boxes go field by field across all frames: x and y signed, width, height and type
			// unsigned.
			for (int k = 0; k < 5; k++)
				for (int[] b : boxes) for (int i = 0; i < b.length; i += 5) { if (k < 2) ssmall(o, b[i + k]); else small(o, b[i + k]); }
			o.writeShort(ms.size());
			for (int m : ms) small(o, m);
			return bo.toByteArray();
		}
	}

	/**
	 * 0 to 254 in one byte; larger values up to 65535 as 255 then a short, e.g. 1000 becomes FF 03
	 * E8; anything else throws.
	 */
	static void small(DataOutputStream o, int v) throws IOException {
		if (v < 0 || v > 0xffff) throw new IllegalArgumentException("small " + v);
		if (v < 255) o.writeByte(v); else { o.writeByte(255); o.writeShort(v); }
	}
	/**
	 * -127 to 127 in one byte; -128 and everything wider take 0x80 then a short, because 0x80 is
	 * the escape byte.
	 */
	static void ssmall(DataOutputStream o, int v) throws IOException {
		if (v > -128 && v < 128) o.writeByte(v); else { o.writeByte(0x80); o.writeShort(v); }
	}
	static int[] concat(int[] a, int[] b) { int[] r = java.util.Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r; }
	static int[] p(int... v) { return v; }   // parts: sprite, dx, dy, ...
	static int[] box(int x, int y, int w, int h, int type) { return new int[]{x, y, w, h, type}; }

	/** One sprite drawn with its top-left at (x, y) of the mesh origin, as one frame with the given boxes. */
	static int rect(Bank b, Mesh m, int x, int y, int w, int h, int colour, String word, int[]... boxes) {
		int[] all = new int[0];
		for (int[] x1 : boxes) all = concat(all, x1);
		return m.frame(p(b.add(w, h, colour, word, 0, 0), x, y), all);
	}
	/** A button: frames normal, pressed, fire at (x, y); anims placed at indices given (normal, pressed, fire). */
	static void button(Bank b, Mesh m, int[] anims, int x, int y, int w, int h, String word, int... extraBoxes) {
		int[] colours = {G, P, F};
		for (int k = 0; k < 3; k++) {
			// Every frame gets a type 0 box over the whole button, followed by any extra boxes.
			int f = rect(b, m, x, y, w, h, colours[k], word, concat(box(x, y, w, h, 0), extraBoxes));
			// The fire animation plays once for 150 ms; normal and pressed loop with 1000 ms
			// frames.
			setAnim(m, anims[k], k == 2 ? 1 : N, f, k == 2 ? 150 : 1000);
		}
	}
	/**
	 * Pads with nulls so animations can be set at any index in any order; pair later replaces the
	 * gaps.
	 */
	static void setAnim(Mesh m, int index, int loop, int frame, int ms) {
		while (m.anims.size() <= index) m.anims.add(null);
		m.anims.set(index, new int[]{loop, frame, ms});
	}
	/**
	 * A gap becomes a looping animation of frame 0, so no index is left without one.
	 */
	static void fillAnims(Mesh m) { for (int i = 0; i < m.anims.size(); i++) if (m.anims.get(i) == null) m.anims.set(i, new int[]{N, 0, 1000}); }

	/**
	 * The mesh is built before the bank, and the bank's image takes the pack's next free image
	 * index.
	 */
	static void pair(Pack p, int meshId, int bankId, Mesh m, Bank b) throws IOException {
		fillAnims(m);
		// Guarantees at least one animation, for meshes that only set frames.
		if (m.anims.isEmpty()) m.anim(N, 0, 1000);
		p.put(meshId, m.build());
		p.put(bankId, b.build(p));
	}
	/**
	 * Fixed saturation and brightness; alpha is masked off to leave a plain RGB value.
	 */
	static int hsv(float h) { return Color.HSBtoRGB(h, 0.55f, 0.75f) & 0xffffff; }

	// ---------------------------------------------------------------- strings
	static byte[] strings(String[] s) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		o.writeShort(s.length);
		for (String t : s) { byte[] u = (t == null ? "" : t).getBytes(StandardCharsets.UTF_8); o.writeShort(u.length); o.write(u); }
		return bo.toByteArray();
	}

	// ---------------------------------------------------------------- sounds
	/** 8-bit mono 8 kHz PCM WAV of square-ish tones: {hz, ms, ...}. */
	static byte[] wav(int... toneMs) throws IOException {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		for (int i = 0; i < toneMs.length; i += 2) {
			// At 8000 samples a second each millisecond is 8 samples: an 80 ms tone is 640
			// samples.
			int n = toneMs[i + 1] * 8;
			for (int k = 0; k < n; k++) {
				// Amplitude ramps linearly over the first and last 80 samples of each tone and
				// stays full in between.
				double env = Math.min(1, Math.min(k, n - k) / 80.0);
				// A frequency of 0 gives silence for that duration.
				double v = toneMs[i] == 0 ? 0 : Math.sin(2 * Math.PI * toneMs[i] * k / 8000.0);
				// Unsigned 8-bit samples centred on 128 with a peak swing of 60.
				pcm.write(128 + (int) Math.round(v * 60 * env));
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int len = pcm.size();
		// The RIFF size counts everything after its own field: the 36 bytes of header that follow
		// plus the data.
		bo.write("RIFF".getBytes()); le(bo, 36 + len, 4); bo.write("WAVEfmt ".getBytes());
		// fmt fields: chunk size 16, PCM format 1, one channel, 8000 Hz, 8000 bytes a second,
		// block align 1, 8 bits a sample.
		le(bo, 16, 4); le(bo, 1, 2); le(bo, 1, 2); le(bo, 8000, 4); le(bo, 8000, 4); le(bo, 1, 2); le(bo, 8, 2);
		bo.write("data".getBytes()); le(bo, len, 4); pcm.writeTo(bo);
		return bo.toByteArray();
	}
	/**
	 * Writes the lowest n bytes of v, least significant first, as WAV requires.
	 */
	static void le(ByteArrayOutputStream b, int v, int n) { for (int i = 0; i < n; i++) b.write(v >> (8 * i) & 255); }

	// ================================================================ the data
	public static void main(String[] args) throws IOException {
		// Headless AWT lets fonts and images be drawn without a display.
		System.setProperty("java.awt.headless", "true");
		File dir = new File(OUT);
		dir.mkdirs();
		// Old rp files are deleted first so parts from an earlier run with more entries do not
		// stay behind.
		for (File f : dir.listFiles()) if (f.getName().startsWith("rp")) f.delete();
		// Order matters: pack6 sets barMesh, which pack7 writes.
		pack1(); pack2(); pack3(); pack4(); pack6(); pack7(); pack8(); pack9(); pack11(); pack12();
		System.out.println("total " + total);
	}

	/** Fonts 1024 (bank index 1) and 1026 (index 0), string table 1030. */
	static void pack1() throws IOException {
		// Fixed entries end at 6 (1030 & 1023), so the two font images go to 7 and 8.
		Pack p = new Pack(1, 7);
		p.put(1024, fontBank("DejaVuSans.ttf", 13).build(p));
		p.put(1026, fontBank("DejaVuSans-Bold.ttf", 15).build(p));
		// 53 strings, so index 52 is the last; unnamed slots keep a numbered filler text.
		String[] s = new String[53];
		for (int i = 0; i < s.length; i++) s[i] = "Text " + i;
		s[7] = "Game over";            // MenuPanel message
		s[8] = "Are you sure?";        // quit question (InputBox), buy question (SelectorLayer)
		s[10] = "Paused";              // pause menu title
		s[11] = "Resume";              // pause menu option 0
		s[19] = "Level complete!";     // ScoreDialog title
		s[24] = "Options";
		s[25] = "About";
		s[26] = "Help";
		s[27] = "Exit";
		s[29] = "Play";
		s[30] = "Settings";            // BattleScreen title
		s[32] = "UFO - placeholder data";
		s[33] = "Version ";
		s[37] = "Levels";              // MenuPanel button: back to level select
		s[40] = "Quit";                // pause menu option 1
		s[42] = "Loading...";
		s[49] = "Art, fonts and sounds here are generated placeholders.\n\n"
				+ "Hold a finger on the screen to steer the ship. Lift it to fire the beam and "
				+ "beam up the creatures below. Carry them to the base and drop them in its "
				+ "three lanes before the time runs out.\n\n"
				+ "Keep clear of the heroes, their bullets, the missiles and the falling pieces: "
				+ "each hit costs hull.\n\n"
				+ "Clear a level to earn stars and gold and to open the next one. Spend the gold "
				+ "in the shop on more cargo, a stronger hull and a faster ship.\n\n"
				+ "Timed levels ask you to keep the base's bar up, and the last level has a boss.";
		s[52] = "Not enough gold!";    // shop message
		p.put(1030, strings(s));
		writePack(p);
	}

	/** TitleScene: 2048/2049, animation 0 loops; placed by its top-left, centred by its size. */
	static void pack2() throws IOException {
		// Entries 0 and 1 hold mesh and bank, so the bank image takes index 2.
		Pack p = new Pack(2, 2);
		Bank b = new Bank(); Mesh m = new Mesh();
		rect(b, m, 0, 0, 240, 120, 0x283593, "UFO");
		m.anim(N, 0, 1000);
		pair(p, 2048, 2049, m, b);
		writePack(p);
	}

	/** IntroScene / ChoiceScreen background 3072/3073 frame 0 at the centre. */
	static void pack3() throws IOException {
		Pack p = new Pack(3, 2);
		Bank b = new Bank(); Mesh m = new Mesh();
		// Top-left at (-160, -240) centres a 320x480 rectangle on the mesh origin.
		rect(b, m, -160, -240, 320, 480, 0x0d1b3e, "UFO");
		pair(p, 3072, 3073, m, b);
		writePack(p);
	}

	/** ChoiceScreen panel 4097/4099 (frame 5 boxes 0 select, 1 up, 2 down; anims 0 up, 2 down) and 4098 progress sprite. */
	static void pack4() throws IOException {
		// Entries 1 to 3 hold 4097 to 4099, leaving index 0 empty and the two bank images at 4 and
		// 5.
		Pack p = new Pack(4, 4);
		Bank b = new Bank(); Mesh m = new Mesh();
		int up = rect(b, m, -50, -100, 100, 44, 0x1976d2, "Up");
		int upP = rect(b, m, -50, -100, 100, 44, P, "Up");
		int down = rect(b, m, -50, 56, 100, 44, 0x1976d2, "Down");
		int downP = rect(b, m, -50, 56, 100, 44, P, "Down");
		// An empty frame 4 puts the panel at frame 5.
		m.frame(p());
		rect(b, m, -120, -32, 240, 64, 0x37474f, null,
				box(-110, -27, 220, 54, 0), box(-50, -100, 100, 44, 1), box(-50, 56, 100, 44, 2));
		m.anim(N, up, 1000); m.anim(N, upP, 1000); m.anim(N, down, 1000); m.anim(N, downP, 1000);
		pair(p, 4097, 4099, m, b);
		Bank prog = new Bank();
		// Negative source offsets of half the size centre the sprite on its position.
		prog.add(160, 60, 0x455a64, "UFO", -80, -30);
		p.put(4098, prog.build(p));
		writePack(p);
	}

	/** Menus: meshes 6144-6161, banks 6162-6181 (6169 belongs to the levels). */
	static void pack6() throws IOException {
		// The highest fixed entry is 6181 & 1023 = 37, so images start at 38.
		Pack p = new Pack(6, 38);
		Bank b; Mesh m;

		// 6144/6163 shop: frame 0 panel with boxes, 1/4 counters, anims 0 closed, 1-3 buy button, 5 open tile
		b = new Bank(); m = new Mesh();
		List<int[]> boxes = new ArrayList<>();
		// Boxes are grouped by type first and row second, three rows 100 apart from y -180; types
		// 3 and 4 add one box each, only on the first pass.
		for (int t = 0; t < 6; t++)
			for (int r = 0; r < 3; r++) {
				int y0 = -180 + r * 100;
				switch (t) {
					case 0 -> { for (int k = 0; k < 3; k++) boxes.add(box(-145 + k * 34, y0 + 54, 28, 28, 0)); }
					case 1 -> boxes.add(box(40, y0 + 8, 100, 40, 1));
					case 2 -> boxes.add(box(-145, y0 + 8, 100, 40, 2));
					case 5 -> boxes.add(box(-150, y0, 300, 90, 5));
					default -> {}
				}
				if (t == 3 && r == 0) boxes.add(box(-140, 130, 130, 24, 3));
				if (t == 4 && r == 0) boxes.add(box(20, 120, 120, 50, 4));
			}
		int[] all = new int[0];
		for (int[] x : boxes) all = concat(all, x);
		rect(b, m, -155, -190, 310, 380, 0x263238, null, all);                 // 0 panel
		rect(b, m, 0, 0, 28, 28, 0xffd54f, null);                               // 1 bought
		int closed = rect(b, m, 0, 0, 100, 40, 0x616161, "-");                  // 2 closed tile / disabled button
		int open = rect(b, m, 0, 0, 100, 40, 0x00897b, "Upgrade");              // 3 open tile
		rect(b, m, 0, 0, 28, 28, 0x424242, null);                               // 4 not bought
		setAnim(m, 0, N, closed, 1000);
		// Animations 1 to 3 of the buy button, with an extra type 3 box under it; animation 0 was
		// set just above.
		button(b, m, new int[]{3, 1, 2}, 0, 0, 100, 40, "Buy", box(0, 44, 100, 20, 3));
		setAnim(m, 4, N, closed, 1000);
		setAnim(m, 5, N, open, 1000);
		pair(p, 6144, 6163, m, b);

		// 6145/6164 help panel: frame 0 boxes 0 up, 1 down, 3 title; anims 0 up, 1 down
		b = new Bank(); m = new Mesh();
		rect(b, m, -150, -200, 300, 380, 0x37474f, null,
				box(-140, 130, 130, 40, 0), box(10, 130, 130, 40, 1), box(-140, -192, 280, 30, 3));
		int hu = rect(b, m, -140, 130, 130, 40, 0x1976d2, "Up");
		int hd = rect(b, m, 10, 130, 130, 40, 0x1976d2, "Down");
		m.anim(N, hu, 1000); m.anim(N, hd, 1000);
		pair(p, 6145, 6164, m, b);

		// 6146-6149/6165-6168 help pages: frame 0 the page, frame 1 nothing (MenuScreen shows one page)
		for (int i = 0; i < 4; i++) {
			b = new Bank(); m = new Mesh();
			rect(b, m, -130, -150, 260, 270, hsv(0.1f + i * 0.2f), "Help page " + (i + 1));
			m.frame(p());
			pair(p, 6146 + i, 6165 + i, m, b);
		}

		// 6150/6170 ChoiceScreen banner at (160, 0)
		b = new Bank(); m = new Mesh();
		rect(b, m, -160, 0, 320, 70, 0x1565c0, "UFO");
		pair(p, 6150, 6170, m, b);

		// 6151-6154/6171-6174 backgrounds at the centre (LevelScreen draws 6153, 6154, 6151, 6152)
		int[] bg = {0x102040, 0x1e88e5, 0x202020, 0x303030};
		for (int i = 0; i < 4; i++) {
			b = new Bank(); m = new Mesh();
			if (i == 1) rect(b, m, -160, -240, 320, 16, bg[i], null);
			else rect(b, m, -160, -240, 320, 480, bg[i], null);
			pair(p, 6151 + i, 6171 + i, m, b);
		}

		// 6155/6175 level select: frame 0 base (boxes 2 list, 3 clip); anims 0-2 list dots; 3-14 arrows; 15, 16 disabled
		b = new Bank(); m = new Mesh();
		rect(b, m, -110, -90, 220, 180, 0x263238, null, box(-100, 150, 200, 12, 2), box(-100, -80, 200, 160, 3));
		// Animation 0 shows an empty frame.
		setAnim(m, 0, N, m.frame(p()), 1000);
		setAnim(m, 1, N, rect(b, m, -6, -6, 12, 12, 0x9e9e9e, null), 1000);
		setAnim(m, 2, N, rect(b, m, -6, -6, 12, 12, 0xffeb3b, null), 1000);
		button(b, m, new int[]{5, 3, 4}, -40, 104, 80, 36, "Down");
		button(b, m, new int[]{8, 6, 7}, -40, -140, 80, 36, "Up");
		button(b, m, new int[]{11, 9, 10}, -155, -20, 40, 40, "<");
		button(b, m, new int[]{14, 12, 13}, 115, -20, 40, 40, ">");
		setAnim(m, 15, N, rect(b, m, -40, 104, 80, 36, 0x616161, "Down", box(-40, 104, 80, 36, 0)), 1000);
		setAnim(m, 16, N, rect(b, m, -40, -140, 80, 36, 0x616161, "Up", box(-40, -140, 80, 36, 0)), 1000);
		pair(p, 6155, 6175, m, b);

		// 6156/6176 level card: anims 0 locked, 1 picked (finite, goes to 2), 2 normal, 3 dragged, 4-7 stars 0-3
		b = new Bank(); m = new Mesh();
		int[] card = {0x616161, P, 0x1976d2, 0x7b1fa2};
		for (int i = 0; i < 4; i++)
			setAnim(m, i, i == 1 ? 1 : N, rect(b, m, -80, -60, 160, 120, card[i], null, box(-80, -60, 160, 120, 0)), i == 1 ? 150 : 1000);
		for (int i = 0; i < 4; i++)
			setAnim(m, 4 + i, N, rect(b, m, -50, 38, 100, 18, 0x000000, i + (i == 1 ? " star" : " stars")), 1000);
		pair(p, 6156, 6176, m, b);

		// 6157/6177 level previews, frames 0-26
		b = new Bank(); m = new Mesh();
		// 27 previews, one per level, matching the 27 star counts.
		for (int i = 0; i < 27; i++) rect(b, m, -70, -50, 140, 86, hsv(i / 27f), "Level " + (i + 1));
		pair(p, 6157, 6177, m, b);

		// 6158/6178 options: 0-4 choices, 5 sound on, 6 sound off (box 2 each), 7 row (box 0), 8 panel (boxes 0, 1); anim 0 cursor
		b = new Bank(); m = new Mesh();
		for (int i = 0; i < 5; i++) rect(b, m, -60, -18, 120, 36, 0x00897b, "Mode " + (i + 1), box(-60, -18, 120, 36, 2));
		rect(b, m, -60, -18, 120, 36, 0x2e7d32, "Sound on", box(-60, -18, 120, 36, 2));
		rect(b, m, -60, -18, 120, 36, 0x6d4c41, "Sound off", box(-60, -18, 120, 36, 2));
		rect(b, m, -120, -25, 240, 50, 0x455a64, null, box(-120, -25, 240, 50, 0));
		rect(b, m, -130, -70, 260, 150, 0x37474f, null, box(-120, -60, 240, 50, 0), box(-120, 20, 240, 50, 1));
		m.anim(N, rect(b, m, -92, 0, 26, 36, 0xffeb3b, ">"), 1000);
		pair(p, 6158, 6178, m, b);

		// 6159/6179 pause button at the bottom-right corner: anims {3 normal, 1 pressed, 2 fire}
		b = new Bank(); m = new Mesh();
		button(b, m, new int[]{3, 1, 2}, -56, -48, 56, 48, "II");
		pair(p, 6159, 6179, m, b);

		// 6160/6180 panels; anims 1 fire, 2 pressed, 3 normal of a 200x40 button placed by its top-left
		b = new Bank(); m = new Mesh();
		int[] score = concat(concat(concat(box(-120, -140, 240, 30, 0), box(-12, -60, 24, 24, 2)),
				concat(box(-60, -60, 24, 24, 3), box(36, -60, 24, 24, 4))),
				concat(concat(box(-100, -20, 200, 20, 5), box(-100, 10, 200, 20, 6)), box(-100, 40, 200, 20, 7)));
		rect(b, m, -130, -150, 260, 300, 0x37474f, null, score);                                            // 0 score
		rect(b, m, -120, -110, 240, 220, 0x37474f, null,
				box(-110, -100, 220, 30, 3), box(-100, -50, 200, 40, 5), box(-100, 10, 200, 40, 6));      // 1 pause
		rect(b, m, -120, -90, 240, 180, 0x4e342e, null, box(-110, -80, 220, 60, 3), box(-100, 20, 200, 40, 4)); // 2 game over
		rect(b, m, -150, -210, 300, 400, 0x37474f, null, box(-140, -200, 280, 30, 0));                    // 3 about
		m.frame(p());                                                                                      // 4
		rect(b, m, -140, -150, 280, 250, 0x37474f, null, box(-130, -140, 260, 30, 0));                    // 5 options
		m.frame(p()); m.frame(p());                                                                        // 6, 7
		rect(b, m, 0, 0, 24, 24, 0x78909c, null);                                                          // 8 star not earned
		rect(b, m, 0, 0, 24, 24, 0xffd600, null);                                                          // 9 star earned
		rect(b, m, -160, -240, 320, 480, 0x1b2631, null);                                                  // 10 shop back
		rect(b, m, -130, -80, 260, 190, 0x455a64, null, box(-120, -70, 240, 110, 3), box(-120, 60, 240, 40, 4)); // 11 dialog
		rect(b, m, -140, -160, 280, 330, 0x263238, null, box(-140, -200, 280, 30, 0), box(-135, -155, 270, 320, 1)); // 12 about text
		m.frame(p()); m.frame(p());                                                                        // 13, 14
		rect(b, m, -130, -150, 260, 300, 0x1a237e, null, score);                                          // 15 score, extra stars
		// Normal, pressed and fire of the button go to animations 3, 2 and 1.
		button(b, m, new int[]{3, 2, 1}, 0, 0, 200, 40, null);
		// Animation 0 reuses the frame of animation 3, the normal button.
		setAnim(m, 0, N, m.anims.get(3)[1], 1000);
		pair(p, 6160, 6180, m, b);

		// 6161/6181 shop level tile, anims 0-3
		b = new Bank(); m = new Mesh();
		for (int i = 0; i < 4; i++) m.anim(N, rect(b, m, -50, -20, 100, 40, hsv(0.3f + i * 0.15f), "Lv " + (i + 1)), 1000);
		pair(p, 6161, 6181, m, b);

		// 6162: the button bank of mesh 9217 (pack 9); built with it below
		p.put(6162, buttons().build(p));
		// 6169: the bar bank of mesh 7177 (pack 7, BarPanel)
		p.put(6169, barBank().build(p));
		writePack(p);
	}

	static Bank buttonBank; static Mesh buttonMesh;
	/** Mesh 9217 with bank 6162: {normal, pressed, fire} per button and where its screen anchors it. */
	static Bank buttons() {
		// Built once: pack6 and pack9 both call it and must get the same bank and mesh.
		if (buttonBank != null) return buttonBank;
		Bank b = new Bank(); Mesh m = new Mesh();
		int w = 96, h = 40;
		button(b, m, new int[]{3, 1, 2}, -w, -h, w, h, "Shop");        // bottom-right (StageScreen)
		button(b, m, new int[]{6, 4, 5}, 0, -h, w, h, "Back");         // bottom-left
		button(b, m, new int[]{7, 9, 8}, 0, -h, w, h, "Yes");          // bottom-left of a dialog row
		button(b, m, new int[]{10, 12, 11}, -w, -h, w, h, "No");       // bottom-right of a dialog row
		button(b, m, new int[]{15, 13, 14}, -w / 2, 0, w, h, "OK");    // top-centre of a dialog row
		button(b, m, new int[]{18, 16, 17}, 0, -h, w, h, "Shop");      // bottom-left (ScoreDialog)
		button(b, m, new int[]{21, 19, 20}, -w, -h, w, h, "OK");       // bottom-right
		// Animation 0 reuses the frame of animation 6, the normal Back button.
		setAnim(m, 0, N, m.anims.get(6)[1], 1000);
		buttonBank = b; buttonMesh = m;
		return b;
	}

	// ================================================================ levels (packs 7, 8, 9, 11; bank 6169 in pack 6)
	/**
	 * An actor: animations 0..n-1, one frame each, a solid rectangle labelled with the animation
	 * index; boxes type 0 the body, 1 its top (shots start there), 2 its centre. Ground actors stand
	 * on their origin, others are centred on it. Finite animations play once (five times if they
	 * move) and then go on to the next; moves are {anim, dx, dy} per 100 ms step.
	 */
	static void actor(Pack p, int meshId, int bankId, int n, java.util.function.IntFunction<int[]> size, boolean ground,
			float hue, int[] finite, int[][] moves, int... empty) throws IOException {
		Bank b = new Bank(); Mesh m = new Mesh();
		for (int a = 0; a < n; a++) {
			// Index of the frame this animation is about to add, used by its steps.
			int f = m.parts.size();
			if (has(empty, a)) m.frame(p());
			else {
				int[] s = size.apply(a);
				// Centred horizontally; ground actors end at the origin, others are centred, and a
				// third size value shifts them: {30, 200, -90} on the ground gives y = -200 - 90 =
				// -290.
				int w = s[0], h = s[1], x = -w / 2, y = (ground ? -h : -h / 2) + (s.length > 2 ? s[2] : 0);
				// Brightness steps through four levels by animation index, so neighbouring
				// animations differ.
				int colour = Color.HSBtoRGB(hue, 0.7f, 0.5f + 0.45f * (a % 4) / 3f) & 0xffffff;
				// Only sprites at least 16 high get their index as a label.
				rect(b, m, x, y, w, h, colour, h >= 16 ? String.valueOf(a) : null,
						box(x, y, w, h, 0), box(-2, y, 4, 4, 1), box(-2, y + h / 2 - 2, 4, 4, 2));
			}
			int[] mv = null;
			for (int[] r : moves) if (r[0] == a) mv = new int[]{r[1], r[2]};
			// Loop value: 5 for a finite moving animation, 1 for a finite still one, N otherwise.
			int[] anim = {has(finite, a) ? (mv != null ? 5 : 1) : N};
			// Moving animations get four 100 ms steps of the same frame; finite still ones one 400
			// ms step; the rest one 100 ms step.
			for (int k = 0; k < (mv != null ? 4 : 1); k++) anim = concat(anim, new int[]{f, has(finite, a) && mv == null ? 400 : 100});
			m.anims.add(anim);
			if (mv != null) m.moves.put(a, mv);
		}
		pair(p, meshId, bankId, m, b);
	}
	static boolean has(int[] a, int v) { for (int x : a) if (x == v) return true; return false; }
	static java.util.function.IntFunction<int[]> size(int w, int h) { return a -> new int[]{w, h}; }
	/**
	 * Groups values in threes, {anim, dx, dy}; a trailing partial group is dropped.
	 */
	static int[][] mv(int... amd) { int[][] r = new int[amd.length / 3][]; for (int i = 0; i < r.length; i++) r[i] = java.util.Arrays.copyOfRange(amd, i * 3, i * 3 + 3); return r; }

	/** Spawn places on every board frame, {x, w, type}, 40 high with their bottoms on the ground (Board origin). */
	static final int[][] BOARD_BOXES = {
			{-150, 60, 4}, {-30, 60, 4}, {90, 60, 4},  // EnemyManager creatures
			{-100, 40, 8},                             // PieceManager pieces
			{30, 60, 5}, {-60, 60, 6}, {100, 50, 7},   // ItemPanel, TitleSprite, PlayerSprite
			{-140, 60, 9}, {-20, 60, 10}, {60, 60, 11}, {-120, 40, 12}, {40, 40, 12}}; // heroes A-D (D reads two)
	/**
	 * Set by barBank() in pack6 and read by pack7; null until then.
	 */
	static Mesh barMesh; // 7177, drawn with bank 6169 of pack 6

	/** Bars of BarPanel: frames level * 9 + {0 health back (box 0), 1 fill, 2 tag, 3-5 energy, 6-8 stamina (right edge)}. */
	static Bank barBank() {
		Bank b = new Bank(); Mesh m = new Mesh();
		// 4 levels × 3 bars × 3 frames: frame l × 9 + k × 3 + {back, fill, tag}.
		for (int l = 0; l < 4; l++) {
			int[][] at = {{4, 4}, {4, 18}, {-104, 4}};
			String[] tag = {"H", "E", "S"};
			for (int k = 0; k < 3; k++) {
				int x = at[k][0], y = at[k][1];
				rect(b, m, x, y, 100, 10, 0x263238, null, box(x, y, 100, 10, 0));
				rect(b, m, 0, 0, 100, 10, hsv(0.1f + k * 0.3f + l * 0.05f), null);
				// The third bar's tag sits to its left, the others' to their right.
				rect(b, m, k == 2 ? x - 16 : x + 102, y - 1, 14, 12, 0x000000, tag[k] + l);
			}
		}
		m.anim(N, 0, 1000);
		barMesh = m;
		return b;
	}

	static void pack7() throws IOException {
		// The highest fixed entry is 7203 & 1023 = 35, so images start at 36.
		Pack p = new Pack(7, 36);
		Bank b; Mesh m;
		// 7168-7176 boards (stage groups 0/1: 7168-7170 with bank 7187, 2: 7171-7173 with 7190, 3: 7174-7176 with 7192), 11 frames each
		int[] all = new int[0];
		// Every board frame shares these boxes: each spawn place 40 high with its bottom on the
		// board origin.
		for (int[] r : BOARD_BOXES) all = concat(all, box(r[0], -40, r[1], 40, r[2]));
		int[] banks = {7187, 7190, 7192};
		for (int g = 0; g < 3; g++) {
			b = new Bank();
			for (int k = 0; k < 3; k++) {
				m = new Mesh();
				int strip = b.add(320, 10, hsv(0.25f + g * 0.3f + k * 0.07f), null, 0, 0);
				for (int f = 0; f < 11; f++)
					m.frame(p(strip, -160, -10, b.add(36, 14, 0x212121, (char) ('A' + g * 3 + k) + "" + f, 0, 0), -18, -26), all);
				m.anim(N, 0, 1000);
				p.put(7168 + g * 3 + k, m.build());
			}
			// The group bank is built only after its three meshes have added all their sprites.
			p.put(banks[g], b.build(p));
		}
		// Depends on pack6 having run barBank() first.
		p.put(7177, barMesh.build());

		// 7178/7194 GameScreen base strip along the world top (frames) and ParticleField (animations)
		b = new Bank(); m = new Mesh();
		int[] lane = box(-48, 0, 96, 48, 0);
		for (int k = 0; k < 6; k++) lane = concat(lane, box(-44 + k * 15, 8, 12, 12, 2));
		// Only the listed frames get their own shapes; every other index gets a small grey square.
		for (int f = 0; f < 28; f++) {
			switch (f) {
				case 0, 2 -> rect(b, m, -48, 0, 96, 48, f == 0 ? 0x546e7a : 0x00838f, "Lane", lane);
				case 14, 16, 17 -> rect(b, m, -48, 0, 96, 48, f == 14 ? 0xef6c00 : 0xb71c1c, f == 14 ? "Base" : "Time", lane);
				case 6, 8 -> rect(b, m, -160, 0, 320, 40, f == 6 ? 0x37474f : 0x6d4c41, null);
				case 9, 10, 11, 12 -> rect(b, m, -6, 0, 12, 12, hsv(0.15f + (f - 9) * 0.12f), null);
				case 27 -> rect(b, m, -160, 0, 320, 48, 0x37474f, null);   // size only: spacing 320, button height 48
				default -> rect(b, m, -8, 0, 16, 16, 0x9e9e9e, null);
			}
		}
		int leader = rect(b, m, -15, -15, 30, 30, 0xffca28, "L");
		int dot = rect(b, m, -5, -5, 10, 10, 0x80deea, null);
		int[] bubble = {rect(b, m, -4, -4, 8, 8, 0x4dd0e1, null), rect(b, m, -5, -5, 10, 10, 0x26c6da, null), rect(b, m, -6, -6, 12, 12, 0x00acc1, null)};
		for (int a = 0; a < 22; a++) setAnim(m, a, N, dot, 100);
		setAnim(m, 3, N, leader, 100); setAnim(m, 4, 1, leader, 400); setAnim(m, 5, N, leader, 100);
		// Animation 18 loops four steps of the leader moving 4 down per step: offsets 0, 4, 8, 12.
		m.anims.set(18, new int[]{N, leader, 100, leader, 100, leader, 100, leader, 100}); m.moves.put(18, new int[]{0, 4});
		for (int k = 0; k < 3; k++) {
			m.anims.set(19 + k, new int[]{N, bubble[k], 100, bubble[k], 100, bubble[k], 100, bubble[k], 100});
			// Bubble animations rise 2, 3 and 4 pixels per step.
			m.moves.put(19 + k, new int[]{0, -2 - k});
		}
		pair(p, 7178, 7194, m, b);

		// 7179/7195 timer bar at (160, 0), right of the health bar's tag: 0 back (box 0), 1 fill, 2 tag
		b = new Bank(); m = new Mesh();
		rect(b, m, -34, 4, 100, 10, 0x263238, null, box(-34, 4, 100, 10, 0));
		rect(b, m, 0, 0, 100, 10, 0xab47bc, null);
		rect(b, m, 68, 3, 14, 12, 0x000000, "T");
		pair(p, 7179, 7195, m, b);

		// 7180-7183/7196-7199 ground per stage group: 0 a 64x48 strip standing on the world bottom, 1 a cloud
		for (int g = 0; g < 4; g++) {
			b = new Bank(); m = new Mesh();
			rect(b, m, 0, -48, 64, 48, hsv(0.3f - g * 0.1f), null);
			rect(b, m, 0, 0, 40, 14, 0xeceff1, null);
			pair(p, 7180 + g, 7196 + g, m, b);
		}
		// 7184 background tile size (64x280); 7200-7203 tilesets: two tiles of it stacked (sky, horizon)
		b = new Bank();
		b.add(64, 280, 0x000000, null, 0, 0);
		// Bank 7184 gives only the tile size; the tilesets are raw PNGs.
		p.put(7184, b.build(p));
		for (int g = 0; g < 4; g++) {
			// Two 280-high bands stacked into one 64x560 image, with a 2-pixel darker strip down
			// the left edge.
			BufferedImage im = new BufferedImage(64, 560, BufferedImage.TYPE_INT_RGB);
			Graphics2D gr = im.createGraphics();
			gr.setColor(new Color(Color.HSBtoRGB(0.6f - g * 0.15f, 0.6f, 0.35f))); gr.fillRect(0, 0, 64, 280);
			gr.setColor(new Color(Color.HSBtoRGB(0.6f - g * 0.15f, 0.4f, 0.6f))); gr.fillRect(0, 280, 64, 280);
			gr.setColor(new Color(Color.HSBtoRGB(0.6f - g * 0.15f, 0.5f, 0.25f))); gr.fillRect(0, 0, 2, 560);
			gr.dispose();
			p.put(7200 + g, png(im));
		}
		writePack(p);
	}

	/** The UFO: 8192/8199 beam under it (anims 0 normal, 1 full/dead; box 0 beam area, 1 slot); 8195-8198/8202-8205 hull per upgrade sum. */
	static void pack8() throws IOException {
		// The highest fixed entry is 8205 & 1023 = 13, so images start at 14.
		Pack p = new Pack(8, 14);
		Bank b = new Bank(); Mesh m = new Mesh();
		int[] beam = concat(box(-24, 12, 48, 170, 0), box(-8, -8, 16, 16, 1));
		m.anim(N, rect(b, m, -4, 12, 8, 150, 0xfff176, null, beam), 1000);
		m.anim(N, rect(b, m, -4, 12, 8, 150, 0xe57373, null, beam), 1000);
		pair(p, 8192, 8199, m, b);
		for (int l = 0; l < 4; l++)   // hull: 0/6 wait, 1/7 fly, 2-5/8-11 up, down, right, left, 12 dies, 14 full, 16 emptied
			actor(p, 8195 + l, 8202 + l, 18, size(40 + l * 4, 24), false, 0.55f + l * 0.1f, new int[]{0, 6, 12, 14, 16}, mv());
		writePack(p);
	}

	static void pack9() throws IOException {
		// The highest fixed entry is 9243 & 1023 = 27, so images start at 28.
		Pack p = new Pack(9, 28);
		// Safe to call again: returns the cached bank and leaves buttonMesh set.
		buttons();
		p.put(9217, buttonMesh.build());
		// 9216/9231 boss: A (0-14) body, B (15-28) attack column above it; A starts at 2, B at 24
		actor(p, 9216, 9231, 29, a -> a <= 14 ? new int[]{120, 90} : a <= 22 ? new int[]{30, 200, -90} : new int[]{20, 20, -90}, true,
				0.8f, new int[]{0, 1, 11, 13, 17, 21, 23, 27}, mv());
		// 9218/9232 shots of the spawner units: 0-5 flying (left up/level/down, right ...), 6 hit, 7 parked
		actor(p, 9218, 9232, 8, size(10, 10), false, 0.0f, new int[]{6}, mv(0, -4, -2, 1, -4, 0, 2, -4, 2, 3, 4, -2, 4, 4, 0, 5, 4, 2), 7);
		// 9219, 9220, 9222 / 9233, 9234, 9236 creatures (normal, fast, slow)
		int[][] walk = mv(1, -2, 0, 3, 2, 0, 4, -3, 0, 5, 3, 0, 9, -4, 0, 10, 4, 0, 6, 0, -4, 11, 0, 4, 12, 0, 4, 15, 0, 4, 16, 0, 4);
		int[] cfin = {0, 2, 6, 7, 13, 17};
		actor(p, 9219, 9233, 19, size(24, 24), true, 0.33f, cfin, walk, 8, 14, 18);
		actor(p, 9220, 9234, 19, size(28, 20), true, 0.12f, cfin, walk, 8, 14, 18);
		actor(p, 9222, 9236, 19, size(32, 28), true, 0.9f, cfin, walk, 8, 14, 18);
		// 9221/9235 pieces: 0-21 (types by cellPatterns), 18 empty cell
		actor(p, 9221, 9235, 22, size(20, 20), true, 0.5f, new int[0], mv());
		// 9223/9237 bubbles over actors: 0/6/12 start, next one ends it, +2 parked
		actor(p, 9223, 9237, 18, size(12, 12), false, 0.15f, new int[]{0, 1, 6, 7, 12, 13}, mv(), 2, 5, 8, 11, 14, 17);
		// 9224/9238, 9229/9242, 9230/9243 spawner units (PlayerSprite, ItemPanel, TitleSprite)
		int[][] swalk = mv(1, -2, 0, 3, 2, 0, 4, -3, 0, 5, 3, 0, 6, 0, -4);
		int[] sfin = {0, 2, 6, 7, 9, 11};
		actor(p, 9224, 9238, 13, size(26, 30), true, 0.05f, sfin, swalk, 8);
		actor(p, 9229, 9242, 13, size(30, 26), true, 0.45f, sfin, swalk, 8);
		actor(p, 9230, 9243, 13, size(34, 34), true, 0.7f, sfin, swalk, 8);
		// 9226/9239 piece carriers (BoardListener): phase * 5 + {0 wait, 1 idle, 2 lift, 3 caught, 4 start}
		actor(p, 9226, 9239, 15, size(18, 18), true, 0.6f, new int[]{0, 2, 3, 5, 7, 8, 10, 12, 13}, mv(2, 0, -4, 7, 0, -4, 12, 0, -4));
		// 9227/9240 boss-level units (UnitPool, MissileManager), 18 free
		actor(p, 9227, 9240, 19, size(22, 22), false, 0.25f, new int[]{1, 2, 5, 8, 11, 12, 15, 16, 17}, mv(), 18);
		// 9228/9241 boss-level spawner slots: bases 1 and 10; base-1 returns, +3 hit, +5..+6 destroyed, +7 rest
		actor(p, 9228, 9241, 18, size(40, 30), true, 0.02f, new int[]{0, 6, 7, 9, 15, 16}, mv());
		writePack(p);
	}

	/**
	 * Heroes 11264-11267/11270-11273, bullets 11268/11274 (size * 3 + {0 fly, 1 hit}, 11 parked), partner 11269/11275.
	 * Heroes are 44 high: their lock-on range, four heights, reaches the ship that hovers a beam (150) above the ground.
	 */
	static void pack11() throws IOException {
		// The highest fixed entry is 11275 & 1023 = 11, so images start at 12.
		Pack p = new Pack(11, 12);
		int[] ab = {0, 2, 4, 6, 7, 8, 9, 11, 12, 14, 15, 18, 20, 23, 24}, cd = {0, 2, 4, 5, 7, 8, 10, 11, 14, 16};
		int[][] walk = mv(1, -2, 0, 3, 2, 0);
		for (int k = 0; k < 4; k++)
			actor(p, 11264 + k, 11270 + k, 26, size(24 + k * 3, 44), true, 0.08f + k * 0.22f, k < 2 ? ab : cd, walk);
		actor(p, 11268, 11274, 12, size(8, 8), false, 0.95f, new int[]{1, 4, 7, 10}, mv(), 2, 5, 8, 11);
		actor(p, 11269, 11275, 4, size(30, 30), false, 0.4f, new int[]{0, 1, 2}, mv(), 3);
		writePack(p);
	}

	/** Sounds: 12289 music (looped), 12288, 12290, 12291 effects. */
	static void pack12() throws IOException {
		// Entries 0 to 3 hold the sounds; no images follow.
		Pack p = new Pack(12, 4);
		p.put(12288, wav(880, 80, 1320, 80));
		p.put(12289, wav(523, 250, 659, 250, 784, 250, 659, 250, 587, 250, 698, 250, 880, 250, 0, 250));
		p.put(12290, wav(440, 120, 220, 120));
		p.put(12291, wav(1000, 60));
		// Type 1 on all four entries sends them to their own files in index order: 12288 to
		// rp12part1.wav through 12291 to rp12part4.wav.
		for (int i = 0; i < 4; i++) p.types.put(i, 1);
		writePack(p);
	}
}
