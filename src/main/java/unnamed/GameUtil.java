package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class GameUtil {

    private static final GameUtil instance = new GameUtil();

    /**
     * Creates a new instance of GameUtil
     */
    private GameUtil() {
    }

    /**
     * Reads in.available() bytes with one read call. A missing resource makes getResourceAsStream
     * return null, so the NullPointerException branch returns an empty string; an IOException also
     * returns one.
     */
    public static final String readResourceText(String path) {
        try {
            byte[] data = null;            
            
            InputStream in = instance.getClass().getResourceAsStream(path);
            data = new byte[in.available()];                

            in.read(data);
            in.close();   

            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException missing) {
            return "";
        }
    }

    public static final String stripComments(String text) {
        int commentStart;
        final String openMark = "/*";

        final String closeMark = "*/";
        int commentEnd = 0;
        if (text == null || text.length() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        int pos = 0;

        if ((commentStart = text.indexOf(openMark, pos)) >= 0) {
            buffer.append(text.substring(0, commentStart));
        } else {
            return text;
        }

        pos = commentStart;

        while (pos < text.length()) {
            if (pos < 0) {
                break;
            }
            commentEnd = text.indexOf(closeMark, pos + 2);
            if (commentEnd < 0) {
                // unterminated comment: drop the rest of the text
                break;
            }
            pos = text.indexOf(openMark, commentEnd + 2);
            if (pos > commentEnd) {
                buffer.append(text.substring(commentEnd + 2, pos));
            }
        }
        if (pos < 0 && commentEnd + 2 < text.length()) {
            buffer.append(text.substring(commentEnd + 2));
        }
        
        return buffer.toString();
    }

    /**
     * The second box is tested with a fixed size of 24 instead of w2 and h2, and touching edges
     * count as a hit: box 1 at (0,0) and x2 = -24, y2 = 0 overlap.
     */
    public static final boolean isHit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + 24 >= y1 && y2 <= y1 + h1) {
            if (x2 + 24 >= x1 && x2 <= x1 + w1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Vectors and name are shared with the source, and the sprite is built with new
     * Sprite(state.sprite). An out-of-range animation falls back to animation 0. exp and money
     * keep their defaults.
     */
    public static GameState copyGameState(GameState state) {
        GameState copy = new GameState();
        copy.type = state.type;
        copy.animation = state.animation;
        copy.skills = state.skills;
        copy.equips = state.equips;
        copy.pets = state.pets;
        copy.quests = state.quests;
        copy.friends = state.friends;
        copy.buffs = state.buffs;
        copy.name = state.name;
        copy.flags = state.flags;
        copy.sprite = new Sprite(state.sprite);
        if (copy.animation >= 0 && copy.animation <= copy.sprite.getAnimationCount() - 1) {
            copy.sprite.setAnimation(copy.animation);
        } else {
            copy.sprite.setAnimation(0);
        }
        copy.lines = state.lines;
        copy.role = state.role;
        copy.hp = state.hp;
        copy.mp = state.mp;
        copy.tileX = state.tileX;
        copy.tileY = state.tileY;
        copy.mapX = state.mapX;
        copy.mapY = state.mapY;
        copy.level = state.level;
        copy.gold = state.gold;
        copy.width = state.width;
        copy.height = state.height;
        return copy;
    }
}
