/*
 * Static helpers for text and packed images: split cuts a string on a delimiter, wrapText breaks
 * text into lines that fit a pixel width, and two loaders rebuild PNG images from compact records.
 * loadImageAt opens the resource, seeks to one record and closes it again. loadImageStream keeps
 * one shared stream open, so successive calls read consecutive records from the same resource
 * until a reset or an error drops it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ResourceUtils {
    /**
     * Exists only so the static methods can reach getClass() for resource lookup.
     */
    private static ResourceUtils instance = new ResourceUtils();
    /**
     * Shared by every loadImageStream call; while it is open, the path argument is ignored.
     */
    private static DataInputStream cachedStream = null;

    /**
     * Splits on every occurrence of delim. With a one-character delimiter, split("a,,b", ",") gives
     * ["a", "", "b"], and a string without delim gives a one-element array.
     */
    public static String[] split(String s, String delim) {
        int start = 0;
        Vector parts = new Vector();
        int idx = s.indexOf(delim);

        // For example, split("a,b", ",") adds "a", moves start to 2, finds no further comma, and
        // the tail adds "b"; an empty s yields [""].
        while (idx < s.length() && idx != -1) {
            parts.addElement(s.substring(start, idx));
            start = idx + delim.length();
            idx = s.indexOf(delim, start);
        }

        parts.addElement(s.substring(start + 1 - delim.length()));
        String[] result = new String[parts.size()];

        for (int i = 0; i < parts.size(); ++i) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    public static Vector wrapText(String text, Font font, int width, String delim) {
        Vector lines = new Vector();

        int end = 0;
        boolean foundDelim = false;
        // Each pass measures longer and longer prefixes of the remaining text and cuts one line
        // from it; delim is matched one character at a time, and an empty delim turns that check
        // off.
        while (!text.equals("")) {
            // end counts the characters that fit: the loop stops when one more would exceed width,
            // at the end of the text, or just past a delim character.
            while (font.substringWidth(text, 0, end + 1) <= width) {
                if (!delim.equals("")) {
                    if (text.substring(end, end + 1).equals(delim)) {
                        ++end;
                        foundDelim = true;
                        break;
                    }
                    foundDelim = false;
                }

                ++end;
                if (end >= text.length()) {
                    break;
                }
            }

            // A line ended by delim drops the delim itself: for "ab|cd" with delim "|" and room to
            // spare, end reaches 3, the line is "ab" and the rest is "cd".
            if (foundDelim) {
                lines.addElement(text.substring(0, end - 1));
            } else {
                lines.addElement(text.substring(0, end));
            }

            if (end >= text.length()) {
                text = "";
            } else {
                text = text.substring(end);
            }

            end = 0;
        }

        return lines;
    }

    // Rebuilds a PNG from packed data: a big-endian length, the IHDR fields and the
    // remaining chunk data; signature, IHDR header and IEND trailer are filled in here.
    public static Image loadImageAt(String path, int offset) {
        int size = 0;
        byte[] pngData;

        try {
            DataInputStream is;
            (is = new DataInputStream(instance.getClass().getResourceAsStream(path))).skipBytes(offset);
            // Record layout: a 4-byte big-endian size, then 9 bytes copied to offsets 16-24 and
            // size - 9 bytes copied from offset 29. With 16 fixed leading bytes, 4 fixed bytes at
            // 25-28 and 12 fixed trailing bytes, the buffer is exactly size + 32 long.
            size = (is.read() & 255) << 24 | (is.read() & 255) << 16 | (is.read() & 255) << 8 | is.read() & 255;
            (pngData = new byte[size + 32])[0] = -119;
            pngData[1] = 80;
            pngData[2] = 78;
            pngData[3] = 71;
            pngData[4] = 13;
            pngData[5] = 10;
            pngData[6] = 26;
            pngData[7] = 10;
            pngData[8] = 0;
            pngData[9] = 0;
            pngData[10] = 0;
            pngData[11] = 13;
            pngData[12] = 73;
            pngData[13] = 72;
            pngData[14] = 68;
            pngData[15] = 82;
            pngData[25] = 3;
            pngData[26] = 0;
            pngData[27] = 0;
            pngData[28] = 0;
            pngData[pngData.length - 12] = 0;
            pngData[pngData.length - 11] = 0;
            pngData[pngData.length - 10] = 0;
            pngData[pngData.length - 9] = 0;
            pngData[pngData.length - 8] = 73;
            pngData[pngData.length - 7] = 69;
            pngData[pngData.length - 6] = 78;
            pngData[pngData.length - 5] = 68;
            pngData[pngData.length - 4] = -82;
            pngData[pngData.length - 3] = 66;
            pngData[pngData.length - 2] = 96;
            pngData[pngData.length - 1] = -126;
            is.readFully(pngData, 16, 9);
            // A truncated resource or a size below 9 throws inside the try, so the method prints
            // the trace and returns null.
            is.readFully(pngData, 29, size - 9);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // createImage runs after the try, so a buffer the platform cannot decode is not turned
        // into null here.
        return Image.createImage(pngData, 0, pngData.length);
    }

    // Same format as loadImageAt, read sequentially from a stream kept open between calls.
    public static Image loadImageStream(String path, boolean resetStream) {
        int size = 0;
        byte[] pngData;

        try {
            // The first call, or the first one after a reset or a failure, opens path from its
            // start.
            if (cachedStream == null) {
                cachedStream = new DataInputStream(instance.getClass().getResourceAsStream(path));
            }

            size = (cachedStream.read() & 255) << 24 | (cachedStream.read() & 255) << 16 | (cachedStream.read() & 255) << 8 | cachedStream.read() & 255;
            (pngData = new byte[size + 32])[0] = -119;
            pngData[1] = 80;
            pngData[2] = 78;
            pngData[3] = 71;
            pngData[4] = 13;
            pngData[5] = 10;
            pngData[6] = 26;
            pngData[7] = 10;
            pngData[8] = 0;
            pngData[9] = 0;
            pngData[10] = 0;
            pngData[11] = 13;
            pngData[12] = 73;
            pngData[13] = 72;
            pngData[14] = 68;
            pngData[15] = 82;
            pngData[25] = 3;
            pngData[26] = 0;
            pngData[27] = 0;
            pngData[28] = 0;
            pngData[pngData.length - 12] = 0;
            pngData[pngData.length - 11] = 0;
            pngData[pngData.length - 10] = 0;
            pngData[pngData.length - 9] = 0;
            pngData[pngData.length - 8] = 73;
            pngData[pngData.length - 7] = 69;
            pngData[pngData.length - 6] = 78;
            pngData[pngData.length - 5] = 68;
            pngData[pngData.length - 4] = -82;
            pngData[pngData.length - 3] = 66;
            pngData[pngData.length - 2] = 96;
            pngData[pngData.length - 1] = -126;
            cachedStream.readFully(pngData, 16, 9);
            cachedStream.readFully(pngData, 29, size - 9);
            // Pass resetStream on the last record wanted; otherwise the next call continues
            // reading where this one stopped.
            if (resetStream) {
                cachedStream.close();
                cachedStream = null;
            }
        } catch (Exception exception) {
            // A failure drops the shared stream, so the next call reopens the resource from its
            // start.
            cachedStream = null;
            exception.printStackTrace();
            return null;
        }

        return Image.createImage(pngData, 0, pngData.length);
    }
}
