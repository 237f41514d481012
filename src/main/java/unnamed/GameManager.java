/*
 * Creates the display, the game canvas and its loop thread, then acts as the central screen
 * switcher. switchScreen(id) builds or reuses one screen, drops the references to others and hands
 * the chosen screen to the canvas. Screens reach the hud, the battle scene, the sound player and
 * the save flags through the static instance. Save flags live in the DYJT record store as strings
 * and are read back by isFlagSet.
 */
package unnamed;

import app.midlet.GameCanvas;
import app.midlet.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameManager {

    public static GameManager instance = null;
    private SplashScreen splash;
    private SoundPromptScreen soundPromptScreen;
    private MenuScreen titleScreen;
    private HelpScreen helpScreen;
    WorldScreen worldScreen;
    public BattleScene battleScene;
    private SoundScreen soundScreen;
    private GameCanvas canvas;
    private Display display;
    MyMIDlet midlet;
    public BattleState hud;
    public boolean soundOn;
    public SoundPlayer sound = SoundPlayer.getInstance();
    public RecordFile recordFile;
    public PurchaseDialog mainMenu;
    public int screenId;
    private boolean firstRun = true;
    private boolean titleVisited;

    public GameManager(MyMIDlet midlet) {
        this.midlet = midlet;
        if (display == null) {
            display = Display.getDisplay(this.midlet);
        }
        if (canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }

        switchScreen(0);
        // instance is assigned only after switchScreen(0), so on first start the splash screen is
        // built while GameManager.instance is still null.
        instance = this;
        hud = new BattleState();
        hud.loadImages();
    }

    /**
     * Shows screen id; ids 2, 9 and unknown ids do nothing. Several cases null out other
     * screens so they are rebuilt on the next visit.
     */
    public final void switchScreen(int id) {
        switch (id) {
            case 0:
                mainMenu = new PurchaseDialog();
                splash = new SplashScreen();
                canvas.setScreen(splash);
                return;
            case 1:
                splash = null;
                String name = "DYJT";
                // An existing DYJT store is reused; otherwise a new one gets five records, each
                // the string "0", which isFlagSet reads as unset.
                if (recordExists(name)) {
                    recordFile = new RecordFile(name);
				} else {
                    name = "DYJT";

                    try {
                        RecordStore.deleteRecordStore(name);
                    } catch (RecordStoreException ex) {
                    }
                    recordFile = new RecordFile("DYJT");
                    String data = "0";
                    byte[] extra;
                    extra = data.getBytes();
                    recordFile.addRecord(extra, 0, extra.length);
                    data = "0";
                    extra = data.getBytes();
                    recordFile.addRecord(extra, 0, extra.length);
                    data = "0";
                    extra = data.getBytes();
                    recordFile.addRecord(extra, 0, extra.length);
                    data = "0";
                    extra = data.getBytes();
                    recordFile.addRecord(extra, 0, extra.length);
                    data = "0";
                    extra = data.getBytes();
                    recordFile.addRecord(extra, 0, extra.length);
                    
                    
                }
                soundPromptScreen = new SoundPromptScreen();
                canvas.setScreen(soundPromptScreen);
                return;
            case 3:
                soundPromptScreen = null;
                // screenId 0 tells the help and sound screens to return to the title; help, world
                // and battle are dropped so they are rebuilt on the next visit.
                titleVisited = true;
                screenId = 0;
                helpScreen = null;
                worldScreen = null;
                battleScene = null;
                if (titleScreen == null) {
                    titleScreen = new MenuScreen();
                }
                canvas.setScreen(titleScreen);
                return;
            case 4:
                helpScreen = new HelpScreen(1);
                canvas.setScreen(helpScreen);
                return;
            case 5:
                helpScreen = new HelpScreen(0);
                canvas.setScreen(helpScreen);
                return;

            case 6:
                soundScreen = new SoundScreen();
                canvas.setScreen(soundScreen);
                return;

            case 7:
                // Coming back to the world after a title visit resets hud.party. The very
                // first entry keeps it.
                if (!firstRun && titleVisited) {
                    hud.party = new Party();
                }
                titleVisited = false;
                firstRun = false;
                battleScene = null;
                helpScreen = null;
                soundScreen = null;
                titleScreen = null;
                if (worldScreen == null) {
                    worldScreen = new WorldScreen();
                }
                // screenId 1 marks the world, so key -7 on the help or sound screen returns here.
                screenId = 1;
                canvas.setScreen(worldScreen);
                return;

            case 8:
                if (instance.soundOn) {
                    instance.sound.stop();
                }

                worldScreen = null;
                helpScreen = null;
                soundScreen = null;
                titleScreen = null;
                // The battle scene is reused when it still exists; cases 3 and 7 null it, so a
                // visit to the title or world leads to a fresh battle.
                if (battleScene == null) {

                    battleScene = new BattleScene();
                }
                screenId = 2;
                canvas.setScreen(battleScene);
                return;

            case 10:
                if (mainMenu == null) {
                    mainMenu = new PurchaseDialog();
                }
                canvas.setScreen(mainMenu);
                return;
        }
    }

    /**
     * Only RecordStoreNotFoundException counts as missing; any other open failure still returns
     * true. When rs stays null, the close in finally throws and that exception is caught.
     */
    private static boolean recordExists(String name) {
        boolean exists = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException notFound) {
            exists = false;
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return exists;
    }

    /**
     * Only the exact text "0" reads as false; anything else, including an empty record, reads as
     * true.
     */
    public final boolean isFlagSet(int index) {
        String s = null;
        byte[] bytes = recordFile.getRecord(index);
        s = new String(bytes, 0, bytes.length);
        if (s.equals("0")) {
            return false;
        } else {
            return true;
        }
    }
}
