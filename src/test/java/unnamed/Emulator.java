package unnamed;

import org.microemu.app.Headless;

import app.midlet.MyMIDlet;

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

    /**
     * Builds the game as MyMIDlet does and waits until the splash has opened the record store,
     * about a second after the start.
     */
    static void startGame() throws InterruptedException {
        start();
        if (GameManager.instance == null) {
            new GameManager(new MyMIDlet());
        }
        for (int i = 0; i < 100 && GameManager.instance.recordFile == null; i++) {
            Thread.sleep(50);
        }
    }
}
