package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: frames cut from one PNG strip, played through numbered animations.
 *
 * The .sprite file is UTF-8 text beside its PNG strip. Blank lines and lines starting with "#" are
 * ignored, numbers are separated by single spaces, and each other line is one of:
 * <pre>
 * F x y w h ax ay    one frame: the rectangle (x, y, w, h) in the strip and its anchor (ax, ay),
 *                    the point inside the rectangle that is drawn at the sprite's position.
 *                    Frames are numbered 0, 1, 2 ... in file order.
 * A f0 f1 f2 ...     one animation: the frame numbers it shows, in order (repeat a number to hold
 *                    a frame longer). Animations are numbered 0, 1, 2 ... in file order.
 * </pre>
 * Mirrored drawing (mode 2) flips the rectangle horizontally and draws it with the anchor at
 * (w - ax, ay).
 *
 * Loaded files are cached, so sprites made from the same pair of files, and copies, share the
 * frames and the image. Position, animation, frame and mode belong to each sprite.
 */
public final class Sprite {

    /**
     * Loaded data keyed by sprite file and image file: Object[] {frames, animations, image}.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * One row per frame: x, y, w, h, ax, ay.
     */
    private int[][] frames;
    /**
     * One row per animation: its frame numbers.
     */
    private int[][] animations;
    private Image image;
    private int animation;
    private int frame;
    private int x;
    private int y;
    /**
     * 0 draws plainly, 2 mirrored (the MIDP TRANS_NONE and TRANS_MIRROR values).
     */
    private int mode;

    public Sprite(String spriteFile, String imageFile) {
        String key = spriteFile + "|" + imageFile;
        Object[] data = (Object[]) cache.get(key);
        if (data == null) {
            data = load(spriteFile, imageFile);
            cache.put(key, data);
        }
        this.frames = (int[][]) data[0];
        this.animations = (int[][]) data[1];
        this.image = (Image) data[2];
    }

    /**
     * A copy sharing the loaded data, starting from the source's position, animation, frame and
     * mode.
     */
    public Sprite(Sprite sprite) {
        this.frames = sprite.frames;
        this.animations = sprite.animations;
        this.image = sprite.image;
        this.animation = sprite.animation;
        this.frame = sprite.frame;
        this.x = sprite.x;
        this.y = sprite.y;
        this.mode = sprite.mode;
    }

    private static Object[] load(String spriteFile, String imageFile) {
        Vector frameRows = new Vector();
        Vector animationRows = new Vector();
        Tokenizer lines = new Tokenizer(GameUtil.readResourceText(spriteFile), "\r\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            Tokenizer words = new Tokenizer(line, " ");
            String kind = words.nextToken();
            Vector numbers = new Vector();
            while (words.hasMoreTokens()) {
                numbers.addElement(words.nextToken());
            }
            int[] row = new int[numbers.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = Integer.parseInt((String) numbers.elementAt(i));
            }
            (kind.equals("F") ? frameRows : animationRows).addElement(row);
        }
        int[][] frames = new int[frameRows.size()][];
        frameRows.copyInto(frames);
        int[][] animations = new int[animationRows.size()][];
        animationRows.copyInto(animations);
        Image image = null;
        try {
            image = Image.createImage(imageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Object[] {frames, animations, image};
    }

    /**
     * Switching to another animation starts it at frame 0; setting the current one keeps the frame.
     */
    public void setAnimation(int animation) {
        if (animation != this.animation) {
            this.animation = animation;
            this.frame = 0;
        }
    }

    public int getAnimation() {
        return this.animation;
    }

    public int getAnimationCount() {
        return this.animations.length;
    }

    /**
     * The index within the current animation.
     */
    public int getFrame() {
        return this.frame;
    }

    /**
     * An index outside the current animation is clamped to its first or last frame.
     */
    public void setFrame(int frame) {
        int last = getFrameCount() - 1;
        this.frame = frame < 0 ? 0 : (frame > last ? last : frame);
    }

    /**
     * The number of frames in the current animation.
     */
    public int getFrameCount() {
        return this.animations[this.animation].length;
    }

    /**
     * Advances exactly one frame, back to 0 after the last.
     */
    public void update() {
        this.frame = (this.frame + 1) % getFrameCount();
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * 0 draws plainly, 2 mirrored left to right.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Draws the current frame with its anchor at the sprite's position.
     */
    public void paint(Graphics g) {
        paint(g, this.x, this.y);
    }

    /**
     * Draws the current frame with its anchor at (x, y).
     */
    public void paint(Graphics g, int x, int y) {
        int[] f = this.frames[this.animations[this.animation][this.frame]];
        int ax = this.mode == 2 ? f[2] - f[4] : f[4];
        g.drawRegion(this.image, f[0], f[1], f[2], f[3], this.mode, x - ax, y - f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drops this sprite's references to the shared data.
     */
    public void release() {
        this.frames = null;
        this.animations = null;
        this.image = null;
    }

    /**
     * Empties the load cache. Sprites already made keep their data.
     */
    public static void releaseAll() {
        cache = new Hashtable();
    }
}
