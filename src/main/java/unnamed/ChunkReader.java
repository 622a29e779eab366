/*
 * Reads one chunk from a stream: read takes a four-character id and picks the chunk type, then the
 * constructor reads a size, a version and exactly that many bytes into a buffer that toBytes
 * returns. Any id other than the three handled ones fails with an IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChunkReader {

	public static final int headerMarker = fourCC('%', 'R', 'P', '%');

	public static final int offsetChunkId = fourCC('V', 'F', 'S', 'O');

	public static final int dataChunkId = fourCC('F', 'S', 'L', 'M');

	public static final int fileChunkId = fourCC('R', 'P', 'H', 'e');

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private final DataOutputStream output = new DataOutputStream(buffer);

	protected int version = 1;

	private final int expectedId;

	public ChunkReader(int expectedId, DataInputStream input) throws IOException {
		this.expectedId = expectedId;
		// A negative size fails at the array allocation, and a stream shorter than size fails in
		// readFully.
		int size = input.readInt();
		version = input.readInt();
		byte[] temp = new byte[size];
		input.readFully(temp);
		output.write(temp);
	}

	public static int fourCC(char a, char b, char c, char d) {
		// Packs big-endian: 'A', 'B', 'C', 'D' gives 0x41424344.
		return (a << 24) | (b << 16) | (c << 8) | d;
	}

	public static ChunkReader read(DataInputStream input) throws IOException {
		int id = input.readInt();
		ChunkReader reader;
		if (offsetChunkId == id) {
			reader = new MediaFormatTable(input);
		} else if (fileChunkId == id) {
			reader = new ChunkReader(fileChunkId, input);
		} else if (dataChunkId == id) {
			reader = new ChunkReader(dataChunkId, input);
		} else {
			throw new IOException("Unknown RP chunk id '" + idToString(id) + "'");
		}
		return reader;
	}

	public static String idToString(int id) {
		byte[] temp = new byte[4];
		for (int i = 0; i < 4; ++i) {
			// Takes the low byte first.
			temp[i] = (byte) ((id >> (i * 8)) & 0xFF);
		}
		return new String(temp);
	}

	public boolean matchesId(int test) {
		return expectedId == test;
	}

	public byte[] toBytes() {
		return buffer.toByteArray();
	}

}
