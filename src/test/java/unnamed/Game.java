package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs app.midlet.MyMIDlet from target/classes in MicroEmulator's headless 320x240 device, as the
 * phone does, and drives it with keys. Game state is read by reflection, since the MIDlet's
 * classes live in MicroEmulator's own class loader.
 */
final class Game {
    private static boolean started;

    /** Starts the MIDlet once per test JVM and waits for the sound prompt. */
    static synchronized void start() {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--resizableDevice", "320", "240", "--appclasspath",
                    new File("target/classes").getAbsolutePath(), "app.midlet.MyMIDlet"});
        }
    }

    static void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(120);
    }

    /** Pixels of the canvas as the device shows it. */
    static int[] pixels() {
        J2SEMutableImage image = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // getData() grabs the pixels only once; the AWT image is the live one.
        return ((BufferedImage) image.getImage()).getRGB(0, 0, 320, 240, null, 0, 320);
    }

    /** The screen, painted a few frames later (for screens that animate). */
    static int[] settled() {
        int[] last = pixels();
        for (int i = 0; i < 50; i++) {
            sleep(100);
            int[] now = pixels();
            if (Arrays.equals(now, last)) {
                return now;
            }
            last = now;
        }
        return last;
    }

    static Object manager() {
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            return loader.loadClass("unnamed.GameManager").getField("instance").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Field name of object o (of any visibility); "a.b" follows a path. */
    static Object get(Object o, String path) {
        try {
            for (String name : path.split("\\.")) {
                Class<?> c = o.getClass();
                while (c.getSuperclass() != null && !hasField(c, name)) {
                    c = c.getSuperclass();
                }
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                o = f.get(o);
            }
            return o;
        } catch (Exception e) {
            return null;
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static boolean hasField(Class<?> c, String name) {
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Simple class name of the screen the canvas shows. */
    static String screen() {
        Object s = manager() == null ? null : get(manager(), "canvas.screen");
        return s == null ? "" : s.getClass().getSimpleName();
    }

    static Object gm(String path) {
        return get(manager(), path);
    }

    /** State of the music player: 400 playing, 300 stopped, 0 none. */
    static int music() {
        Player player = (Player) gm("sound.player");
        return player == null ? 0 : player.getState();
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    /** Starts the game and answers the sound prompt with soft key code, reaching the title. */
    static void toTitle(int code) {
        start();
        await("sound prompt", () -> screen().equals("SoundPromptScreen"));
        key(code);
        await("title", () -> screen().equals("MenuScreen"));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
