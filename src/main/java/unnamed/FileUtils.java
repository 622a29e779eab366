/*
 * Static helpers for streams, file names and saving files. copyStream moves bytes in 8192-byte
 * chunks until end of stream, and saveStream uses it to write a stream into a file. replaceUnsafe,
 * maskUnsafe and isSafe filter strings with the per-character rule in isSafeChar.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static int copyStream(OutputStream output, InputStream input) throws IOException {
        byte[] temp = new byte[8192]; int total = 0;
        // Returns the number of bytes copied; output is neither flushed nor closed here.
        while(true) { int avail = input.read(temp); if(avail == -1) break; output.write(temp, 0, avail); total += avail; }
        return total;
    }

    public static String replaceUnsafe(String value, char replacement) {
        if(isSafe(value)) return value;
        final StringBuilder builder = new StringBuilder();
        final char[] chars = value.toCharArray();
        for(int i=0; i<chars.length; i++) {
            char c = chars[i];
            if(!isSafeChar(c)) c = replacement;
            // A '*' is dropped rather than appended, so maskUnsafe removes rejected characters:
            // 'a/b' becomes 'ab'.
            if(c != '*') builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Accepts Unicode letters and digits plus space, '+', '-', '.', '_', '~' and the apostrophe,
     * and rejects everything else.
     */
    private static boolean isSafeChar(char c) {
        boolean isLetter = Character.isLetterOrDigit(c);
        switch(c) {
            case ' ':
                return true;
            case '+':
                return true;
            case '-':
                return true;
            case '.':
                return true;
            case '_':
                return true;
            case '~':
                return true;
            case '\'':
                return true;
            default:
                return isLetter;
        }
    }

    public static String getExtension(String name){
        if(name!=null){
            int dotPos = name.lastIndexOf('.');
            // A dot at index 0 or at the end gives an empty result, so '.profile' and 'a.' return
            // '' while 'a.tar.gz' returns 'gz'.
            if(dotPos > 0 && dotPos < name.length() - 1) return name.substring(dotPos + 1);
        }
        return "";
    }

    public static String maskUnsafe(String s) { return replaceUnsafe(s, '*'); }

    public static void saveStream(InputStream inputStream, File file) throws IOException {
        final InputStream input = (!(inputStream instanceof ByteArrayInputStream))
                ? new BufferedInputStream(inputStream) : inputStream;
        // The try block closes only the output file; the input stream is left open for the caller.
        try (FileOutputStream output = new FileOutputStream(file)) {
            copyStream(output, input);
        }
    }

    public static boolean isSafe(String s) {
        final int len = s.length();
        for(int i=0; i<len; i++) {
            final char c = s.charAt(i);
            if(!isSafeChar(c)) return false;
        }
        return true;
    }
}
