/*
 * Follows a first launch from the splash through the sound prompt to the title, reading the record
 * store by reflection and expecting each of its five records to hold the string "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    /** Splash (white), then the sound prompt; the first start has made the five "0" records. */
    @Test
    public void splashThenSoundPromptThenTitleWithMusic() throws Exception {
        Game.start();
        Game.await("splash", () -> Game.screen().equals("SplashScreen"));
        // Compares full ARGB, so this matches only opaque white; the prompt check below masks off
        // alpha.
        Game.await("splash painted", () -> Game.pixels()[0] == 0xffffffff);
        Game.await("sound prompt", () -> Game.screen().equals("SoundPromptScreen"));
        Game.await("prompt painted", () -> (Game.pixels()[0] & 0xffffff) == 0x423331);
        Object store = Game.gm("recordFile.store");
        assertEquals(5, store.getClass().getMethod("getNumRecords").invoke(store));
        for (int id = 1; id <= 5; id++) {
            byte[] data = (byte[]) store.getClass().getMethod("getRecord", int.class).invoke(store, id);
            assertEquals("0", new String(data));
        }
        // Answering the prompt with this key turns sound on, as the title then shows.
        Game.key(-6);
        Game.await("title", () -> Game.screen().equals("MenuScreen"));
        assertEquals(Boolean.TRUE, Game.gm("soundOn"));
        Game.await("music playing", () -> Game.music() == 400);
    }
}
