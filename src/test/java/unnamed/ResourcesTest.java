package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Walks the resource paths the code loads, the computed ones included, and fails on any that is
 * missing or does not load. Images are decoded with ImageIO on the plain JVM.
 */
public class ResourcesTest {

    private static byte[] read(String path) throws Exception {
        InputStream in = ResourcesTest.class.getResourceAsStream(path);
        assertNotNull("missing " + path, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Checks every chunk's CRC (a bad one throws or hangs the emulator's decoder), then decodes. */
    private static BufferedImage image(String path, byte[] png) throws Exception {
        ByteBuffer buf = ByteBuffer.wrap(png);
        for (int at = 8; at + 12 <= png.length; at += 12 + buf.getInt(at)) {
            CRC32 crc = new CRC32();
            crc.update(png, at + 4, buf.getInt(at) + 4);
            assertEquals("chunk CRC in " + path, crc.getValue(), buf.getInt(at + 8 + buf.getInt(at)) & 0xffffffffL);
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        assertNotNull("not a PNG: " + path, img);
        return img;
    }

    private static BufferedImage image(String path) throws Exception {
        return image(path, read(path));
    }

    @Test
    public void everyPlainImageDecodes() throws Exception {
        Vector paths = new Vector();
        String[] fixed = {"/at.class", "/game2/yh.png", "/game2/map.png", "/game2/jiantou.png",
            "/game2/tilitiao.png", "/game2/touxiangkuang.png", "/game2/tiaoguo.png", "/game2/wuxiao.png",
            "/img/menu.png", "/img/dengji.png", "/img/name1.png", "/img/name2.png", "/img/pop1.png"};
        for (int i = 0; i < fixed.length; i++) {
            paths.addElement(fixed[i]);
        }
        for (int i = 1; i <= 22; i++) {
            if (i != 16 && i != 17) {
                paths.addElement("/popName/all/name" + i + ".png");
            }
        }
        for (int i = 1; i <= 10; i++) {
            paths.addElement("/game2/k" + i + ".png");
        }
        for (int i = 0; i < 5; i++) {
            paths.addElement("/game2/renming" + i + ".png");
        }
        for (int i = 1; i <= 7; i++) {
            paths.addElement("/img/bt" + i + ".png");
        }
        for (int i = 1; i <= 6; i++) {
            paths.addElement("/img/zb/name0" + i + ".png");
        }
        for (int i = 0; i < paths.size(); i++) {
            image((String) paths.elementAt(i));
        }
        // The battle backdrop is tiled at 120-px steps across the 320-px screen.
        assertEquals(120, image("/game2/map.png").getWidth());
    }

    /** Rebuilds each entry as ResourceUtils does (platform.md B.1) and decodes it. */
    @Test
    public void packedFilesHoldEnoughPaletteImages() throws Exception {
        String[] files = {"command", "num", "menu", "djtb", "xk", "jn", "caidanstr", "jiahao", "jian", "dj", "sys", "jnjm"};
        int[] counts = {18, 13, 13, 8, 8, 9, 5, 4, 4, 4, 3, 2};
        for (int f = 0; f < files.length; f++) {
            String path = "/data/" + files[f] + ".bin";
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(read(path)));
            int n = 0;
            while (in.available() > 0) {
                int len = in.readInt();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'});
                byte[] body = new byte[len];
                in.readFully(body);
                png.write(body, 0, 9);
                png.write(new byte[] {3, 0, 0, 0});
                png.write(body, 9, len - 9);
                png.write(new byte[] {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 'B', '`', (byte) 0x82});
                image(path + " entry " + n, png.toByteArray());
                n++;
            }
            assertTrue(path + " holds " + n, n >= counts[f]);
        }
    }

    /** Minimum frames per animation, from the indices and frame triggers the callers use. */
    private static final String[] SPRITES = {
        "/zj/waerte:1 1 3 6 4 8 1 1 1 1 1 1", "/zj/lilina:1 1 1 1 1 1 5 1 1 1 1 1",
        "/zj/leinade:1 16 1 1 1 1 1", "/zj/xilufeisi:1 5 1 1 1 1 1", "/zj/deke:1 5",
        "/zj/shuyao:1 5", "/zj/sishen:1 5 1 1 1", "/zj/huojingling:1 5", "/zj/niutoujushou:1 1 1 1 7 1",
        "/zj/teluoke:1 1 1 25", "/zj/shirenhua:1", "/zj/gongshou:1", "/zj/youlingzhanshi:1", "/zj/fengjingling:1",
        "/spx/siwang:2", "/spx/huifuxiaoguo:2", "/spx/dahuoqiu:1", "/spx/jiantou:1 1 1 1 1",
        "/spx/xuanzekuang:1", "/zj/123:8", "/zj/tb0:8", "/zj/tb1:8", "/zj/tb2:8", "/zj/tb3:8", "/zj/tb4:8"};

    @Test
    public void spritesHoldTheAnimationsTheirCallersUse() throws Exception {
        for (int s = 0; s < SPRITES.length; s++) {
            String base = SPRITES[s].substring(0, SPRITES[s].indexOf(':'));
            String[] mins = SPRITES[s].substring(base.length() + 1).split(" ");
            BufferedImage strip = image(base + ".png");
            String[] lines = new String(read(base + ".sprite"), "UTF-8").split("\n");
            int frames = 0;
            Vector anims = new Vector();
            for (int i = 0; i < lines.length; i++) {
                String[] t = lines[i].trim().split(" ");
                if (t[0].equals("F")) {
                    int x = Integer.parseInt(t[1]), y = Integer.parseInt(t[2]);
                    int w = Integer.parseInt(t[3]), h = Integer.parseInt(t[4]);
                    assertTrue(base + " frame " + frames, x >= 0 && y >= 0 && w > 0 && h > 0
                        && x + w <= strip.getWidth() && y + h <= strip.getHeight() && t.length == 7);
                    frames++;
                } else if (t[0].equals("A")) {
                    anims.addElement(t);
                } else {
                    assertTrue(base + ": " + lines[i], t[0].length() == 0 || t[0].startsWith("#"));
                }
            }
            assertTrue(base + " animations", anims.size() >= mins.length);
            for (int a = 0; a < anims.size(); a++) {
                String[] t = (String[]) anims.elementAt(a);
                for (int k = 1; k < t.length; k++) {
                    assertTrue(base + " animation " + a, Integer.parseInt(t[k]) < frames);
                }
                if (a < mins.length) {
                    assertTrue(base + " animation " + a, t.length - 1 >= Integer.parseInt(mins[a]));
                }
            }
        }
    }

    /** Reads all.map by MapLoader's rules: the text between the braces, "#" records of 12 "|" columns. */
    @Test
    public void itemTableHoldsEveryIdTheCodeHandsOut() throws Exception {
        String text = new String(read("/map/all.map"), "UTF-8");
        int open = text.indexOf('{');
        String[] records = text.substring(open + 1, text.indexOf('}', open)).split("#");
        Hashtable levels = new Hashtable();
        for (int r = 0; r < records.length && records[r].trim().length() > 0; r++) {
            String[] c = records[r].split("\\|+");
            assertEquals(records[r], 12, c.length);
            int id = Integer.parseInt(c[0].trim());
            int level = Integer.parseInt(c[4].trim());
            assertTrue(records[r], level >= 1 && level <= 6 && c[3].trim().length() > 0 && c[5].trim().length() > 0);
            // Equipment (ids above 43) takes one of the five slot lists; the rest are items.
            assertTrue(records[r], id > 43 ? level < 6 : level == 6);
            for (int k = 6; k < 12; k++) {
                Integer.parseInt(c[k].trim());
            }
            levels.put(new Integer(id), new Integer(level));
        }
        // PurchaseDialog's rewards, then every loot id in BattleScene's skillTable.
        int[] ids = {11, 18, 26, 29, 51, 58, 59, 67, 68, 76, 77, 81, 90, 95, 96, 97, 99, 108, 117,
            0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 13, 19, 20, 24, 25, 27, 28, 30};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull("all.map lacks item " + ids[i], levels.get(new Integer(ids[i])));
        }
    }

    @Test
    public void soundTracksAreMidi() throws Exception {
        int[] tracks = {0, 1, 3, 6, 7};
        for (int i = 0; i < tracks.length; i++) {
            String path = "/sound/" + tracks[i] + ".mid";
            assertEquals(path, "MThd", new String(read(path), 0, 4, "ISO-8859-1"));
        }
    }
}
