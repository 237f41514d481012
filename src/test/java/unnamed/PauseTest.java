package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class PauseTest {

    /**
     * Another screen (a call) hides the canvas: music stops, the prompt shows; a key resumes. A
     * pause and resume of the MIDlet keeps the game.
     */
    @Test
    public void hidingStopsMusicAndAKeyResumes() throws Exception {
        Game.toTitle(-6);
        Game.await("music", () -> Game.music() == 400);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("call"));
        Game.await("music stopped", () -> Game.music() != 400);
        display.setCurrent(canvas);
        int[] prompt = Game.settled();
        assertEquals(0xff000000, prompt[0]);
        boolean text = false;
        for (int i = 80 * 320; i < 110 * 320; i++) {
            text |= prompt[i] == 0xffffffff;
        }
        assertTrue("the prompt's text", text);
        Game.key(-5);
        Game.await("music again", () -> Game.music() == 400);
        Game.await("title again", () -> Game.pixels()[0] != 0xff000000);
        assertEquals("MenuScreen", Game.screen());
        // The phone pauses the MIDlet and resumes it: the same game goes on.
        Object manager = Game.manager();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(manager, Game.manager());
        assertEquals("MenuScreen", Game.screen());
    }
}
