/*
 * Shared frame length in milliseconds, plus the small system font and its height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameConfig {

    public static int frameDelay = 40;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();
}
