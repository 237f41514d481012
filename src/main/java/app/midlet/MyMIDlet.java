package app.midlet;

import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;

public class MyMIDlet extends MIDlet {

    protected void startApp() {
        try {
            // Constructing the manager starts the whole game, on the first start only: a resume
            // after a pause finds it built. Any exception it throws shuts the MIDlet down at once.
            if (GameManager.instance == null) {
                new GameManager(this);
            }
        } catch (Exception e) {
            destroyApp(false);
            notifyDestroyed();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
