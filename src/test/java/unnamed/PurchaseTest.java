package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PurchaseTest {

    static int state() {
        return ((Number) Game.gm("mainMenu.state")).intValue();
    }

    /**
     * New game, then the world's paid menu (left soft key) and fire on its first row (item 8, 5000
     * gold): the offer. Confirming sends the SMS, which fails under the emulator: the failure page,
     * nothing granted; back to the offer, then back to the world.
     */
    @Test
    public void unpaidConfirmShowsFailureAndBackLeads() {
        Game.toTitle(-7);
        TitleTest.to(0);
        Game.key(-5);
        Game.await("world", () -> Game.screen().equals("WorldScreen"));
        Game.await("walking", () -> (Integer) Game.gm("worldScreen.state") == 3
                && Game.gm("hud.captionShowing") == Boolean.FALSE);
        int gold = (Integer) Game.gm("hud.party.gold");
        Game.key(-6);
        Game.key(-5);
        Game.await("offer", () -> Game.screen().equals("PurchaseDialog"));
        assertEquals(1, state());
        int[] offer = Game.settled();
        Game.key(-6);
        Game.await("failure page", () -> state() == 27);
        assertFalse(Arrays.equals(offer, Game.settled()));
        assertEquals(0, ((int[]) Game.gm("hud.slotValues"))[8]);
        assertEquals(gold, Game.gm("hud.party.gold"));
        Game.key(-7);
        Game.await("offer again", () -> state() == 1);
        Game.key(-7);
        Game.await("world again", () -> Game.screen().equals("WorldScreen"));
        assertEquals(0, ((int[]) Game.gm("hud.slotValues"))[8]);
    }
}
