/*
 * Draws and drives several menu panels on a 320-pixel-wide screen with MIDP Graphics: an item list
 * that tallies an amount against the party's gold, a three-option frame, a member detail view with
 * equipment slots and a picker popup, and a member stats sheet. All of them read from and write
 * back to the shared Party held in currentMenu, and they look up PlayerStats records in cache by
 * item id. The cursor methods (moveUp, moveDown, confirm) only change fields. The draw methods
 * read those fields on the next paint and also record values for the highlighted row, such as
 * costs, costPreview, costValue and lastKey, so a paint must happen before anything reads them.
 * selectCategory or setList must run before drawList or confirm, because they fill entries,
 * eventQueue and the per-row arrays.
 */
package unnamed;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState {

    boolean active;
    public int[] slotValues = new int[slotCount << 1];
    public int state;
    /**
     * Shared party data: the lists, counts, gold and member stats are all read from and written
     * back through this reference.
     */
    public Party currentMenu;
    private Image[] frameImages;
    public boolean confirmed;
    public int dialogIndex;
    int step;
    private Image[] iconImages;
    int phase;
    private int[] rowValues;
    private AnimSprite cursor;
    private int panelY;
    private int panelWidth;
    /**
     * offsets[bobIndex] is added on one side and subtracted on the other when arrows are placed,
     * so paired arrows move apart and together as bobIndex changes.
     */
    private int[] offsets;
    private int bobIndex;
    Image[] icons;
    int cursorIndex2;
    private int heroCount;
    int endTime;
    private int spacing;
    private int listX;
    private int contentY;
    private int boxWidth;
    private int musicVolume;
    /**
     * Item keys of the current list; eventQueue holds the matching counts at the same indices, and
     * both are references to the party's own Vectors, not copies.
     */
    Vector entries;
    private Vector eventQueue;
    private int fadeTarget;
    int category;
    /**
     * Per-row tallies indexed like entries; costs[i] gets row i's item id each time drawList
     * paints that row, and confirm reads it back.
     */
    int[] buyCounts;
    int[] costs;
    int cursor2;
    int page;
    int entryCount;
    private int visibleRows;
    private int nextTick;
    /**
     * Running total that confirm adds to currentMenu.gold; drawList shows it next to the resulting
     * gold.
     */
    int amount;
    int costValue;
    int costPreview;
    public boolean menuOpen;
    private int[][] hotspots;
    private int[] costs2;
    private boolean isBlocked;
    public boolean isLocked;
    private int fadeAlpha;
    private int animFrame;
    private int popupRow;
    private int popupCount;
    private int popupY;
    private Vector items;
    private int[] buttonX;
    private int lastKey;
    private int[] statDeltas;
    private int fadeStart;
    private int fadeEnd;
    private int dragStartY;
    public int result;
    boolean focused;
    /**
     * PlayerStats records keyed by Integer item id.
     */
    public Hashtable cache;
    private Image[] glowImages;
    boolean confirmPending;
    int x;
    public int z;

    /**
     * Draws iconImages[type + 10] with its top-left corner (anchor 20, TOP|LEFT) at (name, x);
     * whatever their names, the parameters act as the Graphics target and the coordinates.
     */
    public final void drawIcon(Graphics icons, int name, int x, int type) {
        icons.drawImage(this.iconImages[type + 10], name, x, 20);
    }

    private void drawList(Graphics g) {
        // Category title centred at x 160; anchor 17 is TOP|HCENTER.
        g.drawImage(this.icons[(11 + this.category)], 320 / 2, this.musicVolume - 12 - 1, 17);
        if (this.entries != null) {
            // Five row backgrounds are drawn whatever entryCount is.
            for (int i = 0; i < 5; ++i) {
                g.drawImage(this.icons[0], this.listX + 11, this.contentY + 28 + this.nextTick * i + ((i == 5) ? 5 : 0), 20);
            }
            // The highlight bar sits under the cursor row: row y is contentY + 28 + nextTick *
            // (row - page), and the bar starts 3 pixels lower.
            if (this.focused) {
                g.setColor(87, 44, 34);
                g.fillRect(this.listX + 11, this.contentY + 31 + this.nextTick * (this.cursor2 - this.page), this.boxWidth - 22, 19);
            }
            g.setColor(0xffffff);
            // Only rows page to page + visibleRows - 1 are painted, and indices past entryCount
            // are skipped, so a short list leaves empty slots; page 3 with visibleRows 5 paints
            // rows 3 to 7 at screen rows 0 to 4.
            for (int i = this.page; i < this.visibleRows + this.page; ++i) {
                if (i < this.entryCount) {
                    // Builds the cache key from the row's entry text; a non-numeric entry throws
                    // NumberFormatException, and an id missing from cache gives null.
                    PlayerStats af1 = (PlayerStats) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(Integer.parseInt(this.entries.elementAt(i).toString())).toString()));
                    g.drawImage(this.glowImages[af1.iconIndex], this.listX + 20, this.contentY + 28 + this.nextTick * (i - this.page) + 4 + 14, 33);
                    g.setColor(0xffffff);
                    g.drawString(af1.name, this.listX + 20 + 10, this.contentY + 28 + this.nextTick * (i - this.page) + 4, 20);
                    // Each row shows buyCounts[i], then iconImages[12], then the eventQueue count,
                    // meeting at listX + 89, and half of exp right-aligned at listX + 146.
                    drawNumberRight(g, this.listX + 70 + 19, this.contentY + 28 + this.nextTick * (i - this.page) + 10, this.buyCounts[i]);
                    drawIcon(g, this.listX + 70 + 19, this.contentY + 28 + this.nextTick * (i - this.page) + 10, 2);
                    drawNumberLeft(g, this.listX + 70 + 26, this.contentY + 28 + this.nextTick * (i - this.page) + 10, Integer.parseInt(this.eventQueue.elementAt(i).toString()));
                    drawNumberRight(g, this.listX + 70 + 76, this.contentY + 28 + this.nextTick * (i - this.page) + 10, af1.exp / 2);
                    this.costs[i] = af1.itemId;
                    // For the highlighted row, the count and the half-exp value are stored in
                    // costPreview and costValue for code that runs after this paint, and bobbing
                    // arrows are drawn on either side of the tally.
                    if (this.cursor2 == i && this.focused) {
                        this.costPreview = Integer.parseInt(this.eventQueue.elementAt(i).toString());
                        this.costValue = af1.exp / 2;
                        g.drawImage(this.icons[4], this.listX + 70 + 8 - this.offsets[this.bobIndex], this.contentY + 28 + this.nextTick * (this.cursor2 - this.page) + 10, 24);
                        g.drawImage(this.icons[5], this.listX + 70 + 37 + this.offsets[this.bobIndex], this.contentY + 28 + this.nextTick * (this.cursor2 - this.page) + 10, 20);
                        // Items below level 6 show their non-zero stat bonuses as one string:
                        // attack2 5, defense2 -3 and the rest 0 give "HP+5~MP-3", with the minus
                        // coming from the number itself. Higher levels show the description
                        // instead.
                        if (af1.level < 6) {
                            String s = "";
                            if (af1.attack2 != 0) {
                                s = new StringBuffer().append(s).append("HP").append((af1.attack2 > 0) ? "+" : "").append(af1.attack2).toString();
                            }
                            if (af1.defense2 != 0) {
                                s = new StringBuffer().append(s).append("~MP").append((af1.defense2 > 0) ? "+" : "").append(af1.defense2).toString();
                            }
                            if (af1.speed2 != 0) {
                                s = new StringBuffer().append(s).append("~Tấn công").append((af1.speed2 > 0) ? "+" : "").append(af1.speed2).toString();
                            }
                            if (af1.luck != 0) {
                                s = new StringBuffer().append(s).append("~Phòng thủ").append((af1.luck > 0) ? "+" : "").append(af1.luck).toString();
                            }
                            drawScrollingText(g, s, this.listX + 11 + 2, this.contentY + 28 + this.nextTick * this.visibleRows + 5 + 22, this.boxWidth - 26, 40);
                        } else {
                            drawScrollingText(g, af1.description, this.listX + 11 + 2, this.contentY + 28 + this.nextTick * this.visibleRows + 5 + 22, this.boxWidth - 26, 40);
                        }
                    }
                }
            }
            // Column headers are centred over the count, tally and value columns.
            g.drawImage(this.icons[8], this.listX + 70 - 21, this.contentY + 15, 17);
            g.drawImage(this.icons[9], this.listX + 70 + 19, this.contentY + 15, 17);
            g.drawImage(this.icons[10], this.listX + 70 + 62, this.contentY + 15, 17);
            // The icon before the amount is drawn only when the amount is positive, pushed left 5
            // pixels per countDigits(amount) so it clears the right-aligned number.
            if (this.amount > 0) {
                drawIcon(g, this.listX + this.boxWidth - 13 - 6 - countDigits(this.amount) * 5 - 5, this.contentY + 28 + this.nextTick * this.visibleRows + 7, 0);
            }
            drawNumberRight(g, this.listX + this.boxWidth - 13 - 6, this.contentY + 28 + this.nextTick * this.visibleRows + 5, this.amount);
            g.drawImage(this.icons[3], this.listX + this.boxWidth - 13 - 5, this.contentY + 28 + this.nextTick * this.visibleRows + 5, 20);
            // The second line previews gold after confirming: current gold plus amount, so 120 +
            // 30 shows 150.
            drawNumberRight(g, this.listX + this.boxWidth - 13 - 6, this.contentY + 38 + this.nextTick * this.visibleRows + 5, this.currentMenu.gold + this.amount);
            g.drawImage(this.icons[3], this.listX + this.boxWidth - 13 - 5, this.contentY + 38 + this.nextTick * this.visibleRows + 5, 20);
        }
        // The confirmation overlay is drawn on top while confirm waits for its second press.
        if (this.confirmPending) {
            drawSlide(g, 4);
        }
    }

    /**
     * Moves the cursor up one row and wraps from the top to the last entry. On a wrap the page is
     * set so the last row sits at the bottom: entryCount 8 with visibleRows 5 gives cursor2 7 and
     * page 3.
     */
    public final void moveUp() {
        if (this.cursor2 > 0) {
            --this.cursor2;
            if (this.page > 0) {
                --this.page;
            }
        } else {
            this.cursor2 = this.entryCount - 1;
            if (this.cursor2 > this.visibleRows - 1) {
                this.page = this.cursor2 - this.visibleRows + 1;
            }
        }
        reset2();
    }

    /**
     * Moves down one row and wraps to the first entry and first page after the last one. Once the
     * cursor is past the last visible row, each step scrolls the page by one: with visibleRows 5,
     * moving the cursor from 4 to 5 moves the page from 0 to 1.
     */
    public final void moveDown() {
        if (this.cursor2 < this.entryCount - 1) {
            ++this.cursor2;
            if (this.cursor2 > this.visibleRows - 1) {
                ++this.page;
            }
        } else {
            this.cursor2 = 0;
            this.page = 0;
        }
        reset2();
    }

    /**
     * Works in stages. The first press focuses the list. After that, with a positive amount, one
     * press raises confirmPending and the next press commits. With amount 0 a press only raises
     * confirmed with dialogIndex 20.
     */
    public final void confirm() {
        if (!this.focused) {
            this.focused = true;
        } else if (this.amount > 0) {
            if (!this.confirmPending) {
                this.confirmPending = true;
            } else {
                resetConfirm(false);
                // Applies each row with a non-zero tally through currentMenu.applySkillEffect,
                // using the item id that drawList stored in costs[i].
                for (int i = 0; i < this.buyCounts.length; ++i) {
                    if (this.buyCounts[i] > 0) {
                        PlayerStats af1 = (PlayerStats) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(this.costs[i]).toString()));
                        this.currentMenu.applySkillEffect(af1.itemId, this.buyCounts[i], 0, false);
                    }
                }
                // Adds the tally to gold, then clears cursor, page, amount and the per-row arrays
                // before the list is reloaded.
                this.currentMenu.gold += this.amount;
                this.page = 0;
                this.cursor2 = 0;
                this.amount = 0;
                this.buyCounts = new int[this.entryCount];
                this.costs = new int[this.entryCount];
                // Categories 0 to 5 map to selectCategory cases 2 to 7, so this reloads the list
                // just changed, with fresh counts.
                selectCategory(this.category + 2);
                this.confirmed = true;
                this.dialogIndex = 17;
            }
        } else {
            this.confirmed = true;
            this.dialogIndex = 20;
        }
    }

    // Loads the item list and its counts for the given category (2..7).
    public final void selectCategory(int category) {
        // Each case points entries and eventQueue at a matching key Vector and count Vector of the
        // party; any other value leaves both unchanged.
        switch (category) {
            case 2:
                this.entries = this.currentMenu.summonKeys;
                this.eventQueue = this.currentMenu.summonCounts;
                break;
            case 3:
                this.entries = this.currentMenu.buffKeys;
                this.eventQueue = this.currentMenu.buffCounts;
                break;
            case 4:
                this.entries = this.currentMenu.debuffKeys;
                this.eventQueue = this.currentMenu.debuffCounts;
                break;
            case 5:
                this.entries = this.currentMenu.statusKeys;
                this.eventQueue = this.currentMenu.statusCounts;
                break;
            case 6:
                this.entries = this.currentMenu.itemKeys;
                this.eventQueue = this.currentMenu.itemCounts;
                break;
            case 7:
                this.entries = this.currentMenu.effectKeys;
                this.eventQueue = this.currentMenu.effectCounts;
                break;
            default:
                break;
        }
        // An empty list becomes null so drawList skips its rows; entryCount and the arrays then
        // keep their previous values.
        if (this.entries.size() > 0) {
            this.entryCount = this.entries.size();
            this.buyCounts = new int[this.entryCount];
            this.costs = new int[this.entryCount];
        } else {
            this.entries = null;
        }
        this.page = 0;
        this.cursor2 = 0;
        this.amount = 0;
    }

    /**
     * A focusIndex of 1 shows the given items Vector directly; any other value resets to category
     * 0 and loads the first party list through selectCategory(2). fadeTarget keeps focusIndex.
     */
    public final void setList(Vector items, int focusIndex) {
        this.entries = null;
        this.fadeTarget = focusIndex;
        if (this.fadeTarget == 1) {
            this.entries = items;
        } else {
            this.category = 0;
            selectCategory(2);
        }
    }

    /**
     * Draws a three-option frame in which row endTime is highlighted; rows are 18 pixels apart,
     * starting at panelY + 32.
     */
    private void drawFrame(Graphics g) {
        g.setColor(87, 44, 34);
        g.fillRect((320 - this.panelWidth) / 2 + 10, this.panelY + 32 + 18 * this.endTime, this.panelWidth - 20, 18);
        // The side arrows sit just outside the highlighted label, placed by that label image's
        // width from icons[1 + endTime]; a 60-pixel label puts them at x 128 and x 192.
        if (this.focused) {
            g.drawImage(this.icons[5], 160 - this.icons[(1 + this.endTime)].getWidth() / 2 - 2, this.panelY + 32 + 18 * this.endTime + 4, 24);
            g.drawImage(this.icons[6], 160 + this.icons[(1 + this.endTime)].getWidth() / 2 + 2, this.panelY + 32 + 18 * this.endTime + 4, 20);
        }
        for (int i = 0; i < 4; ++i) {
            g.drawImage(this.icons[4], (320 - this.panelWidth) / 2 + 11, this.panelY + 32 + i * 18, 20);
            if (i < 3) {
                g.drawImage(this.icons[(1 + i)], 320 / 2, this.panelY + 32 + i * 18 + 4, 17);
            }
        }
        if (this.focused) {
            g.drawImage(this.icons[7], 320 / 2, this.panelY + 22 - this.offsets[this.bobIndex], 3);
            g.drawImage(this.icons[8], 320 / 2, this.panelY + 32 + 66 + this.offsets[this.bobIndex], 3);
        }
        // advanceStage returning 3 closes the menu by clearing menuOpen.
        if (advanceStage() == 3) {
            this.menuOpen = false;
        }
    }

    /**
     * Clears the slot cursor (animFrame) and the popup row, count and scroll, so the next detail
     * view starts at the first slot.
     */
    private void resetSelection() {
        this.animFrame = 0;
        this.popupRow = 0;
        this.popupCount = 0;
        this.popupY = 0;
    }

    // Position of the character id among the party members, 0 if absent.
    private int indexOf(int charIndex) {
        for (int i = 0; i < this.currentMenu.memberIds.length; ++i) {
            if (charIndex == this.currentMenu.memberIds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Draws the detail view for the member at cursorIndex2: portrait, animated sprite, slot icons
     * with equipped items, and the item picker popup. The character id comes from
     * currentMenu.actionQueue[cursorIndex2], while the sprite is chosen by indexOf(cursorIndex2).
     * fadeStart shifts everything vertically.
     */
    private void drawDetail(Graphics g) {
        g.drawImage(this.currentMenu.images[this.currentMenu.actionQueue[this.cursorIndex2]], 320 / 2, this.panelY + 62 + this.fadeStart, 17);
        g.drawImage(this.icons[1], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + this.fadeStart, 20);
        // The sprite is set to frame 2 before every paint.
        this.currentMenu.sprites[indexOf(this.cursorIndex2)].setFrame(2);
        this.currentMenu.sprites[indexOf(this.cursorIndex2)].paint(g, (320 - this.panelWidth) / 2 + 78, this.panelY + 140 + this.fadeStart);
        this.currentMenu.sprites[indexOf(this.cursorIndex2)].nextFrame();
        if ((this.focused) && (this.currentMenu.countFrontMembers() > 0)) {
            g.drawImage(this.icons[13], 160 - 26 - this.offsets[this.bobIndex], this.panelY + 125 + this.fadeStart, 3);
            g.drawImage(this.icons[14], 160 + 26 + this.offsets[this.bobIndex], this.panelY + 125 + this.fadeStart, 3);
        }
        // buttonX gets the summed stat bonuses of all equipped slots, and statDeltas gets the
        // negated bonuses of the slot under animFrame; both are rebuilt from zero on every paint.
        addStats(null);
        this.statDeltas[0] = 0;
        this.statDeltas[1] = 0;
        this.statDeltas[2] = 0;
        this.statDeltas[3] = 0;
        g.drawImage(this.icons[2], (320 - this.panelWidth) / 2 + this.hotspots[0][0] + 12, this.panelY + this.hotspots[0][1] + this.costs2[0] + this.fadeStart, 3);
        g.drawImage(this.icons[3], (320 - this.panelWidth) / 2 + this.hotspots[1][0] - 10, this.panelY + this.hotspots[1][1] + this.costs2[1] + this.fadeStart, 3);
        // Each pass draws one hotspot: the slot frame, the equipped item's icon when getSlotSkill
        // returns a non-negative id, and, from index 2 on, a slot label icon offset by costs2[i].
        for (int i = 0; i < this.hotspots.length; ++i) {
            g.drawImage(this.icons[7], (320 - this.panelWidth) / 2 + this.hotspots[i][0], this.panelY + this.hotspots[i][1] + this.fadeStart, 3);
            if (this.currentMenu.getSlotSkill(this.currentMenu.actionQueue[this.cursorIndex2], i) >= 0) {
                PlayerStats af = (PlayerStats) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(this.currentMenu.getSlotSkill(this.currentMenu.actionQueue[this.cursorIndex2], i)).toString()));
                g.drawImage(this.glowImages[af.iconIndex], (320 - this.panelWidth) / 2 + this.hotspots[i][0], this.panelY + this.hotspots[i][1] + this.fadeStart, 3);
                addStats(af);
                // The selected slot's bonuses are shown as the change if it were removed.
                if (this.animFrame == i) {
                    this.statDeltas[0] = -af.attack2;
                    this.statDeltas[1] = -af.defense2;
                    this.statDeltas[2] = -af.speed2;
                    this.statDeltas[3] = -af.luck;
                }
            }
            if (i > 1) {
                g.drawImage(this.icons[(2 + i)], (320 - this.panelWidth) / 2 + this.hotspots[i][0], this.panelY + this.hotspots[i][1] + this.costs2[i] + this.fadeStart, 3);
            }
        }
        if (this.focused) {
            // The slot cursor sits on hotspots[animFrame], so animFrame must be a valid hotspot
            // index.
            this.cursor.paint(g, (320 - this.panelWidth) / 2 + this.hotspots[this.animFrame][0], this.panelY + this.hotspots[this.animFrame][1] + this.fadeStart);
            this.cursor.nextFrame();
        }
        if (this.isBlocked) {
            // The popup title images are loaded on first use; if loading throws, they stay null.
            if (this.icons[25] == null) {
                try {
                    this.icons[25] = Image.createImage("/popName/all/name10.png");
                    this.icons[26] = Image.createImage("/popName/all/name11.png");
                } catch (IOException ex1) {
                }
            }
            // The popup slides in and out in steps of 20 pixels.
            if (this.isLocked) {
                // fadeAlpha climbs by 20 per frame, and the box is painted only once it reaches
                // 200, ten frames after opening, where its left edge is 35 + 200 - 200 = 35.
                if (this.fadeAlpha < 200) {
                    this.fadeAlpha += 20;
                } else {
                    g.setColor(42, 8, 30);
                    g.fillRect(35 + this.fadeAlpha - 200, 129 + this.fadeEnd, 89, 103);
                    g.setColor(197, 108, 48);
                    g.drawRect(35 + this.fadeAlpha - 200, 129 + this.fadeEnd, 89, 103);
                    g.setColor(87, 44, 34);
                    g.fillRect(35 + this.fadeAlpha - 200 + 4, 149 + 16 * (this.popupRow - this.popupY) + this.fadeEnd, 81, 15);
                    g.setColor(255, 255, 255);
                    g.drawImage(this.icons[25], 35 + this.fadeAlpha - 200 + 44, 141 - this.offsets[this.bobIndex] + this.fadeEnd, 3);
                    g.drawImage(this.icons[26], 35 + this.fadeAlpha - 200 + 44, 221 + this.offsets[this.bobIndex] + this.fadeEnd, 3);
                    // Shows four rows starting at popupY; row 0 is a fixed text label, and row i
                    // maps to items[i - 1].
                    for (int i = this.popupY; i < this.popupY + 4; ++i) {
                        if (i < this.popupCount) {
                            if (i == 0) {
                                addStats(null);
                                g.drawString("Bỏ ra", 35 + this.fadeAlpha - 200 + 44, 164 + 16 * (i - this.popupY) + this.fadeEnd, 33);
                            } else {
                                PlayerStats af2 = (PlayerStats) this.cache.get(Integer.valueOf(new StringBuffer().append("").append(Integer.parseInt(this.items.elementAt(i - 1).toString())).toString()));
                                g.drawImage(this.glowImages[af2.iconIndex], 35 + this.fadeAlpha - 200 + 15, 164 + 16 * (i - this.popupY) + this.fadeEnd, 33);
                                g.drawString(af2.name, 35 + this.fadeAlpha - 200 + 26, 164 + 16 * (i - this.popupY) + this.fadeEnd, 36);
                                // The highlighted item's id is kept in lastKey; row 0 leaves
                                // lastKey unchanged.
                                if (this.popupRow == i) {
                                    this.lastKey = af2.itemId;
                                }
                            }
                        }
                    }
                }
            } else if (this.fadeAlpha > 0) {
                // After isLocked is cleared, fadeAlpha counts down by 20 per frame, and on
                // reaching 0 isBlocked is cleared, which ends the popup.
                this.fadeAlpha -= 20;
            } else {
                this.fadeAlpha = 0;
                this.isBlocked = false;
            }
        }
    }

    /**
     * Passing null clears the four totals. Otherwise the item's attack2, defense2, speed2 and luck
     * are added into buttonX[0..3], so callers reset with null before summing.
     */
    private void addStats(PlayerStats af) {
        if (af == null) {
            this.buttonX[0] = 0;
            this.buttonX[1] = 0;
            this.buttonX[2] = 0;
            this.buttonX[3] = 0;
        } else {
            int[] arr = this.buttonX;
            arr[0] += af.attack2;
            arr[1] += af.defense2;
            arr[2] += af.speed2;
            arr[3] += af.luck;
        }
    }

    /**
     * Draws the stats sheet for the member at cursorIndex2: six row backgrounds 18 pixels apart,
     * then the values, then a footer with selectedIndex and gold. dragStartY shifts the whole
     * sheet vertically.
     */
    private void drawStatList(Graphics g) {
        // heroCount is refreshed from the party on every paint.
        this.heroCount = this.currentMenu.countMembers() + 1;
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + this.dragStartY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + 18 + this.dragStartY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + 36 + this.dragStartY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + 54 + this.dragStartY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + 72 + this.dragStartY, 20);
        g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.panelY + 76 + 90 + this.dragStartY, 20);
        // Only the member whose index equals cursorIndex2 is drawn; the loop runs downward, but
        // the result is the same either way.
        for (int i = this.currentMenu.memberIds.length - 1; i>= 0; --i) {
            if (this.cursorIndex2 == i) {
                g.setColor(0xffffff);
                g.drawImage(this.currentMenu.images[this.currentMenu.actionQueue[i]], 320 / 2, this.panelY + 62 + this.dragStartY, 17);
                if ((this.focused) && (this.currentMenu.countMembers() > 0)) {
                    g.drawImage(this.icons[8], 160 - 40 - this.offsets[this.bobIndex], this.panelY + 69 + this.dragStartY, 3);
                    g.drawImage(this.icons[9], 160 + 40 + this.offsets[this.bobIndex], this.panelY + 69 + this.dragStartY, 3);
                }
                g.drawImage(this.icons[19], (320 - this.panelWidth) / 2 + 13, this.panelY + 76 + 4 + this.dragStartY, 20);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 38, this.panelY + 76 + 10 + this.dragStartY, this.currentMenu.skillCooldown[this.currentMenu.actionQueue[i]]);
                // Paired values are drawn as a right-aligned number, then iconImages[12], then a
                // left-aligned number, meeting at panel x + 107: buffTimers with maxHpBonus, getHp
                // with getMaxHp, and getMp with getMaxMp.
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 8 + this.dragStartY, this.currentMenu.buffTimers[this.currentMenu.actionQueue[i]]);
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 8 + this.dragStartY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.panelY + 76 + 8 + this.dragStartY, this.currentMenu.maxHpBonus[this.currentMenu.actionQueue[i]]);
                g.drawImage(this.icons[1], (320 - this.panelWidth) / 2 + 13, this.panelY + 76 + 18 + 4 + this.dragStartY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 18 + 8 + this.dragStartY, this.currentMenu.getHp(this.currentMenu.actionQueue[i]));
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 18 + 8 + this.dragStartY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.panelY + 76 + 18 + 8 + this.dragStartY, this.currentMenu.getMaxHp(this.currentMenu.actionQueue[i]));
                g.drawImage(this.icons[2], (320 - this.panelWidth) / 2 + 13, this.panelY + 76 + 36 + 4 + this.dragStartY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 36 + 8 + this.dragStartY, this.currentMenu.getMp(this.currentMenu.actionQueue[i]));
                drawIcon(g, (320 - this.panelWidth) / 2 + 75 + 37 - 5, this.panelY + 76 + 36 + 8 + this.dragStartY, 2);
                drawNumberLeft(g, (320 - this.panelWidth) / 2 + 75 + 44 - 5, this.panelY + 76 + 36 + 8 + this.dragStartY, this.currentMenu.getMaxMp(this.currentMenu.actionQueue[i]));
                g.drawImage(this.icons[3], (320 - this.panelWidth) / 2 + 13, this.panelY + 76 + 54 + 4 + this.dragStartY, 20);
                // Attack and defense are single right-aligned numbers ending at panel x + 120.
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 50 - 5, this.panelY + 76 + 54 + 8 + this.dragStartY, this.currentMenu.getAttack(this.currentMenu.actionQueue[i]));
                g.drawImage(this.icons[4], (320 - this.panelWidth) / 2 + 13, this.panelY + 76 + 72 + 4 + this.dragStartY, 20);
                drawNumberRight(g, (320 - this.panelWidth) / 2 + 75 + 50 - 5, this.panelY + 76 + 72 + 8 + this.dragStartY, this.currentMenu.getDefense(this.currentMenu.actionQueue[i]));
            }
        }
        g.drawImage(this.icons[6], (320 - this.panelWidth) / 2 + 13, this.panelY + 172 + this.dragStartY, 20);
        drawNumberLeft(g, (320 - this.panelWidth) / 2 + 24, this.panelY + 172 + this.dragStartY, this.currentMenu.selectedIndex);
        // Gold is left-aligned from a start moved 5 pixels left per countDigits(gold), so it ends
        // near the panel's right edge. With panelWidth 260 and three digits it starts at 30 + 260
        // - 14 - 15 = 261, with icons[7] drawn 7 pixels before it.
        drawNumberLeft(g, (320 - this.panelWidth) / 2 + this.panelWidth - 14 - countDigits(this.currentMenu.gold) * 5, this.panelY + 172 + this.dragStartY, this.currentMenu.gold);
        g.drawImage(this.icons[7], (320 - this.panelWidth) / 2 + this.panelWidth - 14 - countDigits(this.currentMenu.gold) * 5 - 7, this.panelY + 172 + this.dragStartY, 20);
    }
}
