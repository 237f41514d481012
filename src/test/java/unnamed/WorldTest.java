package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the world screen through its own calls (keys into onKey, frames by update and render)
 * on the first map, /map/level0: region 0 is a village with a wall west of the start, a talking
 * NPC south of it, a smith two tiles further east and a door on the east edge to region 1, a
 * forest with random battles.
 */
public class WorldTest {
    private WorldScreen world;
    private BattleState hud;
    private Graphics g;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startGame();
    }

    @Before
    public void newGame() {
        g = Image.createImage(320, 240).getGraphics();
        hud = GameManager.instance.hud;
        newGameToCaption();
        world.onKey(-7);
    }

    /** What the title's New game does, up to the intro caption. */
    private void newGameToCaption() {
        // A dialog that the test before left open would swallow the keys.
        hud.dialogVisible = false;
        hud.reset();
        hud.captionShowing = true;
        enter();
    }

    @After
    public void parkCanvas() {
        GameManager.instance.switchScreen(4);
    }

    /** What switchScreen(7) does, without handing the screen to the canvas thread. */
    private void enter() {
        GameManager.instance.screenId = 1;
        world = GameManager.instance.worldScreen = new WorldScreen();
        for (int i = 0; i < 400 && world.state == 0; i++) {
            frames(1);
        }
        assertEquals(3, world.state);
    }

    private void frames(int n) {
        for (int i = 0; i < n && GameManager.instance.screenId == 1; i++) {
            world.update();
            if (GameManager.instance.screenId == 1) {
                world.render(g);
            }
        }
    }

    private void hold(int key, int n) {
        world.onKey(key);
        frames(n);
        world.onKey(1000);
    }

    private void press(int key) {
        world.onKey(key);
        world.onKey(1000);
        frames(8);
    }

    private int x() {
        return hud.party.scrollX + hud.party.posX;
    }

    private int y() {
        return hud.party.scrollY + hud.party.posY;
    }

    /** Walks east along the path until the door has moved the party to the forest. */
    private void toForest() {
        world.onKey(-4);
        for (int i = 0; i < 200 && WorldScreen.subStage == 0; i++) {
            frames(1);
        }
        world.onKey(1000);
        assertEquals(1, WorldScreen.subStage);
    }

    @Test
    public void newGameStartsAtLevelOneOnTheFirstMapWhereArrowsWalkAndAWallStops() {
        assertEquals(1, hud.party.level[0]);
        assertEquals(300, hud.party.maxHp[0]);
        assertEquals(0, WorldScreen.stage);
        assertEquals(16 * 24, hud.mapWidth);
        assertEquals(120, x());
        hold(-3, 30);
        assertEquals(96, x());
        hold(-4, 8);
        assertEquals(120, x());
        assertEquals(48, y());
    }

    @Test
    public void fireInFrontOfAnNpcShowsItsLines() {
        hold(-2, 20);
        assertEquals(72, y());
        press(-5);
        assertTrue(hud.busy);
        assertTrue(hud.shownText.startsWith("Trưởng làng:Chào mừng"));
        for (int i = 0; i < 10 && hud.busy; i++) {
            press(-5);
            frames(20);
        }
        assertFalse(hud.busy);
    }

    @Test
    public void theIntroCaptionRunsUntilTheRightSoftKeySkipsIt() {
        newGameToCaption();
        frames(30);
        assertTrue(hud.captionShowing);
        hold(-3, 10);
        assertEquals(120, x());
        world.onKey(-7);
        assertFalse(hud.captionShowing);
        hold(-3, 10);
        assertEquals(96, x());
    }

    private void toSmith() {
        hold(-4, 24);
        hold(-2, 20);
        press(-5);
        assertEquals(6, world.state);
    }

    @Test
    public void cancellingTheSmithsListLeavesTheMenuClosingBackToTheWorld() {
        toSmith();
        assertEquals(3, hud.entries.size());
        press(-5);
        press(-5);
        press(-7);
        frames(10);
        assertEquals(3, world.state);
        press(-7);
        assertEquals(1, world.state);
        press(-7);
        frames(10);
        assertEquals(3, world.state);
    }

    @Test
    public void buyingFromTheSmithTakesTheTotalFromGoldAndATotalAboveGoldIsRefused() {
        hud.party.gold = 200;
        toSmith();
        // Row 0 is the wooden sword, 175 gold.
        press(-4);
        press(-4);
        press(-3);
        assertEquals(175, hud.amount);
        press(-5);
        press(-5);
        assertEquals(25, hud.party.gold);
        assertTrue(hud.party.weaponIds.contains(new Integer(44)));
        assertEquals(0, hud.amount);
        press(-4);
        press(-5);
        press(-5);
        assertEquals(25, hud.party.gold);
        assertEquals(1, hud.party.weaponIds.size());
    }

    @Test
    public void aDoorLeadsToTheForestAndBack() {
        toForest();
        assertEquals(24, x());
        assertEquals(48, y());
        assertEquals(14 * 24, hud.mapWidth);
        world.onKey(-3);
        for (int i = 0; i < 50 && WorldScreen.subStage == 1; i++) {
            frames(1);
        }
        world.onKey(1000);
        assertEquals(0, WorldScreen.subStage);
        assertEquals(14 * 24, x());
    }

    @Test
    public void walkingInTheForestStartsABattleThatReturnsToTheSamePlace() {
        toForest();
        for (int i = 0; i < 100 && GameManager.instance.screenId == 1; i++) {
            hold(i % 2 == 0 ? -2 : -1, 48);
        }
        assertEquals(2, GameManager.instance.screenId);
        assertEquals(1, GameManager.instance.battleScene.stageIndex);
        assertEquals(0, GameManager.instance.battleScene.variantIndex);
        int bx = x();
        int by = y();
        // How a won battle leaves.
        GameManager.instance.switchScreen(7);
        hud.applySceneSettings();
        GameManager.instance.switchScreen(4);
        world = GameManager.instance.worldScreen;
        for (int i = 0; i < 100 && world.state == 0; i++) {
            frames(1);
        }
        assertEquals(1, WorldScreen.subStage);
        assertEquals(bx, x());
        assertEquals(by, y());
    }

    @Test
    public void theRightSoftKeyOpensTheMenuWhosePagesLeadOnAndClose() {
        press(-7);
        assertEquals(1, world.state);
        // Page 1 is the save page.
        press(-4);
        press(-5);
        assertEquals(2, world.state);
        press(-7);
        assertEquals(1, world.state);
        // Page 0, the status page: fire focuses it, cancel unfocuses it, then closes the menu.
        press(-3);
        press(-5);
        assertTrue(hud.focused);
        press(-7);
        assertFalse(hud.focused);
        press(-7);
        assertEquals(3, world.state);
        // The system page's help row leaves with the menu kept for the way back.
        press(-7);
        press(-3);
        press(-5);
        press(-2);
        press(-5);
        assertEquals(1, world.state);
        assertFalse(hud.confirmed);
        // Back from help the page reopens on the same row; the last row goes to the title after a
        // second confirm.
        hud.setStage(0);
        frames(8);
        press(-5);
        press(-2);
        press(-5);
        press(-5);
        assertNull(GameManager.instance.worldScreen);
        assertEquals(0, GameManager.instance.screenId);
    }

    @Test
    public void aRingOnAFollowerRaisesHisOwnStatsAndComesOffOnHisOwnPage() {
        // Member 2 joins in slot 1; the bag holds a ring: hp +50, mp +20, attack +3, defense +3.
        Party party = hud.party;
        party.addMember(2);
        party.addItem(125, 1);
        int maxHp = party.maxHp[2];
        int atk = party.atk[2];
        press(-7);
        press(-4);
        press(-4);
        press(-5);
        press(51);
        // His page shows his own sprite, which each paint sets to frame 2 and steps on.
        assertEquals(3, party.sprites[1].getFrame());
        // Cell 4 lists the rings; row 1 is the ring, row 0 takes it off again.
        press(-2);
        press(-2);
        press(-5);
        frames(10);
        press(-2);
        press(-5);
        assertEquals(maxHp + 50, party.maxHp[2]);
        assertEquals(atk + 3, party.atk[2]);
        press(-5);
        frames(20);
        press(-5);
        frames(10);
        press(-5);
        assertEquals(maxHp, party.maxHp[2]);
        assertEquals(atk, party.atk[2]);        // The menu closes as the player leaves it, so the next list loads its own icons.
        press(-5);
        frames(20);
        press(-7);
        press(-7);
        frames(10);
        assertEquals(3, world.state);
    }

    @Test
    public void aSavedSlotIsReadBackByContinue() {
        hold(-4, 16);
        hud.party.gold = 1234;
        press(-7);
        press(-4);
        press(-5);
        press(-5);
        press(-5);
        frames(40);
        assertTrue(GameManager.instance.isFlagSet(2));
        // What the title's Continue does on slot 1.
        hud.reset();
        hud.saveCursor = 0;
        hud.loadRequested = true;
        enter();
        assertEquals(0, WorldScreen.stage);
        assertEquals(168, x());
        assertEquals(48, y());
        assertEquals(1234, hud.party.gold);
    }

    @Test
    public void aBoughtMobileMarketOpensTheItemShop() {
        // Item 10 counts as bought; only test code may set that.
        hud.slotValues[10 + hud.slotCount] = 1;
        hud.slotValues[10] = 1;
        press(-6);
        assertEquals(4, world.state);
        press(-2);
        press(-2);
        press(-5);
        assertEquals(6, world.state);
        assertEquals(7, world.listTitle);
        assertFalse(hud.entries.isEmpty());
        assertFalse(hud.entries.contains(null));
    }

    @Test
    public void theWarshipRisesAndLandsWhenBoughtButNotUnpaidNorInTheVillage() {
        // Item 9 counts as bought; only test code may set that.
        hud.slotValues[9] = hud.slotValues[9 + hud.slotCount];
        press(35);
        assertEquals(0, hud.party.warshipState);
        hud.slotValues[9] = 0;
        toForest();
        press(35);
        assertEquals(0, hud.party.warshipState);
        hud.slotValues[9] = hud.slotValues[9 + hud.slotCount];
        press(35);
        assertEquals(2, hud.party.warshipState);
        frames(30);
        assertEquals(1, hud.party.warshipState);
        press(35);
        assertEquals(-1, hud.party.warshipState);
        frames(30);
        assertEquals(0, hud.party.warshipState);
        hud.slotValues[9] = 0;
    }
}
