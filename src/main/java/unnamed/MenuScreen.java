/*
 * Shows the title menu: six items on a vertical wheel inside a panel that opens and closes. onKey
 * only records intent by setting a spin direction, entering or leaving confirm mode, or starting
 * the panel close. update moves spinOffset 3 px per tick and steps index when a spin completes.
 * render draws the panel and calls activateSelection once a close has finished. Confirm mode hands
 * drawing and cursor moves to the hud's save menu. canContinue, set in the constructor, decides
 * the icon order in loadImages and the roles of items 0 and 1.
 */
package unnamed;

import app.midlet.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen {
    /**
     * Selected item, 0 to itemCount - 1. Only update changes it, when a spin completes.
     */
    private int index;
    private int itemCount;
    private boolean canContinue;
    /**
     * 0 means idle, 1 means spinning up toward the previous item, and 2 means spinning down toward
     * the next item.
     */
    private int spinDirection;
    /**
     * Pixel shift of the wheel during a spin. It moves in steps of 3 between -15 and 15, and it
     * returns to 0 when index changes.
     */
    private int spinOffset;
    private boolean confirmMode;
    private Image background;
    /**
     * Half-height of the panel in pixels. It grows by 5 up to 30 while open and shrinks by 5 to 0
     * while closing.
     */
    private int panelHeight;
    private boolean panelClosing;
    /**
     * Sixteen-entry cycle of vertical offsets from -2 to 2, used to bob the title and the two name
     * images.
     */
    private int[] bobOffsets;
    private int bobIndex;
    private Image[] menuIcons;
    private Image titleImage;
    private Image ornamentImage;
    private Image[] nameImages;

    public MenuScreen() {
        this.index = 0;
        this.itemCount = 6;
        this.bobOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1, 0, 0, -1, -1, -2, -2, -1, -1};
        if (GameManager.instance.soundOn) {
            GameManager.instance.sound.select(0);
            GameManager.instance.sound.playBackground();
        }
        GameManager.instance.hud.reset();
        GameManager.instance.hud.setStage(0);
        this.index = 0;
        // A save counts as present when any of flags 2, 3 or 4 is set.
        this.canContinue = (GameManager.instance.isFlagSet(2) ? true : (GameManager.instance.isFlagSet(3) ? true : GameManager.instance.isFlagSet(4)));
        // Must run after canContinue is set, because loadImages swaps icons based on it.
        this.loadImages();
        GameManager.instance.hud.loadState();
    }

    public final void onKey(final int keyCode) {
        // While a dialog shows, every key is swallowed; fire only sets dialogTicks to 50.
        if (GameManager.instance.hud.dialogVisible) {
            if (keyCode == -5 || keyCode == 53) {
                GameManager.instance.hud.dialogTicks = 50;
            }
            return;
        }
        switch (keyCode) {
            // The -7 key only leaves confirm mode and resets the hud stage. Outside confirm mode
            // it does nothing.
            case -7: {
                if (this.confirmMode) {
                    this.confirmMode = false;
                    GameManager.instance.hud.resetStage();
                    break;
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                if (this.confirmMode) {
                    this.activateSelection();
                    break;
                }
                // The selection runs once the panel has finished closing
                if (this.panelHeight >= 25) {
                    this.panelClosing = true;
                    break;
                }
                break;
            }
            case -1:
            case 50: {
                if (this.confirmMode) {
                    GameManager.instance.hud.moveCursorUp();
                    break;
                }
                // Setting a direction mid-spin reverses the wheel from its current offset instead
                // of starting over.
                this.spinDirection = 1;
                break;
            }
            case -2:
            case 56: {
                if (this.confirmMode) {
                    GameManager.instance.hud.moveCursorDown();
                    break;
                }
                this.spinDirection = 2;
                break;
            }
        }
    }

    /**
     * Items 0 and 1 swap roles with canContinue, matching the swapped icons. With a save, item 0
     * opens confirm mode and item 1 starts through captionShowing. Without a save, it is the
     * reverse. Items 2 to 4 switch screens, and item 5 ends the MIDlet.
     */
    private void activateSelection() {
        switch (this.index) {
            case 0: {
                if (this.canContinue) {
                    if (!this.confirmMode) {
                        this.confirmMode = true;
                    } else if (GameManager.instance.hud.pollPhase() == 1) {
                        // If the flag at saveCursor + 2 is not set, dialog 47 shows and confirm
                        // mode stays on.
                        if (!GameManager.instance.isFlagSet(GameManager.instance.hud.saveCursor + 2)) {
                            GameManager.instance.hud.dialogVisible = true;
                            GameManager.instance.hud.dialogIndex = 47;
                            return;
                        }
                        this.confirmMode = false;
                        GameManager.instance.hud.loadRequested = true;
                        GameManager.instance.switchScreen(7);
                    }
                } else {
                    GameManager.instance.hud.captionShowing = true;
                    GameManager.instance.mainMenu.selectItem(0);
                    GameManager.instance.switchScreen(7);
                }
                // Runs after every case 0 path except the early return for dialog 47.
                GameManager.instance.hud.setStage(0);
                break;
            }
            case 1: {
                if (this.canContinue) {
                    GameManager.instance.hud.captionShowing = true;
                    GameManager.instance.mainMenu.selectItem(0);
                    GameManager.instance.switchScreen(7);
                } else {
                    // In this branch confirm mode never loads a game: once it is on, each confirm
                    // press shows dialog 47.
                    if (this.confirmMode) {
                        GameManager.instance.hud.dialogVisible = true;
                        GameManager.instance.hud.dialogIndex = 47;
                        return;
                    }
                    GameManager.instance.hud.setStage(0);
                    this.confirmMode = true;
                }
                GameManager.instance.hud.setStage(0);
                break;
            }
            case 2: {
                GameManager.instance.switchScreen(6);
                break;
            }
            case 3: {
                GameManager.instance.switchScreen(4);
                break;
            }
            case 4: {
                GameManager.instance.switchScreen(5);
                break;
            }
            case 5: {
                GameManager.instance.midlet.notifyDestroyed();
                break;
            }
        }
    }

    /**
     * A spin lasts 5 ticks of 3 px each until reaching ±15. Then index steps and wraps, so
     * spinning up from item 0 selects item 5, and spinning down from item 5 selects item 0.
     */
    public final void update() {
        if (this.spinDirection == 1) {
            this.spinOffset -= 3;
            if (this.spinOffset <= -15) {
                this.spinOffset = 0;
                this.spinDirection = 0;
                this.index = ((this.index > 0) ? (this.index-1) : (this.itemCount - 1));
            }
        } else if (this.spinDirection == 2) {
            this.spinOffset += 3;
            if (this.spinOffset >= 15) {
                this.spinOffset = 0;
                this.spinDirection = 0;
                this.index = ((this.index < this.itemCount - 1) ? (this.index + 1) : 0);
            }
        }
    }

    public final void render(final Graphics graphics) {
        try {
            // The background is loaded on first render. A load failure is swallowed and leaves it
            // null, and the next frame tries again.
            if (this.background == null) {
                this.background = Image.createImage("/game2/map.png");
            }
        } catch (Exception ex) {
        }
        // Three copies placed 120 px apart tile the 320 px screen width.
        for (int i = 0; i < 3; ++i) {
            graphics.drawImage(this.background, i * 120, 0, 20);
        }
        graphics.setClip(0, 0, 320, 240);
        if (!this.confirmMode) {
            graphics.setColor(42, 8, 30);
            // The panel is centred on y = 180 and spans panelHeight pixels above and below that
            // line, with an ornament on each edge.
            graphics.fillRect(0, 180 - this.panelHeight, 320, this.panelHeight << 1);
            graphics.drawImage(this.ornamentImage, 160, 180 - this.panelHeight, 17);
            graphics.drawImage(this.ornamentImage, 160, 180 + this.panelHeight, 17);
            if (!this.panelClosing) {
                if (this.panelHeight < 30) {
                    this.panelHeight += 5;
                } else {
                    ++this.bobIndex;
                    // bobIndex wraps to 0 after the last of the 16 offsets.
                    if (this.bobIndex > this.bobOffsets.length - 1) {
                        this.bobIndex = 0;
                    }
                    graphics.setClip(0, 180 - this.panelHeight + 3, 320, (this.panelHeight << 1) - 6);
                    // Each item has two icons: even index when selected, odd otherwise
                    for (int i = -2; i < 3; ++i) {
                        // Draws the selected item at i = 0 with two neighbours on each side.
                        // Adding itemCount keeps the modulo non-negative, so index 0 with i = -2
                        // gives item 4.
                        final int item = (i + this.index + this.itemCount) % this.itemCount;
                        // With the panel fully open (30), the selected icon is centred at y = 180
                        // and its neighbours sit 18 px apart. All of them are shifted by
                        // -spinOffset while spinning.
                        graphics.drawImage(this.menuIcons[(i == 0) ? (item << 1) : ((item << 1) + 1)], 160, 180 - this.panelHeight + 4 + 18 + i * 18 - this.spinOffset + 8, 3);
                    }
                    graphics.setClip(0, 0, 320, 240);
                    graphics.drawImage(this.nameImages[0], 160, 180 - this.panelHeight - 11 - this.bobOffsets[this.bobIndex], 17);
                    graphics.drawImage(this.nameImages[1], 160, 180 + this.panelHeight - 1 + this.bobOffsets[this.bobIndex], 17);
                }
            } else if (this.panelHeight > 0) {
                // Closing shrinks 5 px per frame. The selection therefore runs from render once
                // the height reaches 0, not from onKey.
                this.panelHeight -= 5;
            } else {
                this.panelClosing = false;
                this.activateSelection();
            }
        }
        // In confirm mode the hud's save menu replaces the title image, and the panel above is
        // skipped.
        if (this.confirmMode) {
            GameManager.instance.hud.drawSaveMenu(graphics);
            GameManager.instance.hud.drawStage(graphics, 0, 1);
        } else {
            graphics.drawImage(this.titleImage, 160, 8 + this.bobOffsets[this.bobIndex] - 10, 17);
        }
        // The dialog is drawn last so it appears over the menu or the save menu.
        GameManager.instance.hud.updateDialog(graphics);
    }

    private void loadImages() {
        try {
            // Twelve slots, two per item, filled by repeated reads of the menu data. The ornament
            // read further on passes true instead of false.
            this.menuIcons = new Image[12];
            for (int i = 0; i < this.menuIcons.length; ++i) {
                this.menuIcons[i] = ResourceUtils.loadImageStream("/data/menu.bin", false);
            }
            // Without a saved game the first two entries swap places
            if (!this.canContinue) {
                // Items 0 and 1 trade both their selected icons (slots 0 and 2) and their plain
                // icons (slots 1 and 3).
                final Image selectedIcon = this.menuIcons[0];
                this.menuIcons[0] = this.menuIcons[2];
                this.menuIcons[2] = selectedIcon;
                final Image plainIcon = this.menuIcons[1];
                this.menuIcons[1] = this.menuIcons[3];
                this.menuIcons[3] = plainIcon;
            }
            this.ornamentImage = ResourceUtils.loadImageStream("/data/menu.bin", true);
            this.titleImage = Image.createImage("/img/menu.png");
            (this.nameImages = new Image[2])[0] = Image.createImage("/popName/all/name10.png");
            this.nameImages[1] = Image.createImage("/popName/all/name11.png");
        } catch (Exception ex) {
        }
    }
}
