/*
 * Resource pack reader that, for packs whose bit is set in a mask, reads a chunked container
 * instead of a plain pack file. openPack checks the header, reads the chunk table and feeds the
 * file chunk to load for sizes and flags. If an offset chunk exists it keeps that table and reads
 * each entry from its own file; otherwise it joins the numbered part files into one in-memory data
 * array. In the chunked case openPack returns null, so ensurePack does not load a second time.
 * Other packs fall through to ResourcePack.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ChunkedResourcePack extends ResourcePack {

	private MediaFormatTable chunkIndex;
	private ChunkReader[] chunks;
	
	private void readHeader(DataInputStream inputStream) throws IOException {
		// The stream must start with ChunkReader.headerMarker as an int and then a char version
		// equal to 4. Anything else fails with an IOException that names both the expected and the
		// found value.
		int magic = inputStream.readInt();
		if (magic != ChunkReader.headerMarker) {
			throw new IOException("Invalid chunked RP file marker, expecting '" + ChunkedResourcePack.idToString(ChunkReader.headerMarker)
				+ "' instead of '" + ChunkedResourcePack.idToString(magic) + "'");
		}
		char version = inputStream.readChar();
		if (version != 4) {
			throw new IOException("Invalid RP version, expecting '4' instead of '" + version + "'");
		}
	}

	private void readChunkTable(DataInputStream inputStream) throws IOException {
		// The count is an unsigned 16-bit value, so it ranges from 0 to 65535. Each
		// ChunkReader.read consumes its own entry from the same stream, in order.
		char count = inputStream.readChar();
		this.chunks = new ChunkReader[count];
		for (int i = 0; i < this.chunks.length; i++) {
			this.chunks[i] = ChunkReader.read(inputStream);
		}
	}

	private void readDataChunk(int pack) throws IOException {
		ChunkReader dataChunk = getChunk(ChunkReader.dataChunkId);
		DataInputStream dataChunkStream = new DataInputStream(new ByteArrayInputStream(dataChunk.toBytes()));
		this.inMemory = true;
		// The data chunk holds the total size, the number of part files and each part's size. The
		// array is allocated only now, after load, because load calls reset, which would discard
		// it.
		this.data = new byte[dataChunkStream.readInt()];
		int[] sizes = new int[dataChunkStream.readInt()];
		for (int i = 0; i < sizes.length; i++) {
			sizes[i] = dataChunkStream.readInt();
		}
		int offset = 0;
		// Part files 1, 2 and so on are read back to back into the array. With sizes 100 and 50,
		// for example, the second part lands at offset 100.
		for (int i = 0; i < sizes.length; i++) {
			DataInputStream fileStream = openStream(resourcePath(pack, i + 1));
			try {
				fileStream.readFully(this.data, offset, sizes[i]);
			}
			finally {
				fileStream.close();
			}
			offset += sizes[i];
		}
	}

	private boolean hasChunk(int id) {
		return findChunk(id) != null;
	}

	private ChunkReader findChunk(int id) {
		ChunkReader match = null;
		for (int i = 0; i < this.chunks.length; i++) {
			ChunkReader current = this.chunks[i];
			if (current.matchesId(id)) {
				match = current;
				break;
			}
		}
		return match;
	}

	private void closeQuietly(DataInputStream dataInputStream) {
		try {
			dataInputStream.close();
		}
		catch (Exception e) {
			// Ignore
		}
	}

	private void readIndex() throws IOException {
		this.inMemory = false;
		this.chunkIndex = (MediaFormatTable)getChunk(ChunkReader.offsetChunkId);
	}

	/**
	 * Packs the four bytes of id into a string, least significant byte first.
	 */
	private static String idToString(int id) {
		byte[] bytes = new byte[4];

		for(int i = 0; i < 4; i++) {
			bytes[i] = (byte)(id >> i * 8 & 255);
		}

		return new String(bytes);
	}
	
	@Override
	public GameImage loadImage(int id, byte[] palette) {
		ensurePack(id);
		int skip = 0;
		GameImage image = null;
		// Only unpaletted images from an indexed pack take this route. An entry with offset 0 is
		// its own image file and is decoded from its path; all others go through super.loadImage,
		// which reads the bytes through the overridden readInto.
		if(palette == null && this.chunkIndex != null) {
			// After masking, the id's pack bits are 0, so later ensurePack calls made with it do
			// nothing.
			id &= 1023;

			skip = this.chunkIndex.getOffsetAt(id);
			if(skip == 0) {
				try {
					image = GameImage.createImage(buildPath(currentPackId, this.chunkIndex.getFlagsAt(id), this.chunkIndex.getExtensionAt(id)));
				} catch (IOException e) {
					throw new RuntimeException(e.toString());
				}
			}
		}

		if(image == null) {
			image = super.loadImage(id, palette);
		}

		return image;
	}

	@Override
	protected void readInto(int index, byte[] buffer) {
		if(this.chunkIndex != null) {
			// index is already masked, so ensurePack inside getPath does nothing and the path
			// comes from the offset table. The stream is closed on both the failure path and the
			// success path.
			DataInputStream inputStream = openStream(getPath(index));

			try {
				int skip = this.chunkIndex.getOffsetAt(index);
				if(skip != 0) {
					inputStream.skipBytes(skip);
				}
				inputStream.readFully(buffer, 0, buffer.length);
			} catch (Exception e) {
				closeQuietly(inputStream);
				throw new RuntimeException(e.toString());
			}

			closeQuietly(inputStream);
		} else {
			super.readInto(index, buffer);
		}

	}

	@Override
	public String getPath(int id) {
		ensurePack(id);
		String path;
		if(this.chunkIndex != null) {
			// The table's flag value takes the part-number slot in the path, giving
			// rp<pack>part<flags>.<extension>, or no part segment when it is -1.
			int flags = this.chunkIndex.getFlagsAt(id);
			String extension = this.chunkIndex.getExtensionAt(id);
			path = buildPath(currentPackId, flags, extension);
		} else {
			path = super.getPath(id);
		}

		return path;
	}
		
	@Override
	public DataInputStream openPack(int pack) {
		// Cleared first, so a plain pack or a failed load never keeps the previous pack's chunk
		// state.
		this.chunks = null;
		this.chunkIndex = null;

		// a pack is chunked when its bit is set in the mask 0xdef
		boolean isChunkPack =  (pack <= 32 ? ((1<<(pack-1)) & 0xdef) != 0:false);
		// Packs above 32 are never chunked. Pack n tests bit n-1 of the mask, so pack 1 tests 0x1
		// and pack 2 tests 0x2.
		DataInputStream inputStream;
		if(isChunkPack) {
			String path = resourcePath(pack, 0);
			this.readingHeader = true;
			inputStream = openStream(path);
			this.readingHeader = false;

			try {
				this.readHeader(inputStream);
				this.readChunkTable(inputStream);
				ChunkReader fileChunk = this.getChunk(ChunkReader.fileChunkId);
				// With loadingPack false, load reads only sizes and flags from the file chunk,
				// with no trailing data block.
				this.loadingPack = false;
				this.load(new DataInputStream(new ByteArrayInputStream(fileChunk.toBytes())));
				if(this.hasChunk(ChunkReader.offsetChunkId)) {
					this.readIndex();
				} else {
					this.readDataChunk(pack);
				}

				this.closeQuietly(inputStream);
				this.chunks = null;
				// Returning null tells ensurePack that the pack is already loaded.
				inputStream = null;
			} catch (Exception e) {
				this.closeQuietly(inputStream);
				e.printStackTrace();
				throw new RuntimeException(e.toString());
			}
		} else {
			inputStream = super.openPack(pack);
		}

		return inputStream;
	}

	public ChunkReader getChunk(int id) throws IOException {
		ChunkReader chunk = this.findChunk(id);
		if(chunk == null) {
			throw new IOException("Missing RP chunk \'" + ChunkReader.idToString(id) + "\'");
		} else {
			return chunk;
		}
	}
}
