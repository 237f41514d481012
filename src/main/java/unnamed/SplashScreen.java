/*
 * Splash page that shows one image, loaded at construction, centred on a white 320x240 screen.
 * Each update adds frameDelay milliseconds, and every 1000 ms it moves to the next image,
 * switching to screen 1 after the last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.midlet.GameScreen;

public final class SplashScreen implements GameScreen {

    private Image[] frames;
    private long elapsed;
    private int frameIndex = 0;

    public SplashScreen() {
        try {

            frames = new Image[1];

            // A failed load is caught and ignored, leaving frames[0] null.
            frames[0] = Image.createImage("/at.class");
        } catch (Exception e) {
        }
    }

    public final void onKey(int keyCode) {
    }

    public final void update() {
        elapsed += GameConfig.frameDelay;


        // With frameDelay 40 each image stays for 25 updates.
        if (elapsed >= 1000) {
            elapsed = 0;
            frameIndex++;

            if (frameIndex >= frames.length) {
                GameManager.instance.switchScreen(1);
            }
        }
    }

    public final void render(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 320, 240);
        // The index is clamped to the last image; anchor 3 is HCENTER|VCENTER, centring the image
        // on (160,120).
        g.drawImage(frames[frameIndex > (frames.length - 1) ? (frames.length - 1) : frameIndex], 160, 120, 3);
    }
}
