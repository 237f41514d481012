/*
 * Start-up screen that asks whether to enable sound: it draws a fixed prompt and command icons,
 * and since update does nothing, only a key press moves on.
 */
package unnamed;

import app.midlet.GameScreen;

import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen implements GameScreen {
    private int[] frameSequence = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    private int frameIndex;

    /**
     * Key -6 turns sound on and -7 turns it off. Both set soundOn and take the shared SoundPlayer
     * (SoundPlayer.getInstance()), then go to screen 3. Other keys are ignored.
     */
    public final void onKey(int key) {
        switch (key) {
            case -7:
            GameManager.instance.soundOn = false;
            GameManager.instance.sound = SoundPlayer.getInstance();
            GameManager.instance.switchScreen(3);
            break;
            case -6:
            GameManager.instance.soundOn = true;
            GameManager.instance.sound = SoundPlayer.getInstance();
            GameManager.instance.switchScreen(3);
            return;
        }

    }

    public final void update() {
    }

    public final void render(Graphics g) {
        g.setColor(66, 51, 49);
        // Clears the whole 320 by 240 area in one background colour before the white text is
        // drawn.
        g.fillRect(0, 0, 320, 240);
        g.setColor(255, 255, 255);
        // Anchor 17 is HCENTER|TOP, so the text is centred on x 160 with its top at y 80.
        g.drawString("Mở âm thanh?", 160, 80, 17);
        ++this.frameIndex;
        if (this.frameIndex >= this.frameSequence.length) {
            this.frameIndex = 0;
        }

        GameManager.instance.hud.drawCommandIcons(g, 0, 7);
    }
}
