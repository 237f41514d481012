/*
 * Sound toggle page. The select keys flip GameManager.soundOn, either stopping the player or
 * fetching it again and playing it. render shows the current setting, and key -7 goes back to the
 * title or the world according to screenId.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.midlet.GameScreen;

public final class SoundScreen implements GameScreen {

    public SoundScreen() {
    }


    public final void onKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case 53: // 5
            case -5:
                if (GameManager.instance.soundOn) {
                    GameManager.instance.soundOn = false;
                    GameManager.instance.sound.stop();
                } else {
                    GameManager.instance.soundOn = true;
                    // The player is fetched again from SoundPlayer.getInstance() before playing,
                    // replacing the manager's reference.
                    GameManager.instance.sound = SoundPlayer.getInstance();
                    GameManager.instance.sound.play();
                }
                break;
            case -7:
                if (GameManager.instance.screenId == 0) {
                    GameManager.instance.switchScreen(3);
                } else if (GameManager.instance.screenId == 1) {
                    GameManager.instance.hud.setStage(0);
                    GameManager.instance.switchScreen(7);
                }
                break;
        }
    }

    public final void update() {
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        GameManager.instance.hud.drawStage(g, 0, 1);
        g.setColor(255, 255, 255);
        if (GameManager.instance.soundOn) {
            g.drawString("Âm thanh(Mở)", 160, 80, 17);
        } else {
            g.drawString("Âm thanh(Đóng)", 160, 80, 17);
        }
    }
}
