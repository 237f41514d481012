/*
 * Holds a large block of scene and UI state for one screen and draws several overlays from it:
 * scrolling text, a square-grid blackout, top and bottom letterbox bars, a sliding caption bar and
 * a three-slot save menu. Draw methods run once per frame and advance their own counters as a side
 * effect, so the speed of every animation is tied to how often they are called. Saving goes
 * through drawSaveMenu. Once the confirm line has grown wide enough, saveSlot rewrites the slot
 * summaries in record 1, and saveProgress writes the full party and progress state to record 2, 3
 * or 4, depending on the cursor row.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState {
    boolean enabled;
    int entryCount = 21;
    /**
     * Sized once at construction from entryCount (21 << 1 = 42 ints). Changing entryCount later
     * does not resize this array.
     */
    public int[] entryPairs = new int[entryCount << 1];
    public int amount;
    public int fadeDirection;
    public Party currentMenu;
    private Image[] glowImages;
    public Image background;
    String[] labels;
    public boolean dialogVisible;
    public int dialogIndex;
    int mode;
    private String[] questTexts;
    int frameCount;
    int tick;
    public boolean animating;
    private Vector items;
    private int[] indices;
    private Vector effects;
    String title;
    public boolean active;
    private Actor actor;
    private int baseY;
    int columns;
    private int[] levels;
    int rows;
    int step;
    private int timer;
    private Image[] explosionImages;
    private Vector eventQueue;
    int index;
    int count;
    int total;
    int offset;
    int target;
    public boolean exitRequested;
    private String[] hints;
    int chapter;
    private int[] scores;
    public boolean busy;
    private Vector dialogQueue;
    private int[] rewards;
    public boolean confirmed;
    public boolean paused;
    public boolean finished;
    public boolean visible;
    public boolean locked;
    public int score;
    boolean loaded;
    /**
     * Cache of the wrapped lines from drawScrollingText; reset2 clears it so the next call wraps
     * the text again.
     */
    private Vector mapNodes;
    /**
     * Scroll offset in pixels for drawScrollingText, subtracted from each line's y. It starts
     * negative so the text begins below the top of the clip.
     */
    private int maxScrollY;
    int phase;
    /**
     * Half the side of each blackout square, changed by one per shake call.
     */
    private int shakeAmount;
    public boolean drawing;
    /**
     * minX, maxX and minY hold the battle panel offsets copied by saveSceneState and written back
     * by applySceneSettings for scenes 62 to 69.
     */
    private int minX;
    private int maxX;
    private int minY;
    String message;
    int delay;
    int endIndex;
    public int[] flagTable;
    public Hashtable cache;
    private Image[] borderImages;
    private boolean isReady;
    public int lineWidth;
    private int baseY2;
    boolean confirming;
    private int confirmWidth;
    private String[] captions;
    boolean confirmPending;
    private int fontSize;
    int bottomY;
    /**
     * One summary per save slot; -1 marks an empty slot, and any other value is used as an index
     * into placeNames when drawing.
     */
    private int[] choiceResults;
    /**
     * Three rows of six summary ints per slot, filled by saveSlot: lead member id,
     * skillCooldown[0], gold, year, month (1 to 12) and day.
     */
    private int[][] routes;
    /**
     * Letterbox state for drawFade: 0 off, 1 growing, 2 held and 3 shrinking.
     */
    int dialogY;
    private int fadeSize;
    private int fadeDuration;
    String caption;
    public int alpha;           // scene/phase index
    public boolean gameOver;
    int counter;

    public final void reset2() {
        this.mapNodes = null;
        this.maxScrollY = -20;
    }

    /**
     * Draws the wrapped text inside the clip box and moves it up one pixel per call. Anchor 20 is
     * TOP|LEFT, so each line's y is its top edge.
     */
    private void drawScrollingText(Graphics graphics, String text, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.setColor(248, 182, 68);
        if (this.mapNodes == null) {
            // Wraps only on the first call after reset2, so a different text passed later is
            // ignored until mapNodes is cleared again.
            this.mapNodes = ResourceUtils.wrapText(text, GameConfig.font, width, "~");
        }
        int lineIndex = 0;
        while (lineIndex < this.mapNodes.size()) {
            String line = (String) this.mapNodes.elementAt(lineIndex);
            graphics.drawString(line, x, y + lineIndex * GameConfig.fontHeight - this.maxScrollY, 20);
            lineIndex++;
        }
        this.maxScrollY = this.maxScrollY + 1;
        // restart from below once the last line has scrolled past the top
        if (y + this.mapNodes.size() * GameConfig.fontHeight - this.maxScrollY < y) {
            this.maxScrollY = -height;
        }
        // Restores the full 320x240 clip so later drawing is not cut to the text box.
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * While phase is positive, fills an 18 by 14 grid of black squares centred on 20-pixel cells,
     * each 2*shakeAmount wide. At shakeAmount 10 the squares are 20x20 and cover a 360x280 area,
     * more than the full screen. The drawing flag reports whether the grid was drawn this frame.
     */
    public final void drawBlackout(Graphics graphics) {
        this.drawing = true;
        if (this.phase > 0) {
            int row = 0;
            while (row < 14) {
                int col = 0;
                do {
                    graphics.setColor(0);
                    graphics.fillRect(col * 20 + 10 - this.shakeAmount, row * 20 + 10 - this.shakeAmount, this.shakeAmount << 1, this.shakeAmount << 1);
                } while ((++col) < 18);
                ++row;
            }
        } else {
            this.drawing = false;
        }
    }

    /**
     * A positive dir grows the squares and a negative dir shrinks them; dir 0 does nothing.
     * Growing beyond 10 sets phase to 720. Shrinking stops phase only when shakeAmount falls below
     * 0, so phase mainly acts as an on/off flag for drawBlackout.
     */
    public final void shake(int dir) {
        // The phase > 0 guard means shrinking never starts from an idle state, so shakeAmount
        // cannot be pushed below zero from rest.
        if (this.phase > 0 && dir < 0) {
            this.phase--;
            this.shakeAmount--;
            if (this.shakeAmount < 0) {
                this.phase = 0;
            }
        }
        if (dir > 0) {
            this.phase++;
            this.shakeAmount++;
            if (this.shakeAmount > 10) {
                this.phase = 720;
            }
        }
    }

    /**
     * Applies fixed per-scene settings keyed on alpha. Several listed scenes set gameOver, and
     * some also reconfigure the battle screen panel and the party.
     */
    public final void applySceneSettings() {
        if (this.alpha == 35 || this.alpha == 45 || this.alpha == 109 || this.alpha == 117 || this.alpha == 150 || this.alpha == 167 || this.alpha == 196) {
            this.gameOver = true;
        }
        if (this.alpha == 117) {
            this.currentMenu.removeMember(3);
            GameManager.instance.battleScreen.panelX = 276;
            GameManager.instance.battleScreen.panelY = 216;
            GameManager.instance.battleScreen.panelMode = 2;
            GameManager.instance.battleScreen.panelVisible = true;
            GameManager.instance.battleScreen.panelWidth = 240;
            GameManager.instance.battleScreen.panelHeight = 240;
            GameManager.instance.battleScreen.panelFrames = 9;
        }
        if (this.alpha == 109) {
            this.currentMenu.memberIds[0] = 0;
            this.currentMenu.frame = 2;
            this.currentMenu.spriteOffsetY = 200;
            GameManager.instance.battleScreen.bannerShown = true;
            GameManager.instance.battleScreen.panelX = 137;
            GameManager.instance.battleScreen.panelWidth = 168;
            GameManager.instance.battleScreen.panelHeight = 178;
            GameManager.instance.battleScreen.panelY = GameManager.instance.battleScreen.panelHeight;
            GameManager.instance.battleScreen.panelFrames = 4;
            GameManager.instance.battleScreen.panelMode = 6;
        }
        // Restores the offsets that saveSceneState stored. Note that the restore tests alpha,
        // while the save tests hud.stageId.
        if (this.alpha > 61 && this.alpha < 70) {
            GameManager.instance.battleScreen.panelOffsetX = this.minX;
            GameManager.instance.battleScreen.panelOffsetY = this.maxX;
            GameManager.instance.battleScreen.panelOffsetZ = this.minY;
        }
        if (this.alpha == 45) {
            GameManager.instance.battleScreen.panelVisible = true;
            GameManager.instance.battleScreen.panelWidth = 108;
            GameManager.instance.battleScreen.panelHeight = 288;
            GameManager.instance.battleScreen.panelFrames = 9;
        }
    }

    public final void saveSceneState() {
        // Copies the current panel offsets only while the stage id lies strictly between 61 and
        // 70; otherwise the previously stored values are kept.
        if (GameManager.instance.hud.stageId > 61 && GameManager.instance.hud.stageId < 70) {
            this.minX = GameManager.instance.battleScreen.panelOffsetX;
            this.maxX = GameManager.instance.battleScreen.panelOffsetY;
            this.minY = GameManager.instance.battleScreen.panelOffsetZ;
        }
    }

    /**
     * Moves every flag in state 1 to state 2 and leaves every other value unchanged, so calling it
     * twice has the same effect as calling it once.
     */
    public final void markFlagsRead() {
        int i = 0;
        while (i < this.flagTable.length) {
            if (this.flagTable[i] == 1) {
                this.flagTable[i] = 2;
            }
            i++;
        }
    }

    /**
     * The second argument is ignored. Each call restarts the message with a delay of 50 and
     * endIndex 0.
     */
    public final void setMessage(String msg, int unused) {
        this.message = msg;
        this.delay = 50;
        this.endIndex = 0;
    }

    // Serializes the scene, party and progress into the given record.
    private void saveProgress(int recordId) {
        // The record carries no tags or lengths for its fixed parts, so its layout is defined only
        // by the order of these writes; inserting, removing or reordering a field shifts every
        // later value.
        ByteArrayOutputStream byteOut;
        DataOutputStream dataOut;
        byteOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(this.alpha);
            dataOut.writeInt(this.counter);
            dataOut.writeInt(this.chapter);
            dataOut.writeInt(GameScreen.stage);
            dataOut.writeInt(GameScreen.subStage);
            dataOut.writeInt(this.currentMenu.scrollX);
            dataOut.writeInt(this.currentMenu.scrollY);
            dataOut.writeInt(this.currentMenu.posX);
            dataOut.writeInt(this.currentMenu.posY);
            int i = 0;
            // Array lengths are not written, so a reader must already know the sizes of memberIds,
            // hp, skillUnlocks and the other arrays.
            while (i < this.currentMenu.memberIds.length) {
                dataOut.writeInt(this.currentMenu.memberIds[i]);
                i++;
            }
            dataOut.writeInt(this.currentMenu.gold);
            dataOut.writeInt(this.currentMenu.selectedIndex);
            int j = 0;
            while (j < this.currentMenu.hp.length) {
                dataOut.writeInt(this.currentMenu.hp[j]);
                dataOut.writeInt(this.currentMenu.maxHp[j]);
                dataOut.writeInt(this.currentMenu.mp[j]);
                dataOut.writeInt(this.currentMenu.maxMp[j]);
                dataOut.writeInt(this.currentMenu.skillCooldown[j]);
                dataOut.writeInt(this.currentMenu.buffTimers[j]);
                dataOut.writeInt(this.currentMenu.maxHpBonus[j]);
                dataOut.writeInt(this.currentMenu.atk[j]);
                dataOut.writeInt(this.currentMenu.def[j]);
                dataOut.writeInt(this.currentMenu.positions[j]);
                dataOut.writeInt(this.currentMenu.energyCost[j]);
                int k = 0;
                
                // skillUnlocks[j] and skillSlots[j] are read for each j below hp.length, so both
                // arrays need at least as many rows as hp.
                while (k < this.currentMenu.skillUnlocks[j].length) {
                    dataOut.writeInt(this.currentMenu.skillUnlocks[j][k]);
                    k++;
                }
                int l = 0;
                for (; l < this.currentMenu.skillSlots[j].length; ++l) {
                    dataOut.writeInt(this.currentMenu.skillSlots[j][l]);
                }
                j++;
            }
            int m = 0;
            while (m < this.currentMenu.equipSlots.length) {
                int n = 0;
                while (n < this.currentMenu.equipSlots[m].length) {
                    dataOut.writeInt(this.currentMenu.equipSlots[m][n]);
                    n++;
                }
                m++;
            }
            // Each key/count list is written as its size followed by key/count pairs. Keys and
            // counts are turned into ints through toString and parseInt, so every element must
            // print as a decimal integer.
            dataOut.writeInt(this.currentMenu.buffKeys.size());
            int o = 0;
            while (o < this.currentMenu.buffKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.buffKeys.elementAt(o).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.buffCounts.elementAt(o).toString()));
                o++;
            }
            dataOut.writeInt(this.currentMenu.debuffKeys.size());
            int p = 0;
            while (p < this.currentMenu.debuffKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.debuffKeys.elementAt(p).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.debuffCounts.elementAt(p).toString()));
                p++;
            }
            dataOut.writeInt(this.currentMenu.statusKeys.size());
            int q = 0;
            while (q < this.currentMenu.statusKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.statusKeys.elementAt(q).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.statusCounts.elementAt(q).toString()));
                q++;
            }
            dataOut.writeInt(this.currentMenu.itemKeys.size());
            int r = 0;
            while (r < this.currentMenu.itemKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.itemKeys.elementAt(r).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.itemCounts.elementAt(r).toString()));
                r++;
            }
            dataOut.writeInt(this.currentMenu.effectKeys.size());
            int s = 0;
            while (s < this.currentMenu.effectKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.effectKeys.elementAt(s).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.effectCounts.elementAt(s).toString()));
                s++;
            }
            dataOut.writeInt(this.currentMenu.summonKeys.size());
            int t = 0;
            while (t < this.currentMenu.summonKeys.size()) {
                dataOut.writeInt(Integer.parseInt(this.currentMenu.summonKeys.elementAt(t).toString()));
                dataOut.writeInt(Integer.parseInt(this.currentMenu.summonCounts.elementAt(t).toString()));
                t++;
            }
            int u = 0;
            while (u < this.flagTable.length) {
                dataOut.writeInt(this.flagTable[u]);
                u++;
            }
            int v = 0;
            while (v < this.currentMenu.slotLevels.length) {
                int w = 0;
                while (w < this.currentMenu.slotLevels[v].length) {
                    dataOut.writeInt(this.currentMenu.slotLevels[v][w]);
                    w++;
                }
                v++;
            }
            int x = 0;
            while (x < this.currentMenu.slotTimers.length) {
                int y = 0;
                while (y < this.currentMenu.slotTimers[x].length) {
                    dataOut.writeInt(this.currentMenu.slotTimers[x][y]);
                    y++;
                }
                x++;
            }
            // Three trailing boolean/int pairs are always written as false and 0.
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            dataOut.writeBoolean(false);
            dataOut.writeInt(0);
            byte[] data = byteOut.toByteArray();
            // The record is written only after the whole buffer is built. A parse failure or other
            // exception above leaves the record untouched and is swallowed silently.
            GameManager.instance.recordFile.write(recordId, data, 0, data.length);
            dataOut.close();
            byteOut.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * The id is boxed as an Integer of the same value, matching Integer keys in cache. An id that
     * is not present makes get return null and the name access throw.
     */
    public final String getRecordName(int recordId) {
        PlayerStats stats = (PlayerStats) this.cache.get(Integer.valueOf(String.valueOf(recordId)));
        return stats.name;
    }

    public final void drawSaveMenu(Graphics graphics) {
        // Runs once: it loads the slot summaries from record 1 when flag 1 is set and puts the
        // cursor on slot 0. An exception while reading leaves whatever summary values the arrays
        // already held.
        if (!this.isReady) {
            this.isReady = true;
            try {
                byte[] data = GameManager.instance.recordFile.read(1);

                if (GameManager.instance.isFlagSet(1)) {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                    DataInputStream dataIn = new DataInputStream(byteIn);
                    int i = 0;
                    // Reads 3 slots of 7 ints each (84 bytes), in the exact order saveSlot writes
                    // them.
                    while (i < 3) {
                        this.choiceResults[i] = dataIn.readInt();
                        int j = 0;
                        while (j < 6) {
                            this.routes[i][j] = dataIn.readInt();
                            j++;
                        }
                        i++;
                    }
                    dataIn.close();
                    byteIn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.lineWidth = 0;
            this.baseY = 18;
        }
        
        // Drawing slots
        graphics.setColor(42, 8, 30);
        // Because baseY is fixed at 18 here, baseY2 * baseY / 18 equals baseY2. For baseY2 = 200,
        // the panel top is 41 and the slots start at 41, 91 and 141, each 47 pixels tall with a
        // 3-pixel gap.
        graphics.fillRect(81, this.baseY2 * this.baseY / 18 - 159, 155, 158);
        
        graphics.setColor(87, 44, 34);
        graphics.fillRect(81, this.baseY2 * this.baseY / 18 - 159 + 50 * this.lineWidth, 155, 47);

        int i = 0;
        do {
            if (this.choiceResults[i] == -1) {
                if (this.lineWidth == i) {
                    graphics.setColor(87, 44, 34);
                } else {
                    graphics.setColor(42, 8, 30);
                }
                graphics.fillRect(81, this.baseY2 * this.baseY / 18 - 159 + i * 50, 155, 47);
                graphics.setColor(16777215);
                // Anchor 17 is TOP|HCENTER, so these strings are centred on their x.
                graphics.drawString(new StringBuffer().append("").append(i + 1).toString(), 86, this.baseY2 * this.baseY / 18 - 159 + i * 50 + 20, 17);
                graphics.drawString("Không ghi lại", 160, this.baseY2 * this.baseY / 18 - 159 + i * 50 + 20, 17);
            } else {
                graphics.setColor(16777215);
                graphics.drawString(new StringBuffer().append("").append(i + 1).toString(), 86, this.baseY2 * this.baseY / 18 - 159 + i * 50 + 20, 17);

                graphics.setColor(65280);
                graphics.drawString(this.placeNames[this.choiceResults[i]], 160, this.baseY2 * this.baseY / 18 - 150 + i * 50, 17);

                // saved date: year, month (zero-padded) and day
                this.drawNumberRight(graphics, 160, this.baseY2 * this.baseY / 18 - 165 + i * 50 + 21 + 18, this.routes[i][3]);

                // Zero-pads one-digit months: month 3 draws a 0 at x 172 and then the 3 at x 177.
                if (this.routes[i][4] < 10) {
                    this.drawNumberRight(graphics, 172, this.baseY2 * this.baseY / 18 - 165 + i * 50 + 21 + 18, 0);
                }

                this.drawNumberRight(graphics, 177, this.baseY2 * this.baseY / 18 - 165 + i * 50 + 21 + 18, this.routes[i][4]);
                this.drawNumberLeft(graphics, 184, this.baseY2 * this.baseY / 18 - 165 + i * 50 + 21 + 18, this.routes[i][5]);
            }
        } while ((++i) < 3);

        if (!this.confirming) {
            if (this.confirmPending) {
                this.drawSlide(graphics, 0);
            }
        } else {
            // The confirm line grows 3 pixels per frame, so reaching 100 takes 34 frames (102
            // pixels), after which the save runs once.
            this.confirmWidth += 3;
            this.drawSlide(graphics, 5);
            graphics.fillRect(160 - this.confirmWidth / 2, 116, this.confirmWidth, 1);

            if (this.confirmWidth >= 100) {
                this.resetConfirm(false);
                // The summary is saved before the full record: bottomY becomes this slot's
                // choiceResults entry, and the cursor row 0 to 2 selects record 2 to 4.
                this.saveSlot(this.bottomY);
                this.saveProgress(this.lineWidth + 2);
                this.dialogVisible = true;
                this.dialogIndex = 11;
                this.confirming = false;
                this.confirmWidth = 0;
                this.resetConfirm(false);
            }
        }
    }

    /**
     * The argument is ignored. Resetting fontSize makes the next drawSlide start its bar from zero
     * height.
     */
    public final void resetConfirm(boolean arg) {
        this.confirmPending = false;
        this.fontSize = 0;
    }

    /**
     * Draws a bar centred on y = 120 - fontHeight that grows 5 pixels taller per call up to
     * 2*fontHeight, and shows captions[layer] only once it is full. With fontHeight 16 it grows 0,
     * 5, ... 30, then is clamped to 32, and the text appears on the next call.
     */
    public final void drawSlide(Graphics graphics, int layer) {
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(76, 41, 54);

        // advanceStage is called on every draw, and its result picks the full 320-pixel width or
        // an inset 284-pixel bar.
        if (this.advanceStage() != 1) {
            graphics.fillRect(0, 120 - GameConfig.fontHeight - this.fontSize / 2, 320, this.fontSize);
        } else {
            graphics.fillRect(18, 120 - GameConfig.fontHeight - this.fontSize / 2, 284, this.fontSize);
        }

        if (this.fontSize < GameConfig.fontHeight << 1) {
            this.fontSize += 5;
            if (this.fontSize > GameConfig.fontHeight << 1) {
                this.fontSize = GameConfig.fontHeight << 1;
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawString(this.captions[layer], 160,
                    120 - GameConfig.fontHeight - this.fontSize / 2 + GameConfig.fontHeight / 2, 17);
        }
    }

    /**
     * Moves the slot cursor up with wraparound (0 goes to 2) and ignores input while a
     * confirmation is pending or running.
     */
    public final void moveCursorUp() {
        if (this.confirming || this.confirmPending) {
            return;
        }
        if (this.lineWidth > 0) {
            this.lineWidth--;
        } else {
            this.lineWidth = 2;
        }
    }

    /**
     * Moves the slot cursor down with wraparound (2 goes to 0), under the same lock as
     * moveCursorUp.
     */
    public final void moveCursorDown() {
        if (this.confirming || this.confirmPending) {
            return;
        }
        if (this.lineWidth < 2) {
            this.lineWidth++;
        } else {
            this.lineWidth = 0;
        }
    }

    // Stores the selected slot's summary and writes all slot summaries to record 1.
    private void saveSlot(int slotIndex) {
        Calendar calendar = Calendar.getInstance();
        ByteArrayOutputStream byteOut;
        DataOutputStream dataOut;
        byteOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // Only the cursor's slot changes, but all three slots are rewritten, so record 1
            // always holds the full 84-byte summary.
            this.choiceResults[this.lineWidth] = slotIndex;

            this.routes[this.lineWidth][0] = this.currentMenu.memberIds[0];
            this.routes[this.lineWidth][1] = this.currentMenu.skillCooldown[0];
            this.routes[this.lineWidth][2] = this.currentMenu.gold;
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based,
            // hence the + 1.
            this.routes[this.lineWidth][3] = calendar.get(1);
            this.routes[this.lineWidth][4] = calendar.get(2) + 1;
            this.routes[this.lineWidth][5] = calendar.get(5);

            int i = 0;
            while (i < 3) {
                dataOut.writeInt(this.choiceResults[i]);
                int j = 0;
                while (j < 6) {
                    dataOut.writeInt(this.routes[i][j]);
                    j++;
                }
                i++;
            }
            byte[] data = byteOut.toByteArray();
            GameManager.instance.recordFile.write(1, data, 0, data.length);
            dataOut.close();
            byteOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws black bars at the top and bottom and steps their height by 3 per frame according to
     * dialogY. With fadeDuration 40 the height grows 0, 3, ... 39, 42 and then switches to the
     * held state, so it can overshoot by up to 2.
     */
    public final void drawFade(Graphics graphics) {
        if (this.dialogY != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, this.fadeSize);
            graphics.fillRect(0, 240 - this.fadeSize, 320, this.fadeSize);
            if (this.dialogY == 1) {
                if (this.fadeSize < this.fadeDuration) {
                    this.fadeSize += 3;
                } else {
                    this.dialogY = 2;
                }
            } else if (this.dialogY == 3) {
                // Shrinking by 3 can step past zero (40 ends at -2). The reset to 0 when leaving
                // state 3 keeps the next fade starting from an empty bar.
                if (this.fadeSize > 0) {
                    this.fadeSize -= 3;
                } else {
                    this.dialogY = 0;
                    this.fadeSize = 0;
                }
            }
        }
    }

    /**
     * Setting 1 starts the bars closing and 3 starts them opening; drawFade itself moves 1 to 2
     * and 3 to 0.
     */
    public final void setFadeMode(int mode) {
        this.dialogY = mode;
    }

    public final int getFadeMode() {
        return this.dialogY;
    }

    /**
     * In every case caption ends up equal to text, including null.
     */
    public final void setSubtitle(String text) {
        if (this.caption == null || text == null || !text.equals(this.caption)) {
            this.caption = text;
        }
    }

    /**
     * Resets gold, summons and the party's stats to fixed starting values. maxHp[0] is set before
     * the loop so member 0 starts at a full 300 hp.
     */
    private void resetLevelData() {
        this.currentMenu.gold = 0;
        this.currentMenu.summonKeys.removeAllElements();
        this.currentMenu.summonCounts.removeAllElements();

        currentMenu.maxHp[0] = 300;
        currentMenu.maxMp[0] = 50;
        currentMenu.atk[0] = 55;
        currentMenu.def[0] = 25;

        this.currentMenu.selectedIndex = 0;

        int i = 0;
        
        while (i < this.currentMenu.hp.length) {
            this.currentMenu.hp[i] = this.currentMenu.maxHp[i];
            this.currentMenu.skillCooldown[i] = 1;
            this.currentMenu.buffTimers[i] = 0;
            this.currentMenu.maxHpBonus[i] = 50;
            i++;
        }

        // Set after the loop, so member 3 starts at 2000 of 4500 hp instead of full.
        currentMenu.hp[3] = 2000;
        currentMenu.maxHp[3] = 4500;

        // Members 0 to 2 get five empty (-1) skill slots, and members 3 and 4 get a single slot
        // holding 0.
        this.currentMenu.skillSlots = new int[][]{{-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1}, {0}, {0}};

        i = 0;
        // Runs after maxMp[0] is set to 50, so every member's mp is refilled to its current
        // maximum.
        while (i < this.currentMenu.mp.length) {
            this.currentMenu.mp[i] = this.currentMenu.maxMp[i];
            i++;
        }
    }
}
