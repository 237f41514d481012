package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * strip.png is 4x2 pixels, columns red, green, blue, black. strip.sprite cuts frame 0 (red, green)
 * and frame 1 (blue, black), both anchored at their bottom-left corner, and plays them as
 * animation 0 = frames 0, 1, 1 and animation 1 = frame 1.
 */
public class SpriteTest {

    private static final int RED = 0xff0000;
    private static final int GREEN = 0x00ff00;
    private static final int BLUE = 0x0000ff;

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    private static Sprite load() {
        return new Sprite("/strip.sprite", "/strip.png");
    }

    /**
     * Paints the sprite at its own position on a blank 8x8 image and returns the colours of row 2.
     */
    private static int[] row(Sprite sprite) {
        Image image = Image.createImage(8, 8);
        sprite.paint(image.getGraphics());
        int[] rgb = new int[8];
        image.getRGB(rgb, 0, 8, 0, 2, 8, 1);
        for (int i = 0; i < 8; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void updateAdvancesOneFrameAndWrapsAndResettingTheAnimationKeepsTheFrame() {
        Sprite sprite = load();
        sprite.update();
        sprite.setAnimation(0);
        assertEquals(1, sprite.getFrame());
        sprite.update();
        assertEquals(2, sprite.getFrame());
        sprite.update();
        assertEquals(0, sprite.getFrame());
        sprite.update();
        sprite.setAnimation(1);
        assertEquals(0, sprite.getFrame());
    }

    @Test
    public void mirrorModeFlipsTheFrameAboutItsAnchor() {
        Sprite sprite = load();
        sprite.setPosition(3, 3);
        int[] plain = row(sprite);
        assertEquals(RED, plain[3]);
        assertEquals(GREEN, plain[4]);
        sprite.setMode(2);
        sprite.update();
        // Mirrored, the anchor moves to the right edge: the flipped frame 1 ends at x = 3.
        int[] mirrored = row(sprite);
        assertEquals(BLUE, mirrored[2]);
        assertEquals(0, mirrored[1]);
    }
}
