/*
 * Draws the framed pop-up panels of the menus on a 320-pixel-wide screen: drawMenu renders one of
 * several menu pages chosen by a type number, and drawList renders a box holding either a list of
 * entries with per-entry counts, a total and a gold balance, or whatever drawPanelContent draws.
 * Both are called once per frame and share the lazily loaded frameImages border set, the offsets
 * table with its bobIndex, and the icons array, which each method fills for its own layout.
 * Resources load on the first call or when the menu type changes, and baseX decides whether a call
 * places the panel, draws its contents or moves it away. Every step runs inside a try block, so a
 * failed load or draw ends only that frame's drawing.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState {
    boolean enabled;
    public int mode;
    /**
     * Data source of the panels: refresh() runs when a menu opens, its items list sizes the item
     * page, and its gold is the balance the list total is checked against.
     */
    public PlayerData currentMenu;
    private Image[] auxImages;
    public int result;
    int offsetX;
    int offsetY;
    private int[] slotValues;
    // Panel state: 0 slides in, 1 is shown, 2 slides out
    private int baseX;
    /**
     * Selection sprite, loaded for menu types 2 and 4.
     */
    private Sprite cursor;
    /**
     * Border pieces shared by both panels: slot 0 top-left corner, 1 top edge tile, 2 top-right
     * corner, 3 left edge tile, 4 right edge tile, 5 bottom-left, 6 bottom edge tile, 7
     * bottom-right; slots 11 and 12 are the two bobbing images at the top corners. Whichever draw
     * method runs first loads them.
     */
    private Image[] frameImages;
    /**
     * Top y of the content drawn by menu type 5.
     */
    private int contentY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Top y of the drawMenu panel: 20 while baseX is 0, and minus panelHeight while baseX is 2,
     * which puts the panel's bottom edge at the top of the screen.
     */
    private int panelY;
    /**
     * Horizontal offsets cycled through by bobIndex, one step per frame, to sway the top-corner
     * images and the selection arrows; bobIndex stays within 0 to offsets.length - 1.
     */
    private int[] offsets;
    private int bobIndex;
    /**
     * Menu type whose resources are loaded; drawMenu reloads everything when the requested type
     * differs.
     */
    private int openMenuType;
    /**
     * Images of the current layout: drawMenu refills it on every menu change, while drawList
     * builds its own set only while this is null.
     */
    Image[] icons;
    int selectedRow;
    int selectedColumn;
    /**
     * Number of options of the open menu: 5 for types 2 and 4, 3 for type 6, the item count for
     * type 3; other types keep the previous value.
     */
    private int optionCount;
    private int scrollTop;
    private Image[] skillImages;
    private int panelX;
    /**
     * In drawList, the y the entering box is compared with, and in state 1 the y base of the
     * content: 0 for the counted list, 20 otherwise.
     */
    private int cameraX;
    /**
     * Size of the drawList box, whose top-left corner is panelX, musicVolume.
     */
    private int boxWidth;
    private int boxHeight;
    /**
     * Top y of the drawList box.
     */
    private int musicVolume;
    /**
     * Changed in steps of 20: raised while below 100 on entering and lowered while above 0 on
     * leaving.
     */
    private int fadeStep;
    /**
     * PlayerStats rows listed by drawList; its size is copied into entryCount when the list is
     * built.
     */
    Vector entries;
    /**
     * 1 selects the counted list layout in drawList and hides its top-corner images; any other
     * value hands the content to drawPanelContent.
     */
    private int fadeTarget;
    int count;
    /**
     * Count shown beside each row; costs holds each row's cost. Both are sized to entryCount when
     * the list is built.
     */
    int[] buyCounts;
    int[] costs;
    /**
     * Index into entries of the highlighted row; page is the index of the first visible row.
     */
    int cursor2;
    int page;
    int entryCount;
    /**
     * Rows shown at once; the total and gold lines are placed below them.
     */
    private int visibleRows;
    /**
     * Height in pixels of one list row.
     */
    private int nextTick;
    /**
     * Running total compared with currentMenu.gold; costValue receives the exp of the highlighted
     * row.
     */
    int amount;
    int costValue;
    /**
     * Title and text pairs shown by menu type 5, picked by infoIndex; a negative infoIndex shows
     * neither.
     */
    private String[] infoTitles;
    private String[] infoTexts;
    int infoIndex;
    private int waitTicks;
    private int[] lookupTable;
    public int menuCounter;
    /**
     * While false the two bobbing top-corner images are drawn; drawMenu clears it on its first
     * load.
     */
    boolean focused;
    /**
     * Row icons, indexed by each entry's iconIndex.
     */
    private Image[] glowImages;
    /**
     * When set, drawSlide(g, 1) is drawn over the finished list.
     */
    boolean confirmPending;
    int markerX;
    public int layer;

    /**
     * Draws one frame of the menu of the given type, with noTitle suppressing the title image. It
     * has to run every frame: besides drawing, it advances the bob animation and, through baseX,
     * places the panel.
     */
    public final void drawMenu(Graphics g, int menuType, boolean noTitle) {
        try {
            // frameImages is assigned before its loads, so if one throws, later calls skip loading
            // and the remaining slots stay null.
            if (frameImages == null) {
                focused = false;
                currentMenu.refresh();
                frameImages = new Image[13];
                for (int i = 0; i < 7; i++) {
                    // Eight calls on the same file fill slots 0 to 7; only the last passes true.
                    frameImages[i] = ResourceUtils.loadImageStream("/data/xk.bin", false);
                }
                frameImages[7] = ResourceUtils.loadImageStream("/data/xk.bin", true);
                frameImages[11] = Image.createImage("/popName/all/name12.png");
                frameImages[12] = Image.createImage("/popName/all/name13.png");
            }
            // Load the resources of a newly opened menu
            if (this.openMenuType != menuType) {
                this.menuCounter = 0;
                clearMenu();
                // openMenuType is set before the images load, so a load that throws leaves this
                // menu partly loaded and is not retried on the next call.
                this.openMenuType = menuType;
                reset2();
                // Selection and scroll restart at the top for every newly opened menu.
                this.selectedRow = 0;
                this.selectedColumn = 0;
                this.scrollTop = 0;
                // 170 is the height for types without their own case; the cases below override it.
                this.panelHeight = 170;
                switch (menuType) {
                    case 0:
                        this.panelHeight = 142;
                        this.icons = new Image[20];
                        for (int i = 1; i < 10; i++) {
                            this.icons[i] = Image.createImage("/popName/all/name" + i + ".png");
                        }
                        this.icons[19] = Image.createImage("/img/dengji.png");
                        break;
                    case 2:
                        this.optionCount = 5;
                        this.panelHeight = 152;
                        this.icons = new Image[27];
                        this.icons[1] = Image.createImage("/popName/all/name5.png");
                        // zb/name01 to name06 fill slots 2 to 7, right after the name5 bar in slot
                        // 1.
                        for (int i = 1; i < 7; i++) {
                            this.icons[i + 1] = Image.createImage("/img/zb/name0" + i + ".png");
                        }
                        this.icons[9] = Image.createImage("/popName/all/name1.png");
                        this.icons[10] = Image.createImage("/popName/all/name2.png");
                        this.icons[11] = Image.createImage("/popName/all/name3.png");
                        this.icons[12] = Image.createImage("/popName/all/name4.png");
                        this.icons[13] = Image.createImage("/popName/all/name8.png");
                        this.icons[14] = Image.createImage("/popName/all/name9.png");
                        this.cursor = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
                        this.icons[18] = Image.createImage("/popName/all/name18.png");
                        this.icons[19] = Image.createImage("/popName/all/name19.png");
                        break;
                    case 3:
                        // The item page's option count is the item count at the moment the menu
                        // opens.
                        this.optionCount = currentMenu.items.size();
                        this.panelHeight = 146;
                        this.icons = new Image[9];
                        this.icons[1] = Image.createImage("/popName/all/name5.png");
                        // i from 1 to 3 fills slots 5 to 7; slot 8 takes the final call, which
                        // passes true.
                        for (int i = 1; i < 4; i++) {
                            this.icons[i + 4] = ResourceUtils.loadImageStream("/data/dj.bin", false);
                        }
                        this.icons[8] = ResourceUtils.loadImageStream("/data/dj.bin", true);
                        break;
                    case 4:
                        this.optionCount = 5;
                        this.panelHeight = 142;
                        this.icons = new Image[12];
                        this.icons[7] = Image.createImage("/popName/all/name5.png");
                        this.icons[8] = Image.createImage("/popName/all/name8.png");
                        this.icons[9] = Image.createImage("/popName/all/name9.png");
                        this.icons[10] = ResourceUtils.loadImageStream("/data/jnjm.bin", false);
                        this.icons[11] = ResourceUtils.loadImageStream("/data/jnjm.bin", true);
                        // Nine calls on jn.bin fill skillImages 0 to 8.
                        this.skillImages = new Image[9];
                        for (int i = 0; i < 8; i++) {
                            this.skillImages[i] = ResourceUtils.loadImageStream("/data/jn.bin", false);
                        }
                        this.skillImages[8] = ResourceUtils.loadImageStream("/data/jn.bin", true);
                        this.cursor = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
                        break;
                    case 5:
                        this.panelHeight = 142;
                        this.icons = new Image[6];
                        this.icons[1] = Image.createImage("/img/name1.png");
                        this.icons[2] = Image.createImage("/img/name2.png");
                        this.icons[5] = Image.createImage("/popName/all/name5.png");
                        break;
                    case 6:
                        this.panelHeight = 120;
                        this.optionCount = 3;
                        this.icons = new Image[9];
                        this.icons[1] = ResourceUtils.loadImageStream("/data/sys.bin", false);
                        this.icons[2] = ResourceUtils.loadImageStream("/data/sys.bin", false);
                        this.icons[3] = ResourceUtils.loadImageStream("/data/sys.bin", true);
                        this.icons[4] = Image.createImage("/popName/all/name5.png");
                        this.icons[5] = Image.createImage("/popName/all/name14.png");
                        this.icons[6] = Image.createImage("/popName/all/name15.png");
                        this.icons[7] = Image.createImage("/popName/all/name10.png");
                        this.icons[8] = Image.createImage("/popName/all/name11.png");
                        break;
                    default:
                        break;
                }
                // Every type gets its title at icons[0]; type 2, for example, loads bt3.png. Type
                // 1 has no case, so the previous icons array receives it.
                this.icons[0] = Image.createImage("/img/bt" + (menuType + 1) + ".png");
                currentMenu.refresh();
            }
            // Advances every call and wraps past the last offset; with 4 offsets the index runs 0,
            // 1, 2, 3, 0.
            this.bobIndex++;
            if (this.bobIndex > this.offsets.length - 1) {
                this.bobIndex = 0;
            }
            g.setColor(42, 8, 30);
            // Centred on a 320-pixel-wide screen: a width of 200 starts at x 60.
            g.fillRect((320 - this.panelWidth) / 2, this.panelY, this.panelWidth, this.panelHeight);
            if (!noTitle) {
                g.drawImage(this.icons[0], 160, this.panelY - 13, 17);
            }
            // Edge tiles are 10 pixels apart and panelWidth / 10 of them are drawn, so width 200
            // gives 20 tiles from x 60 to 250; the bottom row is anchored BOTTOM|LEFT (36) so it
            // sits above panelY + panelHeight.
            for (int i = 0; i < this.panelWidth / 10; i++) {
                g.drawImage(frameImages[1], (320 - this.panelWidth) / 2 + i * 10, this.panelY, 20);
                g.drawImage(frameImages[6], (320 - this.panelWidth) / 2 + i * 10, this.panelY + this.panelHeight, 36);
            }
            // The right column is anchored TOP|RIGHT (24) at the right edge so it lies inside the
            // panel.
            for (int i = 0; i < this.panelHeight / 10; i++) {
                g.drawImage(frameImages[3], (320 - this.panelWidth) / 2, this.panelY + i * 10, 20);
                g.drawImage(frameImages[4], (320 - this.panelWidth) / 2 + this.panelWidth, this.panelY + i * 10, 24);
            }
            // Corners sit one pixel outside the rectangle, anchored toward it, so they cover the
            // ends of the edge rows.
            g.drawImage(frameImages[0], (320 - this.panelWidth) / 2 - 1, this.panelY - 1, 20);
            g.drawImage(frameImages[2], (320 - this.panelWidth) / 2 + this.panelWidth + 1, this.panelY - 1, 24);
            g.drawImage(frameImages[5], (320 - this.panelWidth) / 2 - 1, this.panelY + this.panelHeight + 1, 36);
            g.drawImage(frameImages[7], (320 - this.panelWidth) / 2 + this.panelWidth + 1,
                    this.panelY + this.panelHeight + 1, 40);
            // The two images sway in opposite directions by the same offset, the left subtracting
            // it and the right adding it.
            if (!this.focused) {
                g.drawImage(frameImages[11], (320 - this.panelWidth) / 2 + 9 - 15 - this.offsets[this.bobIndex],
                        this.panelY - 5, 36);
                g.drawImage(frameImages[12],
                        (320 - this.panelWidth) / 2 + 9 - 15 + this.panelWidth + this.offsets[this.bobIndex],
                        this.panelY - 5, 36);
            }
            // Only state 1 draws a page; states 0 and 2 just set panelY for this frame and leave
            // baseX unchanged.
            switch (this.baseX) {
                case 0:
                    this.panelY = 20;
                    break;
                case 1:
                    switch (menuType) {
                        case 0:
                            drawStatusPage(g);
                            return;
                        case 2:
                            drawEquipPage(g);
                            return;
                        case 3:
                            drawItemPage(g);
                            return;
                        case 4:
                            drawSkillPage(g);
                            return;
                        case 5:
                            // Four name5 bars at 11, 29, 51 and 67 below contentY frame two
                            // headings and the text under them.
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 11, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 13 + 16, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 15 + 36, 20);
                            g.drawImage(this.icons[5], (320 - this.panelWidth) / 2 + 11, this.contentY + 13 + 54, 20);
                            g.drawImage(this.icons[1], 160, this.contentY + 11 + 5, 17);
                            g.drawImage(this.icons[2], 160, this.contentY + 13 + 36 + 5, 17);
                            // The selected title is centred under the first heading; the body goes
                            // to drawScrollingText in a box inset 13 pixels each side, panelWidth
                            // - 26 wide and 60 high.
                            if (this.infoIndex >= 0) {
                                g.setColor(16777215);
                                g.drawString(this.infoTitles[this.infoIndex], 160, this.contentY + 13 + 19, 17);
                                drawScrollingText(g, this.infoTexts[this.infoIndex],
                                        (320 - this.panelWidth) / 2 + 13, this.contentY + 13 + 54 + 4,
                                        this.panelWidth - 26, 60);
                            }
                            return;
                        case 6:
                            drawSystemPage(g);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Moves the panel fully above the screen, its bottom edge landing at y 0.
                    this.panelY = -this.panelHeight;
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {}
    }

    /**
     * Draws one frame of the box at panelX, musicVolume; index only picks the list title. baseX 0
     * places the box and moves on to state 1, state 1 draws the contents, and state 2 moves the
     * box up.
     */
    public final void drawList(Graphics g, int index) {
        try {
            // Shares frameImages with drawMenu; if drawMenu loaded it first, reset2 isn't called
            // here.
            if (frameImages == null) {
                reset2();
                frameImages = new Image[13];
                for (int i = 0; i < 7; i++) {
                    frameImages[i] = ResourceUtils.loadImageStream("/data/xk.bin", false);
                }
                frameImages[7] = ResourceUtils.loadImageStream("/data/xk.bin", true);
                frameImages[11] = Image.createImage("/popName/all/name12.png");
                frameImages[12] = Image.createImage("/popName/all/name13.png");
            }
            g.setColor(42, 8, 30);
            g.fillRect(this.panelX, this.musicVolume, this.boxWidth, this.boxHeight);
            // Same border construction as drawMenu, but placed at panelX rather than centred.
            for (int i = 0; i < this.boxWidth / 10; i++) {
                g.drawImage(frameImages[1], this.panelX + i * 10, this.musicVolume, 20);
                g.drawImage(frameImages[6], this.panelX + i * 10, this.musicVolume + this.boxHeight, 36);
            }
            for (int i = 0; i < this.boxHeight / 10; i++) {
                g.drawImage(frameImages[3], this.panelX, this.musicVolume + i * 10, 20);
                g.drawImage(frameImages[4], this.panelX + this.boxWidth, this.musicVolume + i * 10, 24);
            }
            g.drawImage(frameImages[0], this.panelX - 1, this.musicVolume - 1, 20);
            g.drawImage(frameImages[2], this.panelX + this.boxWidth + 1, this.musicVolume - 1, 24);
            g.drawImage(frameImages[5], this.panelX - 1, this.musicVolume + this.boxHeight + 1, 36);
            g.drawImage(frameImages[7], this.panelX + this.boxWidth + 1, this.musicVolume + this.boxHeight + 1, 40);
            switch (this.baseX) {
                case 0:
                    // The 50-pixel step and the cameraX check are overridden later in this pass:
                    // whatever their outcome, the state ends at 1 with musicVolume 0 for the
                    // counted list or 20 otherwise.
                    this.musicVolume += 50;
                    if (this.musicVolume >= this.cameraX) {
                        if (this.fadeTarget == 1) {
                            this.musicVolume = 0;
                        } else {
                            this.musicVolume = 20;
                        }
                    }
                    // Only one 20-point step is taken per entry, since the state moves to 1 right
                    // after.
                    if (this.fadeStep < 100) {
                        this.fadeStep += 20;
                    }
                    this.baseX = 1;
                    if (this.fadeTarget == 1) {
                        this.musicVolume = 0;
                    } else {
                        this.musicVolume = 20;
                    }
                    break;
                case 1:
                    // Builds the list once, on the first state-1 frame with icons null; if entries
                    // is null, the entryCount already held is used.
                    if (this.icons == null) {
                        if (entries != null) {
                            entryCount = entries.size();
                        }
                        page = 0;
                        cursor2 = 0;
                        this.amount = 0;
                        // Counts and costs start at zero, one slot per entry.
                        buyCounts = new int[entryCount];
                        this.costs = new int[entryCount];
                        this.icons = new Image[18];
                        this.icons[0] = Image.createImage("/popName/all/name5.png");
                        this.icons[1] = Image.createImage("/popName/all/name10.png");
                        this.icons[2] = Image.createImage("/popName/all/name11.png");
                        this.icons[3] = Image.createImage("/popName/all/name7.png");
                        this.icons[4] = Image.createImage("/popName/all/name20.png");
                        this.icons[5] = Image.createImage("/popName/all/name21.png");
                        this.icons[6] = Image.createImage("/popName/all/name22.png");
                        // Slots 8 and 9 from the loop and slot 10 from the final call are the
                        // three column headers.
                        for (int i = 1; i < 3; i++) {
                            this.icons[i + 7] = ResourceUtils.loadImageStream("/data/dj.bin", false);
                        }
                        this.icons[10] = ResourceUtils.loadImageStream("/data/dj.bin", true);
                        // Index 7 selects bt4.png as the title, any other index bt3.png.
                        if (this.fadeTarget == 1) {
                            if (index == 7) {
                                this.icons[11] = Image.createImage("/img/bt4.png");
                            } else {
                                this.icons[11] = Image.createImage("/img/bt3.png");
                            }
                        } else {
                            this.icons[11] = Image.createImage("/img/pop1.png");
                            this.icons[12] = Image.createImage("/img/zb/name03.png");
                            this.icons[13] = Image.createImage("/img/zb/name01.png");
                            this.icons[14] = Image.createImage("/img/zb/name02.png");
                            this.icons[15] = Image.createImage("/img/zb/name04.png");
                            this.icons[16] = Image.createImage("/img/zb/name05.png");
                        }
                    }
                    if (this.fadeTarget == 1) {
                        // The counted list starts at y 0 instead of 20.
                        this.cameraX = 0;
                        g.drawImage(this.icons[11], this.panelX + 35, this.musicVolume - 13, 17);
                        // Five row backgrounds, nextTick apart, starting 28 pixels below the
                        // content top.
                        for (int i = 0; i < 5; i++) {
                            g.drawImage(this.icons[0], this.panelX + 11,
                                    this.cameraX + 28 + this.nextTick * i + (i == 5 ? 5 : 0), 20);
                        }
                        g.setColor(87, 44, 34);
                        // Highlight bar on the selected row relative to the first visible one:
                        // with nextTick 20, cursor2 3 and page 1 it is drawn at y 71, 19 pixels
                        // tall and inset 11 pixels each side.
                        g.fillRect(this.panelX + 11, this.cameraX + 31 + this.nextTick * (this.cursor2 - this.page),
                                this.boxWidth - 22, 19);
                        g.setColor(16777215);
                        // Draws rows page to page + visibleRows - 1 and skips positions past the
                        // last entry, so a short last page leaves empty rows.
                        for (int i = this.page; i < this.visibleRows + this.page; i++) {
                            if (i < this.entryCount) {
                                PlayerStats it = (PlayerStats) entries.elementAt(i);
                                // Icon anchored BOTTOM|HCENTER (33) 18 pixels below the row top;
                                // the count is left-aligned at x + 89 and the exp value
                                // right-aligned at x + 146.
                                g.drawImage(this.glowImages[it.iconIndex], this.panelX + 20,
                                        this.cameraX + 28 + this.nextTick * (i - this.page) + 4 + 14, 33);
                                g.setColor(16777215);
                                g.drawString(it.name, this.panelX + 30,
                                        this.cameraX + 24 + this.nextTick * (i - this.page) + 4 + this.nextTick, 36);
                                drawNumberLeft(g, this.panelX + 89,
                                        this.cameraX + 28 + this.nextTick * (i - this.page) + 10, this.buyCounts[i]);
                                drawNumberRight(g, this.panelX + 146,
                                        this.cameraX + 28 + this.nextTick * (i - this.page) + 10, it.exp);
                                // costs fills in as rows are drawn, so only rows that have been
                                // visible hold their cost.
                                this.costs[i] = it.cost;
                                if (this.cursor2 == i) {
                                    // The highlighted row publishes its exp as costValue and gets
                                    // two arrows round its count that sway apart and together with
                                    // the bob offset.
                                    this.costValue = it.exp;
                                    g.drawImage(this.icons[4],
                                            this.panelX + 89 - 2 - this.offsets[this.bobIndex],
                                            this.cameraX + 28 + this.nextTick * (this.cursor2 - this.page) + 10, 24);
                                    // The right arrow moves 8 pixels left for a one-digit count;
                                    // counts above 9 leave it at x + 104 plus the offset.
                                    g.drawImage(this.icons[5],
                                            this.panelX + 89 + 15 + this.offsets[this.bobIndex]
                                                    + (this.buyCounts[i] > 9 ? 0 : -8),
                                            this.cameraX + 28 + this.nextTick * (this.cursor2 - this.page) + 10, 20);
                                    // Below level 6 the text lists non-zero stat changes joined by
                                    // '~ ': HP shows attack2, MP defense2, the Tấn công label
                                    // speed2 and the Phòng thủ label luck; positives get a '+' and
                                    // negatives carry their own minus, so attack2 5 and speed2 -2
                                    // give 'HP+5~ Tấn công-2'. From level 6 the description is
                                    // shown.
                                    if (it.level < 6) {
                                        String str = "";
                                        if (it.attack2 != 0) {
                                            str = str + "HP" + (it.attack2 > 0 ? "+" : "") + it.attack2;
                                        }
                                        if (it.defense2 != 0) {
                                            str = str + "~ MP" + (it.defense2 > 0 ? "+" : "") + it.defense2;
                                        }
                                        if (it.speed2 != 0) {
                                            str = str + "~ T\u1ea5n c\u00f4ng" + (it.speed2 > 0 ? "+" : "") + it.speed2;
                                        }
                                        if (it.luck != 0) {
                                            str = str + "~ Ph\u00f2ng th\u1ee7" + (it.luck > 0 ? "+" : "") + it.luck;
                                        }
                                        drawScrollingText(g, str, this.panelX + 13,
                                                this.cameraX + 28 + this.nextTick * this.visibleRows + 5 + 22,
                                                this.boxWidth - 26, 40);
                                    } else {
                                        drawScrollingText(g, it.description, this.panelX + 13,
                                                this.cameraX + 28 + this.nextTick * this.visibleRows + 5 + 22,
                                                this.boxWidth - 26, 40);
                                    }
                                }
                            }
                        }
                        // Column headers above the rows, at y cameraX + 15.
                        g.drawImage(this.icons[8], this.panelX + 49, this.cameraX + 15, 17);
                        g.drawImage(this.icons[9], this.panelX + 89, this.cameraX + 15, 17);
                        g.drawImage(this.icons[10], this.panelX + 132, this.cameraX + 15, 17);
                        // Total line below the rows: a non-zero amount gets icon 1 in front,
                        // placed 5 pixels per digit plus 5 left of the right edge, so amount 120
                        // puts it 20 pixels left of that edge.
                        if (this.amount == 0) {
                            drawNumberRight(g, this.panelX + this.boxWidth - 13 - 6,
                                    this.cameraX + 28 + this.nextTick * this.visibleRows + 5, this.amount);
                        } else {
                            drawIcon(g,
                                    (this.panelX + this.boxWidth - 13 - 6
                                            - countDigits(this.amount) * 5 - 5),
                                    this.cameraX + 28 + this.nextTick * this.visibleRows + 5 + 2, 1);
                            drawNumberRight(g, this.panelX + this.boxWidth - 13 - 6,
                                    this.cameraX + 28 + this.nextTick * this.visibleRows + 5, this.amount);
                        }
                        // icons[3] follows the number, one pixel right of its right edge.
                        g.drawImage(this.icons[3], this.panelX + this.boxWidth - 13 - 5,
                                this.cameraX + 28 + this.nextTick * this.visibleRows + 5, 20);

                        // Remaining gold, or the shortfall when the total is too high
                        if (this.amount == 0) {
                            // Zero and affordable totals both show gold - amount; a total above
                            // gold shows amount - gold behind icon 1, so gold 100 and amount 130
                            // show 30.
                            drawNumberRight(g, this.panelX + this.boxWidth - 13 - 6,
                                    this.cameraX + 38 + this.nextTick * this.visibleRows + 5,
                                    this.currentMenu.gold - this.amount);
                        } else if (this.amount <= this.currentMenu.gold) {
                            drawNumberRight(g, this.panelX + this.boxWidth - 13 - 6,
                                    this.cameraX + 38 + this.nextTick * this.visibleRows + 5,
                                    this.currentMenu.gold - this.amount);
                        } else {
                            drawIcon(g,
                                    (this.panelX + this.boxWidth - 13 - 6
                                            - countDigits(this.amount - this.currentMenu.gold) * 5 - 5),
                                    this.cameraX + 38 + this.nextTick * this.visibleRows + 5 + 2, 1);
                            drawNumberRight(g, this.panelX + this.boxWidth - 13 - 6,
                                    this.cameraX + 38 + this.nextTick * this.visibleRows + 5,
                                    this.amount - this.currentMenu.gold);
                        }
                        g.drawImage(this.icons[3], this.panelX + this.boxWidth - 13 - 5,
                                this.cameraX + 38 + this.nextTick * this.visibleRows + 5, 20);
                        // Drawn last so it covers the list.
                        if (this.confirmPending) {
                            drawSlide(g, 1);
                        }
                    } else {
                        // Everything inside the box for other layouts comes from drawPanelContent.
                        this.cameraX = 20;
                        drawPanelContent(g);
                    }
                    // Here the bob index advances only while the box is shown.
                    this.bobIndex++;
                    if (this.bobIndex > this.offsets.length - 1) {
                        this.bobIndex = 0;
                    }
                    // Top-corner images appear only for the non-list layout while not focused,
                    // positioned from (320 - boxWidth) / 2.
                    if (!this.focused && this.fadeTarget != 1) {
                        g.drawImage(frameImages[11], (320 - this.boxWidth) / 2 + 9 - 15 - this.offsets[this.bobIndex],
                                this.musicVolume - 5, 36);
                        g.drawImage(frameImages[12],
                                (320 - this.boxWidth) / 2 + 9 - 15 + this.panelWidth + this.offsets[this.bobIndex],
                                this.musicVolume - 5, 36);
                    }
                    break;
                case 2:
                    // Slides up 50 pixels per frame until the box is fully above the screen: from
                    // 20 with boxHeight 170 it goes -30, -80, -130, then clamps at -170. The state
                    // stays 2 here.
                    this.musicVolume -= 50;
                    if (this.musicVolume <= -this.boxHeight) {
                        this.musicVolume = -this.boxHeight;
                    }
                    if (this.fadeStep > 0) {
                        this.fadeStep -= 20;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Unlike drawMenu, the error is printed before the frame ends.
            ex.printStackTrace();
        }
    }
}
