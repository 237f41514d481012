package unnamed;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless 320x240 device once per test JVM, so that the game's Image,
 * RecordStore and Connector calls work in tests.
 */
final class Emulator {
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            Headless.main(new String[]{"--resizableDevice", "320", "240"});
            started = true;
        }
    }
}
