package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives a battle through BattleScene's own calls: keys into onKey, frames by update and render.
 * The party is a new game's (hud.reset, then the level data that the world gives a new game), the
 * stage is stage 1, variant 0 (one to two tree demons).
 */
public class BattleTest {
    private BattleScene scene;
    private Party party;
    private Graphics g;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startGame();
    }

    @Before
    public void newGame() {
        g = Image.createImage(320, 240).getGraphics();
        GameManager.instance.hud.reset();
        GameManager.instance.hud.resetLevelData();
        GameManager.instance.hud.storyStep = 30;
        party = GameManager.instance.hud.party;
        newBattle();
    }

    /** What switchScreen(8) does, without handing the scene to the canvas thread. */
    private void newBattle() {
        scene = GameManager.instance.battleScene = new BattleScene();
        GameManager.instance.screenId = 2;
        scene.stageIndex = 1;
        scene.variantIndex = 0;
        waitForMenu();
    }

    @After
    public void parkCanvas() {
        // A test that leaves the battle hands the canvas a screen; a help page keeps it idle.
        GameManager.instance.switchScreen(4);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            scene.update();
            scene.render(g);
        }
    }

    /** Runs frames until the command wheel is up for a party member. */
    private void waitForMenu() {
        for (int i = 0; i < 3000 && scene.phase != 2; i++) {
            frames(1);
        }
        assertEquals(2, scene.phase);
        frames(2);
    }

    private void turnWheelTo(int index) {
        for (int i = 0; i < 5 && scene.menuIndex != index; i++) {
            scene.onKey(-4);
            frames(12);
        }
        assertEquals(index, scene.menuIndex);
    }

    private static Object currentScreen() throws Exception {
        Field canvas = GameManager.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        Field screen = app.midlet.GameCanvas.class.getDeclaredField("screen");
        screen.setAccessible(true);
        return screen.get(canvas.get(GameManager.instance));
    }

    private int enemyHp() {
        int sum = 0;
        for (int i = 0; i < scene.enemies.length; i++) {
            sum += Math.max(0, scene.enemies[i].health);
        }
        return sum;
    }

    /** Confirms the attack on the first living enemy and runs frames until the enemies' hp drops. */
    private void attack() {
        turnWheelTo(0);
        int hp = enemyHp();
        scene.onKey(-5);
        assertEquals(4, scene.phase);
        scene.onKey(-5);
        for (int i = 0; i < 500 && enemyHp() == hp; i++) {
            frames(1);
        }
        assertTrue(enemyHp() < hp);
    }

    /** Leftmost column of the hp bars' green in a frame painted with the camera at x. */
    private int barLeft(int cameraX) {
        Image frame = Image.createImage(320, 240);
        scene.cameraX = cameraX;
        scene.render(frame.getGraphics());
        int[] rgb = new int[320 * 240];
        frame.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                if ((rgb[y * 320 + x] & 0xffffff) == 0x9cff00) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void theHpBarsShakeAsFarAsTheirFighters() {
        int left = barLeft(0);
        assertTrue(left >= 0);
        assertEquals(left + 6, barLeft(-6));
    }

    @Test
    public void aSkillPaysItsMp() {
        int mp = party.mp[0];
        turnWheelTo(1);
        scene.onKey(-5);
        frames(3);
        scene.onKey(-5);
        // Walter's skill 0 takes one enemy as target.
        assertEquals(4, scene.phase);
        scene.onKey(-5);
        for (int i = 0; i < 300 && party.mp[0] == mp; i++) {
            frames(1);
        }
        assertEquals(mp - party.skillMpCosts[0][0] - party.level[0], party.mp[0]);
    }

    @Test
    public void anItemRestoresHp() {
        // The world's first map load reads the item table; item 1 restores 30 % hp.
        MapLoader.INSTANCE.loadMap(new ItemStore());
        party.addItem(1, 1);
        party.hp[0] = 100;
        turnWheelTo(3);
        for (int i = 0; i < 6 && party.hp[0] == 100; i++) {
            scene.onKey(-5);
            frames(3);
        }
        assertEquals(100 + party.maxHp[0] * 30 / 100, party.hp[0]);
        assertEquals(0, party.bagIds.size());
    }

    @Test
    public void twoMembersInABattleGetTheirOwnHpAndSkills() {
        // Member 2 joins in slot 1; a potion for him while he is down is refused and kept.
        party.addMember(2);
        newBattle();
        MapLoader.INSTANCE.loadMap(new ItemStore());
        party.addItem(1, 1);
        party.hp[2] = 0;
        turnWheelTo(3);
        for (int i = 0; i < 6 && !GameManager.instance.hud.cardView; i++) {
            scene.onKey(-5);
            frames(3);
        }
        scene.onKey(-4);
        frames(3);
        scene.onKey(-5);
        assertEquals(23, GameManager.instance.hud.dialogIndex);
        assertEquals(1, party.bagIds.size());
        // Member 1 joins after him: the skill panel of member 2's turn shows member 2.
        party.hp[2] = party.maxHp[2];
        party.addMember(1);
        newBattle();
        attack();
        for (int i = 0; i < 3000 && (scene.phase != 2 || scene.unitIndex != 1); i++) {
            frames(1);
        }
        frames(2);
        turnWheelTo(1);
        scene.onKey(-5);
        frames(3);
        assertEquals(2, party.memberOrder[GameManager.instance.hud.memberCursor]);
    }

    @Test
    public void fleeingLeavesForTheWorld() {
        for (int tries = 0; tries < 20 && GameManager.instance.battleScene == scene; tries++) {
            turnWheelTo(2);
            scene.onKey(-5);
            // The escape, or its failure, plays for 21 frames; a failure hands the turn on.
            frames(22);
            for (int i = 0; i < 3000 && GameManager.instance.battleScene == scene && scene.phase != 2; i++) {
                frames(1);
            }
            frames(2);
        }
        assertEquals(null, GameManager.instance.battleScene);
        assertEquals(1, GameManager.instance.screenId);
    }

    @Test
    public void aNewGamesPartyWinsAForestBattleByPlayWithExpAndGoldAndPassesALevel() {
        assertEquals(1, party.level[0]);
        // 40 of the 50 exp the next level needs.
        party.exp[0] = 40;
        int gold = party.gold;
        int maxHp = party.maxHp[0];
        for (int round = 0; round < 10 && enemyHp() > 0; round++) {
            attack();
            for (int i = 0; i < 3000 && scene.phase != 2 && party.gold == gold; i++) {
                frames(1);
            }
            frames(2);
        }
        for (int i = 0; i < 3000 && party.gold == gold; i++) {
            frames(1);
        }
        // 25 gold per tree demon; 15 exp each (60 once shop item 12 is bought) passes level 2.
        assertEquals(gold + 25 * scene.enemies.length, party.gold);
        assertTrue(party.level[0] > 1);
        assertTrue(party.exp[0] < party.nextLevelExp[0]);
        assertEquals(maxHp + 20 * (party.level[0] - 1), party.maxHp[0]);
    }

    @Test
    public void aDefeatOffersThePaidContinueOnceAndThenTheLoadPrompt() throws Exception {
        party.atk[0] = 0;
        party.hp[0] = 1;
        turnWheelTo(0);
        scene.onKey(-5);
        scene.onKey(-5);
        PurchaseDialog shop = GameManager.instance.mainMenu;
        for (int i = 0; i < 3000 && currentScreen() != shop; i++) {
            frames(1);
        }
        assertSame(shop, currentScreen());
        assertEquals(1, scene.loadState);
        // Buying answers unpaid under the emulator; cancel goes back to the battle.
        shop.onKey(-6);
        for (int i = 0; i < 100 && currentScreen() == shop; i++) {
            Thread.sleep(20);
            shop.onKey(-7);
        }
        assertSame(scene, currentScreen());
        frames(5);
        assertSame(scene, currentScreen());
        assertEquals(1, scene.loadState);
        // The load prompt answers the confirm by opening the hud's save list.
        scene.onKey(-5);
        assertEquals(0, GameManager.instance.hud.pollPhase());
    }
}
