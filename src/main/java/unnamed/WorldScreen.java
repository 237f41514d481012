package unnamed;

import app.midlet.GameScreen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world screen (GameManager screen 7): loads the current map, walks the party over it, talks
 * to NPCs and opens their lists, takes doors, starts random battles, and runs the in-game menu,
 * the save menu and the paid-items menu.
 *
 * The map is level stage (/map/level<stage>/fh.map) and its region subStage, whose layers come
 * from dutu<subStage>.map. Tiles are 24 pixels; the object layer and the NPCs block the way.
 * A map object of kind 1 is a door: it stands in region regionId of its level and leads to
 * level destination / 100, region destination % 100, where the party comes out one step in
 * direction dir from the door that leads back. A region's header gives the encounters: after
 * cooldown steps each step starts a battle with spawnRate percent chance, at its stageIndex and
 * variantIndex.
 *
 * The menu's pages are the hud's menu types, browsed with left and right while the page is not
 * focused: 0 status, 1 save, 2 equipment, 3 items, 4 skills, 5 quests, 6 system, whose rows open
 * sound, help and (after a second confirm) the title.
 */
public final class WorldScreen implements GameScreen {

    /** The world screen on show; the hud's caption calls changeState on it. */
    public static WorldScreen instance;
    /** Level and region of the current map, saved in every save record. */
    public static int stage;
    public static int subStage;

    static final int LOADING = 0;
    static final int MENU = 1;
    static final int SAVE = 2;
    static final int WALKING = 3;
    static final int PAID_MENU = 4;
    static final int SHOP = 6;

    /** Pixels moved per frame while walking. */
    private static final int STEP = 3;
    private static final int[] DX = {0, 0, -1, 1};
    private static final int[] DY = {-1, 1, 0, 0};
    private static final int[] TILE_COLORS = {0x3c8c3c, 0xb49664, 0x2850b4, 0x8c7864};

    /** What the screen shows and which keys it takes: one of the constants above. */
    public int state;
    /** Title index passed to hud.drawList while the shop list is open; 7 shows the item title. */
    public int listTitle;
    /** Values that the hud's scene settings write after a battle. */
    public int panelX, panelY, panelWidth, panelHeight, panelFrames, panelMode;
    public boolean panelVisible, bannerShown;
    /** Kept across a battle by hud.saveSceneState and hud.applySceneSettings. */
    public int panelOffsetX, panelOffsetY, panelOffsetZ;

    private final BattleState hud = GameManager.instance.hud;
    private Party party;
    private ItemStore level;
    private MapRegion region;
    private int loadStep;
    private int page;
    private int steps;
    private Vector pendingList;
    private int pendingTitle;
    private final Random random = new Random();

    public WorldScreen() {
        instance = this;
        state = LOADING;
    }

    public final void changeState(int newState) {
        state = newState;
    }

    public final void update() {
        party = hud.party;
        if (state == LOADING) {
            if (region == null && loadStep >= 8) {
                load();
            } else if (loadStep >= 100) {
                state = WALKING;
            }
            return;
        }
        // A scene or a talk runs until its text is used up.
        if (hud.scenePending || hud.busy) {
            hud.update();
            return;
        }
        if (state != WALKING || hud.captionShowing || hud.dialogVisible) {
            return;
        }
        // An NPC that talks before showing its list opens the list when the talk ends.
        if (pendingList != null) {
            openList(pendingList, pendingTitle);
            pendingList = null;
            return;
        }
        if (party.facing >= 0) {
            walk(party.facing);
        }
    }

    /**
     * Continue reads back the chosen save record; New game starts where the party stands;
     * coming back from a battle keeps the party where it was.
     */
    private void load() {
        boolean place = false;
        if (hud.loadRequested) {
            hud.loadRequested = false;
            readRecord(hud.saveCursor + 2);
            place = true;
        } else if (hud.captionShowing) {
            // hud.reset has already put stage and subStage on the first map; a new game's party
            // starts from the hud's level data.
            hud.resetLevelData();
            place = true;
        }
        enterMap(stage, subStage);
        if (place) {
            party.resetHistory();
        }
    }

    /** Loads level s (when it is not the one loaded) and its region sub. */
    private void enterMap(int s, int sub) {
        stage = s;
        subStage = sub;
        if (level == null || level.levelNo != s) {
            level = new ItemStore();
            level.levelNo = s;
            MapLoader.INSTANCE.loadMap(level);
        }
        region = (MapRegion) level.regions.get(new Integer(sub));
        MapLoader.INSTANCE.loadLayers(region, sub);
        hud.placeIndex = region.stageIndex;
        hud.showAll = 1;
        steps = 0;
        party.loadSprite(0, party.memberIds[0]);
        party.buildMemberOrder();
    }

    private void walk(int dir) {
        int x = party.scrollX + party.posX + DX[dir] * STEP;
        int y = party.scrollY + party.posY + DY[dir] * STEP;
        if (isBlocked(x, y)) {
            return;
        }
        party.moveCamera(0, STEP);
        MapObject door = doorAt((x + 12) / 24, (y + 12) / 24);
        if (door != null) {
            takeDoor(door);
        } else if (region.spawnRate > 0 && ++steps > region.cooldown && random.nextInt(100) < region.spawnRate) {
            startBattle();
        }
    }

    /** A 24-pixel box at map pixel (x, y) is blocked by the map edge, an object cell or an NPC. */
    private boolean isBlocked(int x, int y) {
        if (x < 0 || y < 0 || x + 24 > hud.mapWidth || y + 24 > hud.mapHeight) {
            return true;
        }
        if (region.objects != null) {
            for (int r = (y + 1) / 24; r <= (y + 22) / 24; r++) {
                for (int c = (x + 1) / 24; c <= (x + 22) / 24; c++) {
                    if (region.objects[r][c] >= 0) {
                        return true;
                    }
                }
            }
        }
        return npcAt(x, y) != null;
    }

    private GameState npcAt(int x, int y) {
        for (int i = 0; i < region.npcs.size(); i++) {
            GameState npc = (GameState) region.npcs.elementAt(i);
            if (GameUtil.isHit(x + 1, y + 1, 21, 21, npc.mapX * 24, npc.mapY * 24, 24, 24)) {
                return npc;
            }
        }
        return null;
    }

    private MapObject doorAt(int col, int row) {
        Enumeration e = level.objectsById.elements();
        while (e.hasMoreElements()) {
            MapObject o = (MapObject) e.nextElement();
            if (o.kind == 1 && o.regionId == subStage && col >= o.tileX && col < o.tileX + o.cols
                    && row >= o.tileY && row < o.tileY + o.rows) {
                return o;
            }
        }
        return null;
    }

    private void takeDoor(MapObject door) {
        int back = stage * 100 + subStage;
        enterMap(door.destination / 100, door.destination % 100);
        Enumeration e = level.objectsById.elements();
        while (e.hasMoreElements()) {
            MapObject o = (MapObject) e.nextElement();
            if (o.kind == 1 && o.regionId == subStage && o.destination == back) {
                party.scrollHorizontal(o.tileX + DX[door.dir]);
                party.scrollVertical(o.tileY + DY[door.dir]);
            }
        }
        party.direction = door.dir;
        party.resetHistory();
    }

    private void startBattle() {
        party.facing = -1;
        hud.saveSceneState();
        party.releaseSprites();
        GameManager.instance.switchScreen(8);
        GameManager.instance.battleScene.stageIndex = region.stageIndex;
        GameManager.instance.battleScene.variantIndex = region.variantIndex;
    }

    /** Fire in front of an NPC: its lines go to the hud's text queue, its items to the list. */
    private void talk() {
        int dir = party.direction < 4 ? party.direction : 1;
        GameState npc = npcAt(party.scrollX + party.posX + DX[dir] * 12, party.scrollY + party.posY + DY[dir] * 12);
        if (npc == null) {
            return;
        }
        Vector list = null;
        switch (npc.role) {
            case 2:
                list = npc.skills;
                break;
            case 3:
                list = npc.equips;
                break;
            case 4:
                list = npc.pets;
                break;
            case 5:
                list = npc.quests;
                break;
            case 6:
                list = npc.friends;
                break;
            case 7:
                list = npc.buffs;
                break;
            default:
                break;
        }
        int title = npc.role == 3 ? 2 : 7;
        if (npc.lines != null && npc.lines.size() > 0) {
            for (int i = 0; i < npc.lines.size(); i++) {
                hud.queueText((String) npc.lines.elementAt(i));
            }
            hud.shownText = hud.nextText();
            pendingList = list;
            pendingTitle = title;
        } else if (list != null) {
            openList(list, title);
        }
    }

    private void openList(Vector list, int title) {
        hud.setList(list, 1);
        listTitle = title;
        state = SHOP;
        hud.setStage(0);
    }

    /**
     * Reads a save record in the order the hud's saveProgress writes it.
     */
    private void readRecord(int id) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameManager.instance.recordFile.getRecord(id)));
            hud.storyStep = in.readInt();
            hud.counter = in.readInt();
            hud.chapter = in.readInt();
            stage = in.readInt();
            subStage = in.readInt();
            party.scrollX = in.readInt();
            party.scrollY = in.readInt();
            party.posX = in.readInt();
            party.posY = in.readInt();
            for (int i = 0; i < party.memberIds.length; i++) {
                party.memberIds[i] = in.readInt();
            }
            party.gold = in.readInt();
            party.skillPoints = in.readInt();
            for (int i = 0; i < party.hp.length; i++) {
                party.hp[i] = in.readInt();
                party.maxHp[i] = in.readInt();
                party.mp[i] = in.readInt();
                party.maxMp[i] = in.readInt();
                party.level[i] = in.readInt();
                party.exp[i] = in.readInt();
                party.nextLevelExp[i] = in.readInt();
                party.atk[i] = in.readInt();
                party.def[i] = in.readInt();
                party.positions[i] = in.readInt();
                party.critChance[i] = in.readInt();
                readInts(in, party.skillUnlocks[i]);
                readInts(in, party.equippedIds[i]);
            }
            for (int i = 0; i < party.equipSlots.length; i++) {
                readInts(in, party.equipSlots[i]);
            }
            readList(in, party.weaponIds, party.weaponCounts);
            readList(in, party.armorIds, party.armorCounts);
            readList(in, party.helmetIds, party.helmetCounts);
            readList(in, party.bootIds, party.bootCounts);
            readList(in, party.ringIds, party.ringCounts);
            readList(in, party.bagIds, party.bagCounts);
            readInts(in, hud.flagTable);
            for (int i = 0; i < party.slotLevels.length; i++) {
                readInts(in, party.slotLevels[i]);
            }
            for (int i = 0; i < party.slotTimers.length; i++) {
                readInts(in, party.slotTimers[i]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    private static void readList(DataInputStream in, Vector keys, Vector counts) throws IOException {
        keys.removeAllElements();
        counts.removeAllElements();
        for (int n = in.readInt(); n > 0; n--) {
            keys.addElement(new Integer(in.readInt()));
            counts.addElement(new Integer(in.readInt()));
        }
    }

    public final void onKey(int key) {
        if (key == 1000) {
            if (party != null) {
                party.facing = -1;
            }
            return;
        }
        // A dialog swallows every key; fire lets it close.
        if (hud.dialogVisible) {
            if (key == -5 || key == 53) {
                hud.dialogTicks = 50;
            }
            return;
        }
        if (state == LOADING || hud.captionShowing) {
            // The intro caption shows the skip icon on the right soft key.
            if (key == -7 && hud.captionShowing && hud.captionTextIndex == 0) {
                hud.endCaption();
            }
            return;
        }
        if (hud.busy) {
            hud.onKey(key);
            return;
        }
        switch (state) {
            case WALKING:
                walkKey(key);
                return;
            case MENU:
                menuKey(key);
                return;
            case SAVE:
                saveKey(key);
                return;
            case SHOP:
                if (key == -1 || key == 50) {
                    hud.moveUp();
                } else if (key == -2 || key == 56) {
                    hud.moveDown();
                } else if (key == -3 || key == 52) {
                    hud.changeCount(-1);
                } else if (key == -4 || key == 54) {
                    hud.changeCount(1);
                } else if (key == -5 || key == 53) {
                    hud.buy();
                } else if (key == -7) {
                    if (hud.confirmPending) {
                        hud.resetConfirm(false);
                    } else {
                        hud.setStage(2);
                    }
                }
                return;
            case PAID_MENU:
                if (key == -1 || key == 50) {
                    GameManager.instance.mainMenu.moveCursorUp();
                } else if (key == -2 || key == 56) {
                    GameManager.instance.mainMenu.moveCursorDown();
                } else if (key == -6 || key == -5 || key == 53) {
                    GameManager.instance.mainMenu.purchase();
                } else if (key == -7) {
                    state = WALKING;
                }
                return;
            default:
                return;
        }
    }

    private void walkKey(int key) {
        switch (key) {
            case -1:
            case 50:
                face(0);
                return;
            case -2:
            case 56:
                face(1);
                return;
            case -3:
            case 52:
                face(2);
                return;
            case -4:
            case 54:
                face(3);
                return;
            case -5:
            case 53:
                talk();
                return;
            case -6:
                state = PAID_MENU;
                return;
            case 35:
                raiseWarship();
                return;
            case -7:
                page = 0;
                state = MENU;
                // Drops whatever page the hud last loaded, so page 0 loads its own.
                hud.resetStage();
                hud.setStage(0);
                return;
            default:
                return;
        }
    }

    /**
     * The warship of paid item 9 rises from the ground and lands again; a region without
     * encounters is a town, where it does nothing.
     */
    private void raiseWarship() {
        GameManager.instance.mainMenu.selectItem(9);
        if (GameManager.instance.mainMenu.isUpgradable() || region.spawnRate <= 0) {
            return;
        }
        if (party.warshipState == 0) {
            party.warshipState = 2;
        } else if (party.warshipState == 1) {
            party.warshipState = -1;
        }
    }

    private void face(int dir) {
        party.facing = (byte) dir;
        party.direction = dir;
    }

    /**
     * Left and right browse the pages until fire focuses one; the focused page takes the keys
     * the way the battle's menu passes them.
     */
    private void menuKey(int key) {
        // Keys wait while the page moves in or out, so a row chosen on the system page stays.
        if (hud.pollPhase() != 1) {
            return;
        }
        switch (key) {
            case -3:
            case 52:
                if (hud.focused) {
                    hud.moveLeft();
                } else {
                    page = (page + 6) % 7;
                }
                return;
            case -4:
            case 54:
                if (hud.focused) {
                    hud.moveRight();
                } else {
                    page = (page + 1) % 7;
                }
                return;
            case -1:
            case 50:
                hud.moveMenuUp();
                return;
            case -2:
            case 56:
                hud.moveMenuDown();
                return;
            case 49:
                hud.movePrevious();
                return;
            case 51:
                hud.moveNext();
                return;
            case -5:
            case 53:
                if (page == 1) {
                    state = SAVE;
                } else if (page == 6 && hud.confirmPending && hud.optionRow == 2) {
                    GameManager.instance.switchScreen(3);
                } else {
                    hud.confirmMenu();
                }
                return;
            case -7:
                if (hud.confirmPending || hud.cardView || hud.detailOpen) {
                    hud.cardView = false;
                    hud.confirmPending = false;
                    hud.detailOpen = false;
                } else if (hud.focused) {
                    hud.focused = false;
                } else {
                    hud.setStage(2);
                }
                return;
            default:
                return;
        }
    }

    /** The first confirm asks, the second writes the slot; cancel steps back. */
    private void saveKey(int key) {
        if (key == -1 || key == 50) {
            hud.moveCursorUp();
        } else if (key == -2 || key == 56) {
            hud.moveCursorDown();
        } else if (key == -5 || key == 53) {
            if (!hud.confirmPending) {
                hud.confirmPending = true;
            } else {
                hud.confirming = true;
            }
        } else if (key == -7 && !hud.confirming) {
            if (hud.confirmPending) {
                hud.resetConfirm(false);
            } else {
                state = MENU;
            }
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 320, 240);
        if (state == LOADING || region == null) {
            // Counted here, so the hud sees 4, which loads the item icons, on a drawn frame.
            hud.drawProgress(g, loadStep);
            if (loadStep < 100) {
                loadStep += 4;
            }
            return;
        }
        drawMap(g);
        hud.drawTextPanel(g);
        switch (state) {
            case MENU:
                hud.drawMenu(g, page, false);
                hud.drawStage(g, 0, 1);
                closeMenu();
                break;
            case SAVE:
                hud.drawSaveMenu(g);
                hud.drawCommandIcons(g, 0, 1);
                break;
            case SHOP:
                hud.drawList(g, listTitle);
                hud.drawStage(g, 0, 1);
                if (hud.pollPhase() == 3) {
                    state = WALKING;
                }
                break;
            case PAID_MENU:
                GameManager.instance.mainMenu.renderMenu(g);
                break;
            default:
                break;
        }
        hud.drawCaption(g);
        hud.updateDialog(g);
    }

    /**
     * Once the menu has moved away, a chosen system row opens its screen; the menu reopens on
     * return from it.
     */
    private void closeMenu() {
        if (hud.pollPhase() != 3) {
            return;
        }
        if (hud.confirmed) {
            hud.confirmed = false;
            GameManager.instance.switchScreen(hud.optionRow == 0 ? 6 : 4);
        } else {
            state = WALKING;
        }
    }

    /** Tiles and object cells, then row by row the NPCs and the party, then the overlay. */
    private void drawMap(Graphics g) {
        int sx = party.scrollX;
        int sy = party.scrollY;
        // The camera can pass the map's right or bottom edge by less than a step.
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        if (region.tiles != null) {
            for (int r = sy / 24; r <= (sy + 239) / 24 && r < region.tiles.length; r++) {
                for (int c = sx / 24; c <= (sx + 319) / 24 && c < region.tiles[r].length; c++) {
                    if (region.tiles[r][c] >= 0) {
                        g.setColor(TILE_COLORS[region.tiles[r][c] % TILE_COLORS.length]);
                        g.fillRect(c * 24 - sx, r * 24 - sy, 24, 24);
                    }
                    if (region.objects[r][c] >= 0) {
                        g.setColor(0x5a3c1e);
                        g.fillRect(c * 24 - sx + 2, r * 24 - sy + 2, 20, 20);
                    }
                }
            }
        }
        for (int row = 0; row <= 10; row++) {
            for (int i = 0; i < region.npcs.size(); i++) {
                GameState npc = (GameState) region.npcs.elementAt(i);
                if ((npc.mapY * 24 - sy + 16) / 24 == row) {
                    npc.sprite.setPosition(npc.mapX * 24 - sx + 12, npc.mapY * 24 - sy + 16);
                    npc.sprite.paint(g);
                    npc.sprite.update();
                }
            }
            if ((party.posY + party.spriteOffsetY) / 24 == row) {
                party.paint(g);
            }
            party.paintFollowers(row, g, 0);
        }
        if (region.overlay != null) {
            g.setColor(0x1e5a1e);
            for (int r = sy / 24; r <= (sy + 239) / 24 && r < region.overlay.length; r++) {
                for (int c = sx / 24; c <= (sx + 319) / 24 && c < region.overlay[r].length; c++) {
                    if (region.overlay[r][c] >= 0 && region.overlay[r][c] < 255) {
                        g.fillRect(c * 24 - sx, r * 24 - sy, 24, 24);
                    }
                }
            }
        }
    }
}
