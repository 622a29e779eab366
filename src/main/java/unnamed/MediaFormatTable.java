package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a chunk's payload into a flat table of rows and answers lookups by row index. Each row
 * holds a type, flags, an offset and a length. The constructor parses the whole payload up front,
 * the getters only index the resulting array, and getExtensionAt maps a row's type to a file
 * extension through a static table that is built on first use.
 */
public class MediaFormatTable extends ChunkReader {
  
  // fields
  private static HashTable extensionMap;
  
  private final int tableVersion;
  private final int rowCount;
  private final int[] rows;
  
  // constructors
  public MediaFormatTable(final DataInputStream input) throws IOException {
	super(offsetChunkId, input);
	DataInputStream payloadInput = new DataInputStream(new ByteArrayInputStream(toBytes()));
	tableVersion = payloadInput.readInt();
	rowCount = payloadInput.readInt();
	// Stores four ints per row, in the order type, flags, offset, length at p+0 to p+3.
	rows = new int[rowCount << 2];
	for (int p = 0, row = 0; row < rowCount; row++) {
	  // The type is a signed byte, so negative types such as -3 can occur. The following byte is
	  // skipped, and flags are read as an unsigned 16-bit char.
	  int type = payloadInput.readByte();
	  payloadInput.readByte();
	  int flags = payloadInput.readChar();
	  int offset = payloadInput.readInt();
	  int length = payloadInput.readInt();

	  rows[p + 0] = type;
	  rows[p + 1] = flags;
	  rows[p + 2] = offset;
	  rows[p + 3] = length;

	  p += 4;
	}
  }
  
  // methods
  private int rowOffset(int row) {
	// Keeps only the low 10 bits of row, so row 1025 reads row 1's data at p=4. A row at or past
	// rowCount throws ArrayIndexOutOfBoundsException.
	return (row & 0x3FF) << 2;
  }
  
  private static HashTable buildExtensionMap() {
	if (extensionMap == null) {
	  extensionMap = new HashTable(128);
	  extensionMap.put(0, "mid");
	  extensionMap.put(1, "wav");
	  extensionMap.put(2, "mp3");
	  extensionMap.put(3, "amr");
	  extensionMap.put(4, "aac");
	  extensionMap.put(5, "au");
	  extensionMap.put(6, "qcp");
	  extensionMap.put(7, "ott");
	  extensionMap.put(8, "jts");
	  extensionMap.put(9, "imy");
	  extensionMap.put(10, "mmf");
	  extensionMap.put(11, "cmx");
	  extensionMap.put(12, "adp");
	  extensionMap.put(14, "3gp");
	  extensionMap.put(15, "3g2");
	  extensionMap.put(16, "263");
	  extensionMap.put(17, "264");
	  extensionMap.put(18, "mpg");
	  extensionMap.put(19, "mp4");
	  extensionMap.put(20, "rv");
	  extensionMap.put(21, "wmv");
	  extensionMap.put(22, "mov");
	  extensionMap.put(23, "wbxml");
	  extensionMap.put(24, "gif");
	  extensionMap.put(25, "caf");
	  extensionMap.put(26, "ogg");
	  extensionMap.put(27, "wma");
	  extensionMap.put(28, "m4a");
	  extensionMap.put(-1, "rp");
	  extensionMap.put(-3, "png");
	  extensionMap.put(-4, "jpg");
	  extensionMap.put(-6, "utf");
	  extensionMap.put(-7, "txt");
	  extensionMap.put(-12, "rp");
	}
	return extensionMap;
  }
  
  // accessors
  public int getOffsetAt(int row) {
	int p = rowOffset(row);
	return rows[p + 2];
  }
  
  public int getFlagsAt(int row) {
	int p = rowOffset(row);
	return rows[p + 1];
  }
  
  public int getTypeAt(int row) {
	int p = rowOffset(row);
	return rows[p + 0];
  }
  
  public String getExtensionAt(int row) {
    int type = getTypeAt(row);
	String ext = (String)buildExtensionMap().get(type);
	// A type with no entry, such as 13, falls back to rp.
	return (ext == null) ? "rp" : ext;
  }
}
