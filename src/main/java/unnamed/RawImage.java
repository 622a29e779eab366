/*
 * Decodes a PNG held in a byte array into ARGB pixels. The constructor walks the chunks twice with
 * the shared read cursor in GameCanvas. The first pass reads the header, palette, transparency and
 * total IDAT size. The second inflates the image data, joining several IDAT chunks into one buffer
 * first. toImageData later unfilters the rows, turns palette or gray indexes or RGB(A) bytes into
 * ARGB ints and builds the image. The constructor and isPng both repoint the shared cursor and
 * restore the caller's buffer and position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class RawImage {
    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filterMethod;
    private byte interlace;
    private byte channels;
    /**
     * Set only for one-channel images as 8 / bitDepth, for example 4 at depth 2.
     */
    private int pixelsPerByte;
    /**
     * Inflated scanlines, each preceded by its filter byte; toArgbPixels unfilters them and then
     * releases the array.
     */
    public byte[] pixelData;
    public byte[] paletteBytes;
    public int width;
    public int height;
    /**
     * ARGB entries for one-channel images, with alpha from tRNS and colour from PLTE or the gray
     * levels.
     */
    private int[] palette;
    private boolean hasAlpha;

    /**
     * offset points at the signature and offset + length bounds the chunk walk. Any failure is
     * rethrown as a RuntimeException carrying the cause's toString text.
     */
    public RawImage(byte[] png, int offset, int length) {
        // The shared buffer and position are saved here and put back in finally, so a caller in
        // the middle of reading keeps its place.
        byte[] bytes = currentBytes();
        int pos = currentOffset();
        setBytes(png);
        setOffset(offset);

        try {
            // Skips the 8-byte signature; loc is the start of the first chunk.
            readLong();
            int loc = currentOffset();
            byte[] idatData = null;
            int idatCount = 0;
            int idatOffset = 0;
            int idatLength = 0;

            // Pass 1 must finish first: pass 2 needs idatCount and idatLength, and inflating needs
            // the pixelData array that readHeader allocates.
            for(int pass = 1; pass <= 2; ++pass) {
                int end = offset + length;
                setOffset(loc);
                boolean done = false;

                while(!done && currentOffset() < end) {
                    int chunkLength = readInt();
                    int chunkType = readInt();
                    if (pass == 1) {
                        if (chunkType == 1229472850) {
                            // IHDR
                            this.readHeader(chunkLength);
                        } else if (chunkType == 1347179589) {
                            // PLTE
                            this.paletteBytes = new byte[chunkLength];
                            // PLTE bytes are copied without moving the cursor, because the advance
                            // after each chunk skips its data.
                            System.arraycopy(png, currentOffset(), this.paletteBytes, 0, chunkLength);
                        } else if (chunkType == 1229209940) {
                            // IDAT
                            ++idatCount;
                            idatLength += chunkLength;
                        } else if (chunkType == 1951551059) {
                            // tRNS
                            this.readTransparency(chunkLength);
                        } else if (chunkType == 1229278788) {
                            // IEND
                            done = true;
                        }
                    } else if (pass == 2) {
                        if (chunkType == 1229209940) {
                            if (idatCount == 1) {
                                this.inflateIdat(chunkLength);
                            } else {
                                // several IDAT chunks are joined before inflating
                                if (idatData == null) {
                                    idatData = new byte[idatLength];
                                }

                                System.arraycopy(currentBytes(), currentOffset(), idatData, idatOffset, chunkLength);
                                idatOffset += chunkLength;
                            }
                        } else if (chunkType == 1229278788) {
                            done = true;
                        }
                    }

                    // Skips the chunk data and then its 4-byte CRC, leaving the cursor on the next
                    // chunk's length.
                    advance(chunkLength);
                    readInt();
                }
            }

            // With several IDAT chunks, the joined buffer becomes the cursor's source and is
            // inflated from offset 0.
            if (idatData != null) {
                setBytes(idatData);
                setOffset(0);
                this.inflateIdat(idatLength);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            setBytes(bytes);
            setOffset(pos);
        }

    }

    private static void setBytes(byte[] bytes) {
        GameCanvas.inputBuffer = bytes;
    }

    private static void unfilterUp(byte[] row, byte[] prev, int rowBytes) {
        for(int i = 0; i < rowBytes; ++i) {
            // Adds the byte directly above; the first row's prev is all zeros.
            row[i] = (byte)((row[i] & 255) + (prev[i] & 255));
        }

    }

    private static void unfilterAverage(byte[] row, byte[] prev, int rowBytes, int bpp) {
        int i;
        for(i = 0; i < bpp; ++i) {
            row[i] = (byte)((row[i] & 255) + ((prev[i] & 255) >> 1));
        }

        for(i = bpp; i < rowBytes; ++i) {
            // Adds the floor of the mean of left and up, since + binds before >>; for example left
            // 100 and up 51 add 75. The first bpp bytes have no left neighbour and use half of up.
            row[i] = (byte)((row[i] & 255) + ((row[i - bpp] & 255) + (prev[i] & 255) >> 1));
        }

    }

    public static boolean isPng(byte[] data, int offset, int length) {
        byte[] bytes = currentBytes();
        int pos = currentOffset();
        setBytes(data);
        setOffset(offset);
        // PNG file signature
        boolean check = length > 8 && readLong() == -8552249625308161526L;
        setBytes(bytes);
        setOffset(pos);
        return check;
    }

    private void readTransparency(int length) {
        for(int i = 0; i < length; ++i) {
            int alpha = peekByte(i) & 255;
            // Each tRNS byte replaces the alpha of the palette entry at the same index and keeps
            // its RGB; any value below 255 marks the image as having alpha.
            this.palette[i] = alpha << 24 | this.palette[i] & 16777215;
            if (alpha != 255) {
                this.hasAlpha = true;
            }
        }

    }

    private void readHeader(int length) {
        this.width = readInt();
        this.height = readInt();
        this.bitDepth = readByte();
        this.colorType = readByte();
        this.compression = readByte();
        this.filterMethod = readByte();
        this.interlace = readByte();
        // Colour type 4 gives 2 channels, 2 gives 3 and 6 gives 4; palette and gray types give 1.
        this.channels = (byte)(this.colorType == 4 ? 2 : (this.colorType == 2 ? 3 : (this.colorType == 6 ? 4 : 1)));
        if (this.channels == 1) {
            // Entries start as fully opaque black, for example 16 entries for depth 4; a gray image
            // has no PLTE, so its entries are the gray levels from black to white.
            this.palette = new int[1 << this.bitDepth];

            for(int i = 0; i < this.palette.length; ++i) {
                // For gray type 0 with 16 entries, entry 15 gets level 15 * 255 / 15 = 255, white,
                // and entry 0 stays black. Palette entries stay black until toArgbPixels ORs in
                // the PLTE colours.
                this.palette[i] |= -16777216 | (this.colorType == 0 ? i * 255 / (this.palette.length - 1) * 65793 : 0);
            }

            this.pixelsPerByte = 8 / this.bitDepth;
        } else {
            this.hasAlpha = this.channels == 4 || this.channels == 2;
            // For multi-channel images bitDepth becomes bits per pixel, for example 8 * 4 = 32 for
            // RGBA, which sends toArgbPixels to decodeScanlines.
            this.bitDepth = (byte)(this.bitDepth * this.channels);
        }

        // Steps back over the 13 header bytes just read, because the constructor skips each
        // chunk's full length afterwards.
        advance(-13);
        int rowBytes;
        if (this.channels >= 1) {
            rowBytes = this.width * this.channels;
        } else {
            rowBytes = (this.width + this.pixelsPerByte - 1) / this.pixelsPerByte;
        }

        int bytesPerRow = rowBytes + 1;
        // Each row gets one extra byte for its filter type.
        this.pixelData = new byte[bytesPerRow * this.height];
    }

    private static void unfilterSub(byte[] row, int rowBytes, int bpp) {
        for(int i = bpp; i < rowBytes; ++i) {
            // Adds the byte bpp places to the left; the first bpp bytes have no left neighbour and
            // stay as they are.
            row[i] = (byte)((row[i] & 255) + (row[i - bpp] & 255));
        }

    }

    private static void unfilterPaeth(byte[] row, byte[] prev, int rowBytes, int bpp) {
        int i;
        for(i = 0; i < bpp; ++i) {
            row[i] = (byte)((row[i] & 255) + (prev[i] & 255));
        }

        for(i = bpp; i < rowBytes; ++i) {
            row[i] = (byte)((row[i] & 255) + paethPredictor(row[i - bpp] & 255, prev[i] & 255, prev[i - bpp] & 255));
        }

    }

    /**
     * Undoes one row's filter (1 Sub, 2 Up, 3 Average, 4 Paeth); 0 and unknown types leave it.
     */
    private static void unfilterRow(byte filter, byte[] row, byte[] prev, int rowBytes, int bpp) {
        switch(filter) {
            case 1:
                unfilterSub(row, rowBytes, bpp);
                break;
            case 2:
                unfilterUp(row, prev, rowBytes);
                break;
            case 3:
                unfilterAverage(row, prev, rowBytes, bpp);
                break;
            case 4:
                unfilterPaeth(row, prev, rowBytes, bpp);
                break;
        }
    }

    private void decodeScanlines(int[] rgb, int pos, int out) {
        int rowBytes = this.width * this.channels;
        byte[] cur;
        int p;
        // prev starts as zeros because the first row has nothing above it. cur and prev swap after
        // each row, so the last unfiltered row is kept without copying.
        byte[] prev = new byte[rowBytes];
        cur = new byte[rowBytes];

        for(int y = 0; y < this.height; ++y) {
            // Each row starts with its filter byte, and types above 4 stop the decode.
            byte filter = this.pixelData[pos++];
            switch(filter) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    System.arraycopy(this.pixelData, pos, cur, 0, rowBytes);
                    // bpp is the channel count, one byte per channel.
                    unfilterRow(filter, cur, prev, rowBytes, this.channels);

                    p = 0;
                    int x;
                    int a;
                    int r;
                    int g;
                    int b;
                    // Two channels are gray then alpha, spread into equal red, green and blue;
                    // three channels carry no alpha, so the top byte stays 0; four are RGBA.
                    if (this.channels == 2) {
                        for(x = 0; x < this.width; ++out) {
                            a = cur[p + 1] & 255;
                            r = cur[p] & 255;
                            rgb[out] = a << 24 | r << 16 | r << 8 | r;
                            p += 2;
                            ++x;
                        }
                    } else if (this.channels == 3) {
                        for(x = 0; x < this.width; ++out) {
                            r = cur[p] & 255;
                            g = cur[p + 1] & 255;
                            b = cur[p + 2] & 255;
                            rgb[out] = r << 16 | g << 8 | b;
                            p += 3;
                            ++x;
                        }
                    } else {
                        for(x = 0; x < this.width; ++out) {
                            a = cur[p + 3] & 255;
                            r = cur[p] & 255;
                            g = cur[p + 1] & 255;
                            b = cur[p + 2] & 255;
                            rgb[out] = a << 24 | r << 16 | g << 8 | b;
                            p += 4;
                            ++x;
                        }
                    }

                    pos += rowBytes;
                    byte[] temp = prev;
                    prev = cur;
                    cur = temp;
                    break;
                default:
                    throw new RuntimeException("invalid filter:" + filter);
            }
        }

    }

    private static int paethPredictor(int a, int b, int c) {
        int p = a + b - c;
        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);
        // Picks whichever of left a, up b and up-left c lies nearest a + b - c, with ties going to
        // a, then b. For example a 10, b 20, c 5 give p 25 and distances 15, 5, 20, so 20 is
        // chosen.
        return pa <= pb && pa <= pc ? a : (pb <= pc ? b : c);
    }

    private int[] toArgbPixels() {
        int[] rgb = new int[this.width * this.height];
        if (this.bitDepth <= 8) {
            // Each group of three PLTE bytes is ORed into the entry's low 24 bits, keeping the
            // alpha set by readHeader or tRNS.
            int n = this.paletteBytes == null ? 0 : this.paletteBytes.length / 3;
            int ip = 0;

            for(int i = 0; i < n; ++i) {
                this.palette[i] |= (this.paletteBytes[ip] & 255) << 16 | (this.paletteBytes[ip + 1] & 255) << 8 | this.paletteBytes[ip + 2] & 255;
                ip += 3;
            }

            this.paletteBytes = null;
            ResourceLoader.ensureLoaded();
            int p = 0;
            int y;
            int firstShift;
            int x;
            // Rows are unfiltered in place first, a byte counting as one pixel.
            int rowBytes = (this.width + this.pixelsPerByte - 1) / this.pixelsPerByte;
            byte[] prev = new byte[rowBytes];
            for(y = 0; y < this.height; ++y) {
                int at = y * (rowBytes + 1);
                byte[] row = java.util.Arrays.copyOfRange(this.pixelData, at + 1, at + 1 + rowBytes);
                // Packed data is filtered in whole bytes, so bpp is 1. Each unfiltered row is
                // written back into pixelData and becomes prev for the next row.
                unfilterRow(this.pixelData[at], row, prev, rowBytes, 1);
                System.arraycopy(row, 0, this.pixelData, at + 1, rowBytes);
                prev = row;
            }

            if (this.bitDepth == 8) {
                for(y = 0; y < this.height; ++y) {
                    // skip the row's filter byte
                    ++p;

                    for(x = 0; x < this.width; ++p) {
                        // p also counts the filter bytes, so after y + 1 of them, p - y - 1 is the
                        // pixel index and row y starts at y * width.
                        rgb[p - y - 1] = this.palette[this.pixelData[p] & 255];
                        ++x;
                    }
                }
            } else {
                // Pixels are read from the high bits down; depth 2 uses shifts 6, 4, 2, 0 with
                // mask 3. The break stops at the row's last pixel, so padding bits in a row's
                // final byte are ignored.
                firstShift = 8 - this.bitDepth;
                int mask = (1 << this.bitDepth) - 1;
                int out = 0;

                for(y = 0; y < this.height; ++y) {
                    ++p;

                    for(x = 0; x < this.width; ++p) {
                        byte val = this.pixelData[p];

                        for(int bit = firstShift; bit >= 0; bit -= this.bitDepth) {
                            rgb[out++] = this.palette[val >> bit & mask];
                            ++x;
                            if (x >= this.width) {
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            this.decodeScanlines(rgb, 0, 0);
        }

        // pixelData is released here, so toImageData works once per instance.
        this.pixelData = null;
        return rgb;
    }

    private static void advance(int off) {
        GameCanvas.inputPos += off;
    }

    private static byte peekByte(int i) {
        return GameCanvas.inputBuffer[GameCanvas.inputPos + i];
    }

    private static byte[] currentBytes() {
        return GameCanvas.inputBuffer;
    }

    private static int currentOffset() {
        return GameCanvas.inputPos;
    }

    private static byte readByte() {
        return GameCanvas.readByte();
    }

    private static int readInt() {
        return GameCanvas.readInt();
    }

    private static long readLong() {
        return GameCanvas.readLong();
    }

    private static void setOffset(int pos) {
        GameCanvas.inputPos = pos;
    }

    public GameImage toImageData() {
        return GameCanvas.createRgbImage(this.toArgbPixels(), this.width, this.height, this.hasAlpha);
    }

    /**
     * Reads length compressed bytes at the cursor without moving it, and inflates until pixelData
     * is full or the stream ends; a short stream leaves the rest as zeros. readHeader must have
     * allocated pixelData, and the Inflater is ended afterwards to free its native memory.
     */
    public void inflateIdat(int length) {
        ResourceLoader.ensureLoaded();
        InputStream byteStream = new ByteArrayInputStream(currentBytes(), currentOffset(), length);
        Inflater inflater = new Inflater();
        InputStream inflaterStream = new InflaterInputStream(byteStream, inflater);
        int remaining = this.pixelData.length;
        int offset = 0;

        try {
            int n;
            do {
                n = inflaterStream.read(this.pixelData, offset, remaining);
                if (n == -1) {
                    break;
                }

                offset += n;
                remaining -= n;
            } while(remaining > 0);

            inflaterStream.close();
            inflater.end();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
