package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title menu, reached with the right soft key (music off). Runs without a save first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {

    @BeforeClass
    public static void start() {
        Game.toTitle(-7);
        assertEquals(Boolean.FALSE, Game.gm("soundOn"));
        assertTrue(Game.music() != 400);
    }

    static int index() {
        return (Integer) Game.gm("titleScreen.index");
    }

    /** Spins the wheel down to item, once the panel is open. */
    static void to(int item) {
        Game.await("panel open", () -> (Integer) Game.gm("titleScreen.panelHeight") == 30);
        for (int i = 0; i < 6 && index() != item; i++) {
            Game.key(-2);
            Game.await("spin", () -> (Integer) Game.gm("titleScreen.spinDirection") == 0);
        }
    }

    /** Fires the item; waits for confirm mode, then confirms in it: dialog 47, closed by fire. */
    static void expectDialog47(int item) {
        to(item);
        Game.key(-5);
        Game.await("save menu", () -> Game.gm("titleScreen.confirmMode") == Boolean.TRUE);
        Game.sleep(300);
        Game.key(-5);
        assertEquals(Boolean.TRUE, Game.gm("hud.dialogVisible"));
        assertEquals(47, Game.gm("hud.dialogIndex"));
        Game.sleep(600);
        Game.key(-5);
        Game.await("dialog closed", () -> Game.gm("hud.dialogVisible") == Boolean.FALSE);
        Game.key(-7);
        assertEquals(Boolean.FALSE, Game.gm("titleScreen.confirmMode"));
    }

    @Test
    public void continueWithoutSaveShowsDialog47() {
        expectDialog47(1);
    }

    /** A save in slot 2 (flag 3) puts Continue first; its empty slot 1 answers dialog 47. */
    @Test
    public void saveSwapsNewGameAndContinue() throws Exception {
        Object file = Game.gm("recordFile");
        file.getClass().getMethod("writeRecord", int.class, byte[].class, int.class, int.class)
                .invoke(file, 3, new byte[]{1}, 0, 1);
        Object gm = Game.manager();
        Game.set(gm, "titleScreen", null);
        gm.getClass().getMethod("switchScreen", int.class).invoke(gm, 3);
        assertEquals(Boolean.TRUE, Game.gm("titleScreen.canContinue"));
        expectDialog47(0);
    }

    @Test
    public void wheelSpinsThroughSixItems() {
        int start = index();
        for (int i = 1; i <= 6; i++) {
            Game.key(-2);
            int expected = (start + i) % 6;
            Game.await("down to " + expected, () -> index() == expected);
        }
        Game.key(-1);
        Game.await("up", () -> index() == (start + 5) % 6);
    }
}
