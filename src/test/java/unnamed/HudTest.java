/*
 * Tests BattleState, the hud, inside the started emulator: how it reports its stage, how it pages
 * queued text by key, and how it saves to the game's record file. Each test builds its own
 * BattleState, so state carries over between tests only through GameManager.instance and the
 * record store that saveState and the save menu write to. The refusing-store test swaps
 * GameManager.instance.recordFile for one whose store is closed, and puts the real one back in a
 * finally block so later tests still see the real file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class HudTest {

    /**
     * BattleState touches Image and RecordStore, so the emulator and GameManager must exist first;
     * startGame also waits until the record file is open.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.startGame();
    }

    @Test
    public void theMenuStageReportsItsEndOnceAndThenRests() {
        BattleState hud = new BattleState();
        hud.setStage(0);
        assertEquals(0, hud.pollPhase());
        hud.setStage(1);
        assertEquals(1, hud.pollPhase());
        hud.setStage(3);
        assertEquals(3, hud.pollPhase());
        // A second poll with no setStage in between gives -1, so each stage is reported once and
        // then rests.
        assertEquals(-1, hud.pollPhase());
    }

    @Test
    public void queuedTextIsPagedByTheConfirmKeyAndTheSceneEndsWhenItRunsOut() {
        BattleState hud = new BattleState();
        // The blank entry must be passed over, because the first text shown is Hello.
        hud.queueText("  ");
        // Only the part after the last tilde is expected in shownText; the four fields before it
        // are not part of the text.
        hud.queueText("0~3~10~20~Hello");
        hud.queueText("Bye");
        // Once update starts showing text, it is expected to set busy and clear this flag.
        hud.scenePending = true;
        hud.update();
        assertTrue(hud.busy);
        assertFalse(hud.scenePending);
        assertEquals("Hello", hud.shownText);
        // Only -5 may page here: if -6 had paged, the -5 after it would have moved past Bye, and a
        // paging 53 would have left Bye as well.
        hud.onKey(-6);
        hud.onKey(-5);
        hud.onKey(53);
        assertEquals("Bye", hud.shownText);
        hud.onKey(-5);
        // The first confirm ends Bye; the second comes with nothing queued and must change
        // nothing.
        hud.onKey(-5);
        hud.update();
        assertNull(hud.shownText);
        assertFalse(hud.busy);

        // With the queue empty, a pending scene must not make the hud busy.
        hud.scenePending = true;
        hud.update();
        assertFalse(hud.busy);
    }

    @Test
    public void slotValuesSurviveTheSaveInRecordFive() {
        BattleState hud = new BattleState();
        hud.slotValues[0] = 7;
        // Index 41 with a negative value checks the last slots and the sign both survive the round
        // trip through the store.
        hud.slotValues[41] = -3;
        hud.saveState();
        BattleState loaded = new BattleState();
        loaded.loadState();
        assertEquals(7, loaded.slotValues[0]);
        assertEquals(-3, loaded.slotValues[41]);
    }

    /** Confirms the save menu's second row for a party with 1234 gold; the frames run the save. */
    private static BattleState saveInSlotTwo() {
        BattleState hud = new BattleState();
        hud.party = new Party();
        hud.party.gold = 1234;
        hud.placeIndex = 2;
        Graphics g = Image.createImage(320, 240).getGraphics();
        hud.drawSaveMenu(g);
        hud.moveCursorDown();
        hud.confirming = true;
        // The confirm line grows 3 px a frame; the save runs on the frame it reaches 100.
        for (int i = 0; i < 34; i++) {
            // After 33 draws the line stands at 99; the 34th takes it to 102, so one fewer
            // iteration would never run the save.
            hud.drawSaveMenu(g);
        }
        return hud;
    }

    @Test
    public void theSaveMenuWritesTheCursorSlotSummaryAndTheFullRecord() throws Exception {
        BattleState hud = saveInSlotTwo();
        assertTrue(hud.dialogVisible);
        assertEquals(11, hud.dialogIndex);
        // A save that succeeds is expected to show dialog 11 and set flag 3 in GameManager.
        assertTrue(GameManager.instance.isFlagSet(3));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameManager.instance.recordFile.getRecord(1)));
        // Seven ints are 28 bytes; the eighth int is expected to be 2 and the eleventh the party's
        // gold.
        in.skipBytes(7 * 4);
        assertEquals(2, in.readInt());
        in.readInt();
        in.readInt();
        assertEquals(1234, in.readInt());
    }

    @Test
    public void aSaveThatTheStoreRefusesShowsNoSavedDialog() throws Exception {
        RecordFile kept = GameManager.instance.recordFile;
        RecordFile refusing = new RecordFile("REFUSING");
        Field store = RecordFile.class.getDeclaredField("store");
        store.setAccessible(true);
        ((RecordStore) store.get(refusing)).closeRecordStore();
        GameManager.instance.recordFile = refusing;
        try {
            assertFalse(saveInSlotTwo().dialogVisible);
        } finally {
            GameManager.instance.recordFile = kept;
        }
    }
}
