/*
 * Image.createImage throws on a missing or unreadable file, so each plain load is itself the
 * check. Packed .bin files are read entry by entry through ResourceUtils.loadImageStream. Sprites
 * are built from each matching .sprite and .png pair and painted through every frame. The first
 * map is loaded through MapLoader into an ItemStore, each region's layers are loaded, and the item
 * table is checked for the ids the code asks for. GameManager must be running because loadMap
 * fills GameManager.instance.hud.itemTable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Walks the resource paths the code loads, the computed ones included, through the game's own
 * loaders, and fails on any that is missing or does not load.
 */
public class ResourcesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startGame();
    }

    @Test
    public void everyPlainImageLoads() throws Exception {
        String[] fixed = {"/at.class", "/game2/yh.png", "/game2/map.png", "/game2/jiantou.png",
            "/game2/tilitiao.png", "/game2/touxiangkuang.png", "/game2/tiaoguo.png", "/game2/wuxiao.png",
            "/img/menu.png", "/img/dengji.png", "/img/name1.png", "/img/name2.png", "/img/pop1.png"};
        for (int i = 0; i < fixed.length; i++) {
            Image.createImage(fixed[i]);
        }
        for (int i = 1; i <= 22; i++) {
            if (i != 16 && i != 17) {
                Image.createImage("/popName/all/name" + i + ".png");
            }
        }
        for (int i = 1; i <= 10; i++) {
            Image.createImage("/game2/k" + i + ".png");
        }
        for (int i = 0; i < 5; i++) {
            Image.createImage("/game2/renming" + i + ".png");
        }
        for (int i = 1; i <= 7; i++) {
            Image.createImage("/img/bt" + i + ".png");
        }
        for (int i = 1; i <= 6; i++) {
            Image.createImage("/img/zb/name0" + i + ".png");
        }
    }

    @Test
    public void packedFilesHoldAsManyImagesAsTheirLongestRead() {
        String[] files = {"command", "num", "menu", "djtb", "xk", "jn", "caidanstr", "jiahao", "jian", "dj", "sys", "jnjm"};
        int[] counts = {18, 13, 13, 8, 8, 9, 5, 4, 4, 4, 3, 2};
        // Each file is read counts[f] times, passing true on the last entry so that the next file
        // starts with a fresh stream; for command that means entries 0 to 17, with true on 17. A
        // null at entry i shows the file holds fewer images than its longest read.
        for (int f = 0; f < files.length; f++) {
            for (int i = 0; i < counts[f]; i++) {
                assertNotNull(files[f] + " entry " + i, ResourceUtils.loadImageStream("/data/" + files[f] + ".bin", i == counts[f] - 1));
            }
        }
    }

    /** Minimum frames per animation, from the indices and frame triggers the callers use. */
    private static final String[] SPRITES = {
        "/zj/waerte:1 1 3 6 4 8 1 1 1 1 1 1", "/zj/lilina:1 1 1 1 1 1 5 1 1 1 1 1",
        "/zj/leinade:1 16 1 1 1 1 1", "/zj/xilufeisi:1 5 1 1 1 1 1", "/zj/deke:1 5",
        "/zj/shuyao:1 5", "/zj/sishen:1 5 1 1 1", "/zj/huojingling:1 5", "/zj/niutoujushou:1 1 1 1 7 1",
        "/zj/teluoke:1 1 1 25", "/spx/siwang:2", "/spx/huifuxiaoguo:2", "/spx/dahuoqiu:1",
        "/spx/jiantou:1 1 1 1 1", "/spx/xuanzekuang:1", "/zj/123:8", "/zj/tb0:8", "/zj/tb1:8",
        "/zj/tb2:8", "/zj/tb3:8", "/zj/tb4:8"};

    @Test
    public void spritesHoldTheAnimationsTheirCallersUseAndDrawEveryFrame() {
        Graphics g = Image.createImage(320, 240).getGraphics();
        for (int s = 0; s < SPRITES.length; s++) {
            // Each entry is a base path, a colon, and then one minimum frame count per animation
            // index: "/zj/deke:1 5" asks for at least two animations, and for at least five frames
            // in animation 1.
            String base = SPRITES[s].substring(0, SPRITES[s].indexOf(':'));
            String[] mins = ResourceUtils.split(SPRITES[s].substring(base.length() + 1), " ");
            // The .sprite data and its .png share the same base path.
            Sprite sprite = new Sprite(base + ".sprite", base + ".png");
            assertTrue(base, sprite.getAnimationCount() >= mins.length);
            for (int a = 0; a < sprite.getAnimationCount(); a++) {
                sprite.setAnimation(a);
                // Only animations that have a listed minimum are checked for length; the others
                // are still painted.
                assertTrue(base + " animation " + a, a >= mins.length || sprite.getFrameCount() >= Integer.parseInt(mins[a]));
                // Painting then updating once per frame steps the sprite through all of its
                // frames, so that any frame which fails to draw throws.
                for (int f = 0; f < sprite.getFrameCount(); f++) {
                    sprite.paint(g, 160, 120);
                    sprite.update();
                }
            }
        }
    }

    /**
     * Loads the first map as the world does: all.map, fh.map with its NPC sprites, then every
     * region's layers.
     */
    @Test
    public void theFirstMapAndTheItemTableLoad() {
        ItemStore store = new ItemStore();
        MapLoader.INSTANCE.loadMap(store);
        // Each NPC that loadMap created is painted once, which checks that its sprite loaded.
        for (Enumeration e = store.npcsById.elements(); e.hasMoreElements();) {
            GameState npc = (GameState) e.nextElement();
            npc.sprite.paint(Image.createImage(320, 240).getGraphics(), 160, 120);
        }
        for (Enumeration e = store.regions.keys(); e.hasMoreElements();) {
            int key = ((Integer) e.nextElement()).intValue();
            MapRegion region = (MapRegion) store.regions.get(new Integer(key));
            // A region's layers load only when asked for, by its key in the regions table.
            MapLoader.INSTANCE.loadLayers(region, key);
            // The region needs at least one tile row, and the first overlay row must be as wide as
            // the first tile row.
            assertTrue("region " + key, region.tiles.length > 0 && region.overlay[0].length == region.tiles[0].length);
        }
        // PurchaseDialog's rewards, every loot id in BattleScene's skillTable, the starting
        // equipment that hud.reset hands out.
        int[] ids = {11, 18, 26, 29, 51, 58, 59, 67, 68, 76, 77, 81, 90, 95, 96, 97, 99, 108, 117,
            0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 13, 19, 20, 24, 25, 27, 28, 30,
            50, 86, 104, 113, 122, 129, 130, 131};
        for (int i = 0; i < ids.length; i++) {
            // The item table is keyed by Integer, so each id is boxed for the lookup.
            assertNotNull("all.map lacks item " + ids[i], GameManager.instance.hud.itemTable.get(new Integer(ids[i])));
        }
    }

    @Test
    public void soundTracksAreMidi() throws Exception {
        int[] tracks = {0, 1, 3, 6, 7};
        for (int i = 0; i < tracks.length; i++) {
            InputStream in = getClass().getResourceAsStream("/sound/" + tracks[i] + ".mid");
            byte[] head = new byte[4];
            // A Standard MIDI File opens with the four-byte chunk tag MThd; ISO-8859-1 turns each
            // byte into exactly one char for the comparison.
            in.read(head);
            assertEquals("/sound/" + tracks[i] + ".mid", "MThd", new String(head, "ISO-8859-1"));
        }
    }
}
