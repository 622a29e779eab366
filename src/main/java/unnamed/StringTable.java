/*
 * Holds strings read from a stream as one byte array of encoded text plus an offset table, and
 * decodes them on demand. The constructor reads a count and then one length-prefixed entry per
 * string, recording each start offset and a final end offset. It keeps the offsets in a char array
 * when totalSize fits in 16 bits and in an int array otherwise. getString and fetch turn an index
 * into text through getOffset, getLength and decodeInto, or read the strings array directly when
 * that array is non-null.
 */
package unnamed;

import java.io.DataInputStream;

public class StringTable
{

    private static StringBuffer sharedBuffer;

    private String[] strings;
    private int count;
    private char[] offsets16;
    private byte[] data;
    private int[] offsets32;

    public StringTable(DataInputStream stream, int totalSize)
    {
        try
        {
            // One slot more than the string count holds the end offset of the last string; count
            // is lowered back at the decrement below. For example, a count of 2 with lengths 5 and
            // 3 gives offsets 0, 5 and 8.
            count = stream.readChar() + 1;

            if (totalSize <= 0xFFFF)
            {
                offsets16 = new char[count];
            }
            else
            {
                offsets32 = new int[count];
            }

            // Two bytes per offset slot are taken off totalSize to size the text. If the entries
            // need more room, readFully throws and the catch leaves the table partly filled.
            int dataSize = totalSize - (count << 1);
            data = new byte[dataSize];
            int textOffset = 0;
            count--;

            for (int index = 0; index < count; index++)
            {
                if (offsets16 != null)
                {
                    offsets16[index] = (char)textOffset;
                }
                else
                {
                    offsets32[index] = textOffset;
                }

                // A zero length reads nothing, so that entry's start equals the next entry's start
                // and it decodes as an empty string.
                short textLength = stream.readShort();
                if (textLength > 0)
                {
                    stream.readFully(data, textOffset, textLength);
                }

                textOffset += textLength;
            }

            if (offsets16 != null)
            {
                offsets16[count] = (char)textOffset;
            }
            else
            {
                offsets32[count] = textOffset;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public static void decodeInto(byte[] source, int offset, int length, StringBuffer target, int index)
    {
        int i = 0;
        int val;

        // plain ASCII prefix
        while (i < length)
        {
            val = source[offset + i] & 0xFF;
            if (val > 127)
            {
                break;
            }
            i++;
            // Inserting at index and then advancing it places the text at pos inside target,
            // keeping the characters in order.
            target.insert(index, (char)val);
            index++;
        }

        // remainder decoded as modified UTF-8
        while (i < length)
        {
            val = source[offset + i] & 0xFF;
            i++;
            char c = 0;

            // The high nibble selects the form: 0 to 7 is one byte, 12 and 13 take one
            // continuation byte, and 14 takes two. Other values leave c at 0 after using a single
            // byte. For example, bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
            switch (val >> 4)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    c = (char)val;
                    break;
                case 12: // C
                case 13: // D
                {
                    byte b1 = source[offset + i];
                    i++;
                    c = (char)(((val & 0x1f) << 6) | (b1 & 0x3f));
                    break;
                }
                case 14:
                {
                    byte b1 = source[offset + i];
                    i++;
                    byte b2 = source[offset + i];
                    i++;
                    c = (char)(((val & 0x0f) << 12) | ((b1 & 0x3f) << 6) | ((b2 & 0x3f) << 0));
                    break;
                }
            }

            target.insert(index, c);
            index++;
        }
    }

    private int getOffset(int idx)
    {
        return offsets16 != null ? offsets16[idx] : offsets32[idx];
    }

    private int getLength(int idx)
    {
        int len;
        if (offsets16 != null)
        {
            // The length in bytes is the gap between this string's start and the next string's
            // start.
            len = offsets16[idx + 1] - offsets16[idx];
            if (offsets16[0] != 0)
                len -= 2;
        }
        else
        {
            len = offsets32[idx + 1] - offsets32[idx];
            if (offsets32[0] != 0)
                len -= 2;
        }
        return len;
    }

    public StringBuffer fetch(int index, StringBuffer sb)
    {
        // Clearing sb first makes fetch return only this string, whereas fetchAt inserts into
        // existing text.
        sb.setLength(0);
        return fetchAt(index, sb, 0);
    }

    public StringBuffer fetchAt(int index, StringBuffer sb, int pos)
    {
        StringBuffer res;

        if (strings != null)
        {
            res = sb.insert(pos, strings[index]);
        }
        else
        {
            int off = getOffset(index);
            int len = getLength(index);
            try
            {
                decodeInto(data, off, len, sb, pos);
            }
            catch (Exception ignored)
            {
            }
            res = sb;
        }

        return res;
    }

    public String getString(int index)
    {
        String result;

        if (strings != null)
        {
            result = strings[index];
        }
        else
        {
            int len = getLength(index);
            StringBuffer buffer;

            // Strings of up to 128 bytes reuse one static buffer shared by all tables. toString
            // gives a separate String, so later reuse of the buffer does not change earlier
            // results.
            if (len <= 128)
            {
                if (StringTable.sharedBuffer == null)
                {
                    StringTable.sharedBuffer = new StringBuffer();
                }
                buffer = StringTable.sharedBuffer;
            }
            else
            {
                buffer = new StringBuffer(len);
            }

            result = fetch(index, buffer).toString();
        }

        return result;
    }
}
