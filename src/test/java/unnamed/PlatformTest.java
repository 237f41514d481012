/*
 * Checks low-level helpers with only the emulator running and no GameManager: the packed image
 * reader in ResourceUtils, comment stripping in GameUtil, and RecordFile's add, write and read.
 * The packed tests rely on the test resource packed.bin, which holds a 6x4 image followed by a 3x5
 * one. The second test swaps ResourceUtils' private cached stream for one that gives a single byte
 * per bulk read, so the reader must keep reading until each image is whole.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlatformTest {

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    @Test
    public void packedImagesAreReadInStoredOrderAndTheStreamReopensAfterTheLast() {
        Image first = ResourceUtils.loadImageStream("/packed.bin", false);
        // Passing true marks the last image of the file; the next load then starts again at the
        // first image, which is why the call after it gives the 6-wide one again.
        Image second = ResourceUtils.loadImageStream("/packed.bin", true);
        assertEquals(6, first.getWidth());
        assertEquals(4, first.getHeight());
        assertEquals(3, second.getWidth());
        assertEquals(5, second.getHeight());
        assertEquals(6, ResourceUtils.loadImageStream("/packed.bin", true).getWidth());
        // A file that does not exist yields null rather than an exception.
        assertNull(ResourceUtils.loadImageStream("/missing.bin", true));
    }

    @Test(timeout = 10000)
    public void packedImagesAreReadWholeFromAStreamThatGivesOneByteAtATime() throws Exception {
        final InputStream packed = PlatformTest.class.getResourceAsStream("/packed.bin");
        Field cached = ResourceUtils.class.getDeclaredField("cachedStream");
        cached.setAccessible(true);
        // The reader is expected to use this stream instead of opening the file; read(byte[], ...)
        // never returns more than one byte, and the timeout ends a read loop that stops making
        // progress.
        cached.set(null, new DataInputStream(new InputStream() {
            public int read() throws IOException {
                return packed.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return packed.read(b, off, Math.min(len, 1));
            }
        }));
        assertEquals(6, ResourceUtils.loadImageStream("/packed.bin", false).getWidth());
        assertEquals(5, ResourceUtils.loadImageStream("/packed.bin", true).getHeight());
    }

    @Test
    public void aCommentEndFollowedByAStarKeepsTheStar() {
        // The star after the closing comment marker belongs to the text and must not be taken as
        // part of the marker.
        assertEquals("a*b", GameUtil.stripComments("a/* x */*b"));
    }

    @Test
    public void recordsReadBackWhatWasWrittenAndAMissingRecordReadsAsZero() {
        RecordFile file = new RecordFile("TEST");
        byte[] zero = "0".getBytes();
        assertEquals(1, file.addRecord(zero, 0, zero.length));
        // Offset 1 and length 2 keep only bytes 8 and 7 of the array.
        file.writeRecord(1, new byte[]{9, 8, 7}, 1, 2);
        // A new RecordFile on the same name opens the same store and sees the written bytes.
        assertArrayEquals(new byte[]{8, 7}, new RecordFile("TEST").getRecord(1));
        // Record 2 was never added, and reads back as the bytes of "0".
        assertArrayEquals(zero, file.getRecord(2));
    }
}
