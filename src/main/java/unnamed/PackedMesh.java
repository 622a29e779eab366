/*
 * Decodes a compact binary description of sprite groups and cells from a resource and answers
 * size, bounds and drawing queries on it. load fills packed int and char arrays using escaped
 * 8/16-bit number reads, and the other methods unpack the same bit fields. A group lists parts,
 * each a FrameData index with an offset and two flag bits, along with entries holding rectangles;
 * a cell lists placed groups. Group and cell bounds are measured once and cached as TileRegion
 * objects, and setParts must supply the FrameData before groups are drawn or measured.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class PackedMesh
{

	int sourceId;
	FrameData[] parts;
	int[] spanInfo;
	int[] tileIndex;
	byte[] indexBytes;
	int[] partRefs;
	char[] firstEntry;
	int[] entryInfo;
	int[] partIndices;
	int[] entryData;
	char[] entryFlags;
	char[] extras;
	private TileRegion[] frames;
	private TileRegion[] cellFrames;
	private static DataInputStream dataStream;
	private static int[] scratchBounds = new int[4];

	PackedMesh()
	{
	}

	static PackedMesh load(int sourceId)
	{
		PackedMesh mesh;
		int i;
		int size;
		int spanData;
		int offset;
		int cellCount;
		int count;
		int value;
		int remaining;
		int entryDescriptor;
		mesh = new PackedMesh();
		try
		{
			dataStream = ResourceLoader.openStream(sourceId);
			mesh.sourceId = sourceId;
			dataStream.read();
			cellCount = dataStream.readChar();
			mesh.spanInfo = new int[cellCount];
			mesh.tileIndex = new int[cellCount];
			// Each cell's spanInfo gets its part count in the low bits and its start in partRefs
			// in the top 16; size is the total part count.
			size = readOffsets(mesh.spanInfo);
			for (i = 0; i < cellCount; i++)
			{
				spanData = mesh.spanInfo[i];
				// Six bits from a signed read go into bits 10-15, above the 10 bits that
				// getPartCount reads.
				spanData |= (readSignedSmall() & 0x3f) << 10;
				mesh.spanInfo[i] = spanData;
			}

			mesh.indexBytes = new byte[size];
			mesh.partRefs = new int[size];
			for (i = 0; i < size; i++)
			{
				// The low byte goes to indexBytes and the rest starts partRefs, before
				// readHighBits adds a group index and x and y offsets above bit 1.
				spanData = readSmall();
				mesh.indexBytes[i] = (byte)spanData;
				mesh.partRefs[i] = spanData >> 8;
			}

			readHighBits(mesh.partRefs);
			count = dataStream.readChar();
			mesh.firstEntry = new char[count];
			mesh.entryInfo = new int[count];
			// As for cells, each group's low byte is its part count and the top 16 bits are its
			// start in partIndices.
			offset = readOffsets(mesh.entryInfo);
			mesh.partIndices = new int[offset];
			spanData = 0;
			remaining = 0;
			for (i = 0; i < offset; i++)
			{
				// Part flags come four to a byte, highest pair first: the byte 0xD2 gives 3, 1, 0,
				// 2.
				if (remaining == 0)
				{
					spanData = readSmall();
					remaining = 8;
				}
				remaining -= 2;
				mesh.partIndices[i] = spanData >> remaining & 0x3;
			}

			readHighBits(mesh.partIndices);
			offset = 0;
			for (i = 0; i < count; i++)
			{
				// The descriptor is the group's entry count, kept in bits 8-15; firstEntry is the
				// running total, so counts 2 and 3 start at 0 and 2 and make 5 entries.
				entryDescriptor = readSmall();
				mesh.entryInfo[i] |= entryDescriptor << 8;
				mesh.firstEntry[i] = (char)offset;
				offset += entryDescriptor;
			}

			count = offset;
			mesh.entryData = new int[count];
			mesh.entryFlags = new char[count];
			// Three passes build each entry word: signed x in bits 21-31, signed y in bits 10-20,
			// then width in bits 0-9, which is the layout fillQuads unpacks.
			for (i = 0; i < count; i++)
			{
				value = readSignedSmall();
				mesh.entryData[i] = value << 21;
			}

			for (i = 0; i < count; i++)
			{
				value = readSignedSmall();
				mesh.entryData[i] |= (value << 21) >>> 11;
			}

			for (i = 0; i < count; i++)
			{
				mesh.entryData[i] |= readSmall();
			}

			// Height sits from bit 6 up and the part index below it, which fillQuads masks to five
			// bits.
			for (i = 0; i < count; i++)
			{
				mesh.entryFlags[i] = (char)(readSmall() << 6);
			}

			for (i = 0; i < count; i++)
			{
				mesh.entryFlags[i] |= readSmall();
			}

			value = dataStream.readChar();
			mesh.extras = new char[value];
			for (i = 0; i < value; i++)
			{
				mesh.extras[i] = (char)readSmall();
			}
		}
		catch (Exception e)
		{
		}
		// The read helpers all use this static stream. Any exception stops decoding, and the mesh
		// comes back with only the arrays that were filled before it.
		dataStream = null;
		return mesh;
	}

	// Read escaped (8/16 bit) variable-length encoded number
	private static int readSmall() throws IOException
	{
		int b0 = dataStream.read();
		// 0xff escapes to a following big-endian 16-bit value: 0x12 reads as 18, while 0xff 0x01
		// 0x00 reads as 256.
		return b0 == 0xff ? dataStream.readChar() : b0;
	}

	// Read escaped (8/16 bit) variable-length encoded signed number
	private static int readSignedSmall() throws IOException
	{
		short b0 = dataStream.readByte();
		return b0 == -128 ? dataStream.readShort() : b0;
	}

	// Read lengths, storing each with its running offset in the upper 16 bits
	private static int readOffsets(int[] values) throws IOException
	{
		// Lengths 3 then 2 store 3 and (3 << 16) | 2 and return 5.
		int offset = 0;
		for (int i = 0; i < values.length; i++)
		{
			int v = readSmall();
			values[i] = (offset << 16) | v;
			offset += v;
		}

		return offset;
	}

	// Pack three 10-bit fields into bits 22-31, 12-21 and 2-11 of each entry
	private static void readHighBits(int[] buffer) throws IOException
	{
		int count = buffer.length;
		for (int j = 0; j < count; j++)
			buffer[j] |= readSmall() << 22;
		for (int j = 0; j < count; j++)
			buffer[j] |= (readSignedSmall() << 22) >>> 10;
		for (int j = 0; j < count; j++)
			buffer[j] |= (readSignedSmall() << 22) >>> 20;
	}

	public static int transformX(int x, int y, int w, int h, int flags)
	{
		// Bit 4 swaps the axes, bit 2 mirrors x and bit 1 mirrors y, mirroring a span of size w to
		// the far side of zero: transformX(3, 5, 10, 4, 2) is -13, and with flags 6 transformX
		// gives 5 and transformY gives -13.
		return (flags & 4) == 0 ? (flags & 2) == 0 ? x : -(x + w) : (flags & 1) == 0 ? y : -(y + h);
	}

	public static int transformY(int x, int y, int w, int h, int flags)
	{
		return (flags & 4) == 0 ? (flags & 1) == 0 ? y : -(y + h) : (flags & 2) == 0 ? x : -(x + w);
	}

	public int fillQuads(int groupIndex, int flags, int[] dst, int filterPart)
	{
		int count = 0;
		int entryIndex = firstEntry[groupIndex];
		int entryEnd = entryIndex + (entryInfo[groupIndex] >> 8 & 0xff);
		int dstWritePos = 0;
		// Each quad fills five slots (x, y, width, height and part), and the loop stops when fewer
		// than five remain, so a dst of length 12 takes two quads.
		for (; entryIndex < entryEnd && dstWritePos + 4 < dst.length; entryIndex++)
		{
			int word = entryData[entryIndex];
			int x = word >> 21;
			int y = (word << 11) >> 21;
			int width = word & 1023;
			char packed = entryFlags[entryIndex];
			int height = packed >> 6;
			int part = packed & 31;
			if (filterPart >= 0 && part != filterPart)
			{
				continue;
			}
			count++;
			if ((flags & 4) != 0)
			{
				dst[dstWritePos++] = (short)transformX(x, y, width, height, flags);
				dst[dstWritePos++] = (short)transformY(x, y, width, height, flags);
				dst[dstWritePos++] = (short)height;
				dst[dstWritePos++] = (short)width;
			}
			else
			{
				if ((flags & 2) != 0)
				{
					x = -(x + width);
				}
				if ((flags & 1) != 0)
				{
					y = -(y + height);
				}
				dst[dstWritePos++] = (short)x;
				dst[dstWritePos++] = (short)y;
				dst[dstWritePos++] = (short)width;
				dst[dstWritePos++] = (short)height;
			}

			dst[dstWritePos++] = (short)part;
		}
		return count;
	}

	public void setParts(FrameData[] parts)
	{
		this.parts = parts;
	}

	public void drawParts(CanvasPainter g, int groupIndex, int x, int y, int flip)
	{
		int info = entryInfo[groupIndex];
		int partIndex = info >>> 16;
		for (int partEnd = partIndex + (info & 0xff); partIndex < partEnd; partIndex++)
		{
			int partRef = partIndices[partIndex];
			int spanOffsetX = (partRef << 10) >> 22;
			int spanOffsetY = (partRef << 20) >> 22;
			FrameData fd = parts[partRef >>> 22];
			// The part offset is added to the shared FrameData only for this draw and removed
			// afterwards, and the part's flag bits are combined with the caller's by XOR.
			fd.srcX += spanOffsetX;
			fd.srcY += spanOffsetY;
			fd.drawFrame(g, x, y, partRef & 3 ^ flip);
			fd.srcX -= spanOffsetX;
			fd.srcY -= spanOffsetY;
		}
	}

	TileRegion getCellFrame(int cellIndex)
	{
		// Cell regions are built on first request and kept, with -cellIndex as the id in the place
		// where getFrame passes the group id.
		if (cellFrames == null)
		{
			cellFrames = new TileRegion[getCellCount()];
		}
		TileRegion region = cellFrames[cellIndex];
		if (region == null)
		{
			// measureCell writes its output only after its loop, so the nested getFrame calls
			// that also fill scratchBounds don't overwrite the result.
			measureCell(cellIndex, 0, scratchBounds);
			region = new TileRegion(this, -cellIndex, scratchBounds);
			cellFrames[cellIndex] = region;
		}
		return region;
	}

	public TileRegion getFrame(int id)
	{
		if (frames == null)
		{
			frames = new TileRegion[getGroupCount()];
		}
		TileRegion region = frames[id];
		if (region == null)
		{
			measureGroup(id, 0, scratchBounds);
			region = new TileRegion(this, id, scratchBounds);
			frames[id] = region;
		}
		return region;
	}

	public int getEntryCount(int groupIndex)
	{
		return entryInfo[groupIndex] >> 8 & 0xff;
	}

	public int getPartCount(int cellIndex)
	{
		return spanInfo[cellIndex] & 0x3ff;
	}

	public int getCellCount()
	{
		return spanInfo.length;
	}

	public int getGroupCount()
	{
		return entryInfo.length;
	}

	public void measureCell(int cellIndex, int flags, int[] bounds)
	{
		int partCount = getPartCount(cellIndex);
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int spanArrayStart = spanInfo[cellIndex] >>> 16;
		for (int i = 0; i < partCount; i++)
		{
			int spanPart = partRefs[spanArrayStart + i];
			int spanOffsetX = (spanPart << 10) >> 22;
			int spanOffsetY = (spanPart << 20) >> 22;
			TileRegion tile = getFrame(spanPart >>> 22);
			int tileOffsetX = tile.getOffsetX(flags);
			int tileOffsetY = tile.getOffsetY(flags);
			// With flags, the cell's own offset is turned with zero size, so only swap and sign
			// change, before the tile's flagged offset is added.
			if (flags == 0)
			{
				spanOffsetX += tileOffsetX;
				spanOffsetY += tileOffsetY;
			}
			else
			{
				int rotatedX = transformX(spanOffsetX, spanOffsetY, 0, 0, flags);
				int rotatedY = transformY(spanOffsetX, spanOffsetY, 0, 0, flags);
				spanOffsetX = tileOffsetX + rotatedX;
				spanOffsetY = tileOffsetY + rotatedY;
			}
			minX = Math.min(minX, spanOffsetX);
			maxX = Math.max(maxX, spanOffsetX + tile.getWidth(flags));
			minY = Math.min(minY, spanOffsetY);
			maxY = Math.max(maxY, spanOffsetY + tile.getHeight(flags));
		}
		// A cell with no parts leaves bounds at MAX_VALUE, MAX_VALUE, 0, 0.
		bounds[0] = minX;
		bounds[1] = minY;
		bounds[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
		bounds[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
	}

	public void measureGroup(int groupIndex, int flags, int[] output)
	{
		int info = entryInfo[groupIndex];
		int partIndex = info >>> 16;
		int partEnd = partIndex + (info & 0xff);
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		while (partIndex < partEnd)
		{
			int partRef = partIndices[partIndex++];
			int partFlags = (partRef & 3) ^ flags;
			FrameData frame = parts[partRef >>> 22];
			int baseX = frame.srcX + ((partRef << 10) >> 22);
			int baseY = frame.srcY + ((partRef << 20) >> 22);
			// A frame at srcX 2 with srcW 8, no offset and flags 2 gives partX -10 and width 8,
			// covering -10 to -2.
			int partX = transformX(baseX, baseY, frame.srcW, frame.srcH, partFlags);
			int partY = transformY(baseX, baseY, frame.srcW, frame.srcH, partFlags);
			int partWidth = (partFlags & 4) == 0 ? frame.srcW : frame.srcH;
			int partHeight = (partFlags & 4) == 0 ? frame.srcH : frame.srcW;
			minX = Math.min(minX, partX);
			maxX = Math.max(maxX, partX + partWidth);
			minY = Math.min(minY, partY);
			maxY = Math.max(maxY, partY + partHeight);
		}
		output[0] = minX;
		output[1] = minY;
		output[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
		output[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
	}
}
