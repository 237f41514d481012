/*
 * Exercises the title menu's sound, guide and about entries and its exit entry, in name order, so
 * each test starts on the title that the one before returned to. open spins the wheel through
 * TitleTest.to, presses a key and waits for the named screen. back presses another key and waits
 * for MenuScreen. State is read through Game.gm, and settled screen pixels show whether a toggle
 * changed what is drawn.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The title's sound, guide and about screens, and Exit (last, as it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

    @BeforeClass
    public static void start() {
        // Runs once for the class; every test below ends with back() or the MIDlet's end, so the
        // title is where the next one starts.
        Game.toTitle(-7);
    }

    /** Opens title item, waiting for the screen named. */
    static void open(int item, String screen) {
        TitleTest.to(item);
        Game.key(-5);
        Game.await(screen, () -> Game.screen().equals(screen));
    }

    static void back() {
        Game.key(-7);
        Game.await("title", () -> Game.screen().equals("MenuScreen"));
    }

    @Test
    public void aSoundScreenTogglesTextAndMusic() {
        open(2, "SoundScreen");
        // Captures the screen with sound off, so the second toggle can be checked to restore
        // exactly these pixels.
        int[] off = Game.settled();
        Game.key(-5);
        assertEquals(Boolean.TRUE, Game.gm("soundOn"));
        Game.await("music playing", () -> Game.music() == 400);
        assertFalse(Arrays.equals(off, Game.settled()));
        Game.key(-5);
        assertEquals(Boolean.FALSE, Game.gm("soundOn"));
        Game.await("music stopped", () -> Game.music() != 400);
        assertArrayEquals(off, Game.settled());
        back();
    }

    /** The step scrollY takes per frame: -2 alone, +3 while up is held, -4 while down is. */
    static int step() {
        // Polls up to 400 times at 5 ms and skips any change of 10 or more as not a single step,
        // so going from 100 to 98 returns -2.
        int last = (Integer) Game.gm("helpScreen.scrollY");
        for (int i = 0; i < 400; i++) {
            Game.sleep(5);
            int now = (Integer) Game.gm("helpScreen.scrollY");
            if (now != last && Math.abs(now - last) < 10) {
                return now - last;
            }
            last = now;
        }
        throw new AssertionError("the text does not scroll");
    }

    @Test
    public void bGuideScrollsAndChangesSpeedThenAboutScrolls() {
        open(3, "HelpScreen");
        int[] first = Game.pixels();
        Game.sleep(300);
        assertFalse(Arrays.equals(first, Game.pixels()));
        assertEquals(-2, step());
        // Keys go straight to the display so they stay held while step() samples; each is released
        // before the next is pressed.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-1);
        assertEquals(3, step());
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-2);
        assertEquals(-4, step());
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(-2);
        assertEquals(-2, step());
        back();
        // The about screen's text is empty, so only its scroll shows.
        open(4, "HelpScreen");
        assertEquals(-2, step());
        back();
    }

    @Test
    public void dExitEndsTheMidlet() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        TitleTest.to(5);
        Game.key(-5);
        Game.await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
