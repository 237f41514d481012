/*
 * Full-screen canvas that runs the game loop. run() updates the current GameScreen, asks for a
 * repaint and then sleeps to hold a steady frame length, while paint and the key callbacks pass
 * drawing and input to that same screen. When the canvas is hidden the loop pauses and a
 * press-any-key overlay appears. The overlay blocks updates and input until a key press clears it.
 */
package app.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameConfig;
import unnamed.GameManager;

public final class GameCanvas extends Canvas implements Runnable {

    private boolean running = true;
    /**
     * Volatile: the game thread spins on it while paused and must see a key press clear it.
     */
    private volatile boolean paused = false;
    private GameScreen screen;
    private boolean showingPrompt;
    private long frameStart = 0;
    private long frameEnd = 0;
    private long frameTime = 0;
    private long sleepMillis = 0;
    private boolean hasScreen;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /**
     * A null screen keeps the old reference but clears hasScreen, so paint, key handling and
     * update all skip until a real screen is set.
     */
    public final synchronized void setScreen(GameScreen screen) {
        if (screen != null) {
            this.screen = screen;
            hasScreen = true;
        } else {
            hasScreen = false;
        }
    }

    protected final void paint(Graphics g) {
        if (hasScreen) {
            g.setFont(GameConfig.font);
            screen.render(g);
            // The overlay is drawn after the screen and covers the whole 320x240 area; anchor 17
            // is TOP|HCENTER, which centres the text on x 160.
            if (showingPrompt) {
                g.setClip(0, 0, 320, 240);
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                g.setColor(0xffffff);
                g.drawString(" Nh\u00e2\u0301n ph\u00edm b\u00e2\u0301t ki\u0300", 160, 90, 17);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (hasScreen) {
            if (showingPrompt) {
                // Key code 0 does not dismiss the prompt; any other code clears both flags and
                // restarts the sound if it is switched on.
                if (keyCode == 0) {
                    return;
                }
                paused = false;
                showingPrompt = false;
                if (GameManager.instance.soundOn) {
                    GameManager.instance.sound.play();
                }

            } else {
                screen.onKey(keyCode);
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        if (hasScreen) {
            // Every release reaches the screen as the fixed code 1000, whatever key was let go;
            // HelpScreen uses it to stop scrolling.
            screen.onKey(1000);
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void run() {
        while (running) {
            try {
                if (!paused) {
                    frameStart = System.currentTimeMillis();
                    if (hasScreen && !showingPrompt) {
                        screen.update();
                    }

                    if (running && isShown()) {
                        repaint();
                    }
                    frameEnd = System.currentTimeMillis();

                    frameTime = frameEnd - frameStart;
                    // Sleeps for what is left of frameDelay, but at least 3 ms: with frameDelay
                    // 40, a 15 ms frame sleeps 25 and a 50 ms frame sleeps 3.
                    sleepMillis = GameConfig.frameDelay - frameTime;
                    if (sleepMillis < 3) {
                        sleepMillis = 3;
                    }
                    Thread.sleep(sleepMillis);
                }
            } catch (Exception ex) {
                System.out.println(this.getClass().getName());
                ex.printStackTrace();
            }

        }
    }

    protected final void hideNotify() {
        showingPrompt = true;
        paused = true;
        GameManager.instance.sound.stop();
    }

    protected final void showNotify() {
        // Unpausing leaves showingPrompt set, so the loop repaints but skips update until a key
        // press clears the prompt.
        paused = false;
    }
}
