/*
 * Read-only store of numbered entries grouped into packs, with one pack loaded at a time and
 * tracked in the static currentPackId. Each accessor first calls ensurePack, which reloads the
 * size table, the flags and, for plain packs, the whole data block when the id's pack bits differ.
 * Entries are then served either as slices of the in-memory data array, found by summing the
 * preceding sizes, or by reading a per-entry file through readInto.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/*	Read only resource pack.
 * 	An id keeps the pack number in its upper bits and the entry index in its low 10 bits.
 */
public class ResourcePack{
	/**The id of the pack currently loaded, -1 if none.
	 */
	protected static int currentPackId = -1;
	protected byte[] flags;
	protected boolean inMemory;
	protected boolean loadingPack;
	protected boolean readingHeader;	
	protected int[] sizes;
	protected byte[] data;
	/**
	 * Shared by buildPath and openStream and cleared on each use, so only the String produced from
	 * it stays valid.
	 */
	private static StringBuffer pathBuffer = new StringBuffer(8);
	protected String resourcePath(int packId, int partId) {
		return this.buildPath(packId, partId, null);
	}
	public GameImage loadImage(int id, byte[] palette) {
		this.ensurePack(id);
		id &= 1023;
		// When inMemory is true, bytes is the whole data array and offset locates the entry in it;
		// otherwise bytes is a fresh copy starting at 0. swapPalette runs with the same arguments
		// on that same array both before and after decoding.
		byte[] bytes = this.bytesFor(id);
		int offset = this.offsetOf(id);
		
		ResourceLoader.swapPalette(bytes, offset, palette);
		
		GameImage image = ResourceLoader.createImage(bytes, offset, this.sizes[id]);
		
		ResourceLoader.swapPalette(bytes,offset, palette);
		
		return image;
	}
	/**
	 * Produces /res/raw/rp, then the pack number, then part and the partId unless partId is -1,
	 * then a dot and the extension, which defaults to rp.
	 */
	protected String buildPath(int packId, int partId, String extension) {
		this.pathBuffer.setLength(0);
		this.pathBuffer.append("/res/raw");
		this.pathBuffer.append('/');
		this.pathBuffer.append("rp");
		GameCanvas.appendInt(this.pathBuffer, packId);
		if (partId != -1) {
			this.pathBuffer.append("part");
			GameCanvas.appendInt(this.pathBuffer, partId);
		}
		this.pathBuffer.append('.');
		if (extension == null)extension = "rp";
		this.pathBuffer.append(extension);
		return this.pathBuffer.toString();
	}	
	protected void readInto(int index, byte[] buffer) {
		DataInputStream inputStream = openStream(resourcePath(ResourcePack.currentPackId, index));
		try {
			inputStream.readFully(buffer, 0, buffer.length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			try { inputStream.close(); } catch (Exception e) {}
		}
	}
	public DataInputStream getStream(int id) {
		this.ensurePack(id);
		id &= 1023;
		return ResourceLoader.newStream(this.bytesFor(id), this.offsetOf(id), this.sizes[id]);
	}
	public byte getFlag(int id){
		this.ensurePack(id);
		return this.flags[id & 1023];
	}	
	public String getPath(int id) {
		return !this.inMemory ? this.resourcePath(id >> 10, id & 1023) : null;
	}//Returns null when the pack is held in memory
	public DataInputStream openPack(int pack) {
		// Plain packs keep all entry bytes in memory, and loadingPack makes load read the trailing
		// data block. The file is rp<pack>.rp, with no part number.
		this.inMemory = true;
		this.loadingPack = true;
		return this.openStream(this.resourcePath(pack, -1));
	}
	public int offsetOf(int id) {
		int offset = 0;
		this.ensurePack(id);
		id &= 1023;
		// The offset is the sum of the sizes before the entry, so sizes 10, 20 and 30 give entry 2
		// an offset of 30. When entries are on disk the offset is 0, because bytesFor then returns
		// the entry alone.
		if(this.inMemory) {
			while(--id >= 0) {
				offset += this.sizes[id];
			}
		}
		return offset;
	}
	public byte[] bytesFor(int id){
		this.ensurePack(id);
		return this.inMemory ? this.data : this.getBytes(id);
	}	
	/**Loads the pack named by the upper bits of the id if it is not the current one.
	*/		
	public void ensurePack(int id) {
		int packId = id >> 10;
		// Pack 0 means the id is already masked and never triggers a load. A negative pack resets
		// without loading.
		if(packId != 0 && packId != ResourcePack.currentPackId) {
			this.reset();
			if (packId > 0) {
				try {
					ResourceLoader.ensureLoaded();
					DataInputStream inputStream = this.openPack(packId);
					// A null stream means openPack loaded the pack itself or found no pack file.
					if (inputStream != null) {
						this.load(inputStream);
						inputStream.close();
					}
					ResourceLoader.ensureLoaded();
					ResourceLoader.ensureLoaded();
				} catch (Exception e) {
				}
				// Set after the load attempt; load itself leaves the value at 0.
				ResourcePack.currentPackId = packId;
			}
		}
	}	
	void onReset() {}
	
	public void reset() {
		this.sizes = null;
		this.flags = null;
		this.data = null;
		ResourcePack.currentPackId = -1;
		this.onReset();
		ResourceLoader.ensureLoaded();
		System.gc();
		System.runFinalization();
	
	}	
	public boolean load(DataInputStream input) {
		this.reset();
		ResourcePack.currentPackId = 0;

		boolean loaded;
		try {
			// the low bit of the first byte selects 2 or 4 bytes per size entry
			int width = (input.read() & 1) + 1 << 1;
			char count = input.readChar();
			byte[] bufferSizes = new byte[width * count];
			input.readFully(bufferSizes);
			this.sizes = new int[count];
			
			int n = 0;
			int sum = 0;
			for(int i = 0; i < count; ++i) {
				int j = width - 1;
				while(j >= 0) {
					this.sizes[i] |= (bufferSizes[n++]&0xFF) << (j << 3);
					j--;
				}
				sum+= this.sizes[i];
			}
			this.flags = new byte[count];
			input.readFully(this.flags);
			// Only openPack of a plain pack sets loadingPack. Chunked packs clear it and supply
			// the data separately.
			if(this.loadingPack) {
				
				this.data = new byte[input.readInt()];
				input.readFully(this.data);
			}

			loaded = true;
		} catch (Exception e) {
			// A truncated or malformed table leaves the pack empty, and load returns false.
			this.reset();
			loaded = false;
		}
		return loaded;
	}	
	public byte[] getBytes(int id) {
		this.ensurePack(id);
		int index = id & 1023;
		ResourceLoader.ensureLoaded();
		// Always a new array sized to the entry, so callers can change it without touching the
		// pack's data.
		byte[] buffer = new byte[this.sizes[index]];
		if(this.inMemory) {
			System.arraycopy(this.data, this.offsetOf(index), buffer, 0, buffer.length);
		} else {
			this.readInto(index, buffer);
		}
		return buffer;
	}
	public int getSize(int id) {
		this.ensurePack(id);
		return this.sizes[id & 1023];
	}
	public DataInputStream openStream(String path) {
		// The whole path is lowercased and prefixed with /res/raw when that prefix is missing, so
		// img/a.png becomes /res/raw/img/a.png. null is returned when no class resource matches.
		String lower = path.toLowerCase();
		if(!lower.startsWith("/res/raw")) {
			StringBuffer buffer = ResourcePack.pathBuffer;
			buffer.setLength(0);
			buffer.append("/res/raw");
			if(!lower.startsWith("/")) {
				buffer.append('/');
			}
			lower = buffer.append(lower).toString();
		}
		InputStream is = this.getClass().getResourceAsStream(lower);		
		return is != null ? new DataInputStream(is) : null;
	}
}
