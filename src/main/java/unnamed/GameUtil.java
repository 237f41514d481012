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
     * Reads a whole resource as UTF-8. A missing resource or a read error gives an empty string.
     * The buffer is sized from available() and filled by a single read.
     */
    public static final String readResourceText(String aFilePath) {
        StringBuffer buff = new StringBuffer();
        try {
            byte[] data = null;            
            
            InputStream i = instance.getClass().getResourceAsStream(aFilePath);
            data = new byte[i.available()];                

            i.read(data);
            i.close();   

            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException null_pt) {
            return "";
        }
    }

    public static final String stripComments(String in_st) {
        int begin_tag;
        final String begin_st = "/*";

        final String end_st = "*/";
        int nfrom12 = 0;
        String st = in_st;
        if (st == null || st.length() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        int cur_pos = 0;

        if ((begin_tag = st.indexOf(begin_st, cur_pos)) >= 0) {
            buffer.append(st.substring(0, begin_tag));
        } else {
            return st;
        }

        cur_pos = begin_tag;

        while (cur_pos < st.length()) {
            if (cur_pos < 0) {
                break;
            }
            nfrom12 = st.indexOf(end_st, cur_pos + 2);
            if (nfrom12 < 0) {
                // unterminated comment: drop the rest of the text
                break;
            }
            cur_pos = st.indexOf(begin_st, nfrom12 + 2);
            if (cur_pos > nfrom12) {
                buffer.append(st.substring(nfrom12 + 2, cur_pos));
            }
        }
        if (cur_pos < 0 && nfrom12 + 2 < st.length()) {
            buffer.append(st.substring(nfrom12 + 2));
        }
        
        return buffer.toString();
    }

    /**
     * Tests w1 and h1 against a fixed 24x24 second box; w2 and h2 are not read. Touching edges
     * count as a hit.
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
     * Sprite(state.sprite). An out-of-range selectedIndex falls back to animation 0. exp and money
     * keep their defaults.
     */
    public static GameState copyGameState(GameState state) {
        GameState state1 = new GameState();
        state1.type = state.type;
        state1.selectedIndex = state.selectedIndex;
        state1.skills = state.skills;
        state1.equips = state.equips;
        state1.pets = state.pets;
        state1.quests = state.quests;
        state1.friends = state.friends;
        state1.buffs = state.buffs;
        state1.name = state.name;
        state1.flags = state.flags;
        state1.sprite = new Sprite(state.sprite);
        if (state1.selectedIndex >= 0 && state1.selectedIndex <= state1.sprite.getAnimationCount() - 1) {
            state1.sprite.setAnimation(state1.selectedIndex);
        } else {
            state1.sprite.setAnimation(0);
        }
        state1.items = state.items;
        state1.stageId = state.stageId;
        state1.hp2 = state.hp2;
        state1.mp = state.mp;
        state1.tileX = state.tileX;
        state1.tileY = state.tileY;
        state1.mapX = state.mapX;
        state1.mapY = state.mapY;
        state1.level = state.level;
        state1.gold = state.gold;
        state1.width = state.width;
        state1.height = state.height;
        return state1;
    }
}
