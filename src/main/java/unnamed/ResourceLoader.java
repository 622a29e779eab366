/*
 * Static entry points for reading packed game resources; most calls delegate to one
 * ChunkedResourcePack. parseSprites decodes a sprite header and a per-field value table into
 * FrameData objects. swapPalette locates the PNG palette chunk in image bytes and exchanges it
 * with a caller's palette. The static fields tag, flags, codes, values and paletteOffset are
 * shared working state that every call overwrites, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceLoader {

    /**
     * flags, codes and values are allocated on the first parse and reused by every later parse.
     */
    static boolean[] flags;
    static byte[] codes;
    static short[] values;
    private static char tag;
    private static int paletteOffset;
    private static final ResourcePack pack = new ChunkedResourcePack();

    private ResourceLoader() {
    }

    // Exchanges the bytes at the palette chunk of the image data with the given palette.
    public static void swapPalette(byte[] data, int start, byte[] palette) {
        if(palette == null) {
            return;
        }
        // paletteOffset from findPalette counts from start, hence paletteOffset + start. Bytes are
        // swapped rather than copied: palette receives the old bytes, so a second call with it
        // restores the data.
        // Any error returns silently and leaves a partial swap in place.
        DataInputStream dis = newStream(data, start, data.length - start);
        try {
            if(findPalette(dis) != -1) {
                int i = 0;
                for(int j = paletteOffset + start; i < palette.length; j++) {
                    byte old = data[j];
                    data[j] = palette[i];
                    palette[i] = old;
                    i++;
                }

                return;
            }
        } catch(Exception e) {
            return;
        }
    }

    public static FrameData[] loadSprites(int id, byte[] palette) {
        return parseSprites(id, palette, openStream(id), null);
    }

    private static FrameData[] parseSprites(int id, byte[] palette, DataInputStream dis, DataInputStream dataStream) {
        FrameData[] sprites;
        try {
            // tag keeps bits 10 to 15 of id and ORs in the first char of the stream.
            tag = (char)(id & 0x00fc00);
            tag |= dis.readChar();
            // After the tag char come one ignored byte, a short that counts the two flag chars
            // plus the table, the two flag chars, and then the table itself.
            dis.readByte();
            byte[] table = new byte[dis.readShort() - 4];
            char flagsA = dis.readChar();
            char flagsB = dis.readChar();
            dis.readFully(table);
            if(flags == null) {
                ensureLoaded();
                flags = new boolean[20];
                codes = new byte[10];
                values = new short[10];
            }
            // flags[16..19] take the top four bits of flagsB, highest bit first, and the low 12
            // bits of flagsB give the sprite count. flags[0..15] are set where the matching bit of
            // flagsA is clear.
            int mask = 0x8000;
            for(int i = 0; i < 4; i++) {
                flags[i + 16] = (flagsB & mask) != 0;
                mask >>= 1;
            }
            int count = flagsB & 0xfff;
            for(int i = 0; i < 16; i++) {
                flags[i] = (flagsA >> i & 1) == 0;
            }
            int pos = 0;
            // Builds ten field codes: 2 from word 0 and 4 each from words 1 and 2. A disabled word
            // gives 0 for each of its fields. An enabled word gives 2 or 1 from successive flags
            // starting at flags[5], which advance only for enabled words.
            int slot = 5;
            for(int word = 0; word < 3; word++) {
                for(int k = 0; k < (word == 0 ? 2 : 4); k++) {
                    if(flags[word]) {
                        codes[pos++] = (byte) (flags[slot++] ? 2 : 1);
                    } else {
                        codes[pos++] = 0;
                    }
                }
            }
            ensureLoaded();
            sprites = new FrameData[count];
            for(int i = 0; i < count; i++) {
                sprites[i] = new FrameData();
            }
            FrameData.loadFrames(sprites, tag, palette, dataStream);
            for(int i = 0; i < count; i++) {
                int addr = 0;
                for(int j = 0; j < values.length; j++) {
                    int val = 0;
                    // width is code - 1: -1 leaves the field at 0, 0 reads one byte, and 1 reads a
                    // big-endian two-byte value. One-byte fields 0, 1, 6 and 7 stay signed; the
                    // rest are read as 0 to 255.
                    int width = codes[j] - 1;
                    if(width >= 0) {
                        // Each field stores all sprites' values in one column of count << width
                        // bytes. With count 3, a one-byte field 0 and a two-byte field 1, sprite 1
                        // reads byte 1 and then bytes 5 and 6, while addr moves past each column
                        // to 3 and then to 9.
                        int index = addr + (i << width);
                        if(width == 0) {
                            val = table[index];
                            if(j > 1 && j != 6 && j != 7) {
                                val &= 0xff;
                            }
                        } else {
                            val = (table[index] & 0xff) << 8 | table[index + 1] & 0xff;
                        }
                        // The shift applies to (count - i), since subtraction binds tighter than
                        // the shift.
                        addr = index + (count - i << width);
                    }
                    values[j] = (short) val;
                }
                sprites[i].load(values);
            }
            return sprites;
        } catch(Exception e) {
            sprites = null;
        }
        return sprites;
    }

    // Walks the PNG chunks: returns the length of the PLTE chunk (paletteOffset then points at its data), or -1 on IEND.
    private static int findPalette(DataInputStream dis) throws IOException {
        // Skips the 8-byte signature. Each chunk header is 8 bytes, and each skip covers the data
        // plus its 4-byte CRC. paletteOffset is static, and swapPalette reads it right after this
        // returns.
        dis.skipBytes(8);
        paletteOffset = 8;
        int length = -1;
        int size;
        while(true) {
            size = dis.readInt();
            int type = dis.readInt();
            paletteOffset += 8;
            if(1347179589 == type) {
                length = size;
                break;
            }
            if(1229278788 == type) {
                break;
            }
            dis.skipBytes(size + 4);
            paletteOffset += size + 4;
        }

        return length;
    }

    public static GameImage loadImage(int id, byte[] palette) {
        return pack.loadImage(id, palette);
    }

    public static GameImage createImage(byte[] data, int offset, int length) {
        ensureLoaded();
        GameImage result = GameImage.createImage(data, offset, length);
        ensureLoaded();
        return result;
    }

    public static DataInputStream newStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static FrameData[] loadSpritesFromId(int id) {
        return loadSprites(id, null);
    }

    public static DataInputStream openStream(int id) {
        DataInputStream stream = pack.getStream(id);
        if(stream.markSupported()) stream.mark(0);
        return stream;
    }

    public static byte getFlag(int id) {
        return pack.getFlag(id);
    }

    static String getPath(int id) {
        return pack.getPath(id);
    }

    public static PackedMesh loadMesh(int id) {
        return PackedMesh.load(id);
    }

    public static StringTable loadStringTable(int id) {
        DataInputStream stream = openStream(id);
        // The pack's recorded size for id is passed as the table's length.
        int len = getSize(id);
        return new StringTable(stream, len);
    }

    public static void releaseAll() {
        pack.reset();
    }

    public static void ensureLoaded() {
    }

    public static byte[] getBytes(int id) {
        return pack.getBytes(id);
    }

    public static GameImage getImage(int id) {
        return loadImage(id, null);
    }

    public static int getSize(int id) {
        return pack.getSize(id);
    }

}
