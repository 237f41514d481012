package app.midlet;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas drives: keys, one update per frame, then a paint.
 */
public interface GameScreen {

    void onKey(int keyCode);

    void update();

    void render(Graphics g);
}
