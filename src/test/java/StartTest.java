/*
 * Runs a first start as one sequence. The methods run in name order, zero-padded so that job13
 * comes last, and each picks up the screen the previous one left. It checks the splash order, the
 * language picked and saved, the menu entries, and the exit that replaces the game's MIDlet with
 * the launcher.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 1, 2 and 13 on a first start: splashes, language choice, main menu, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void job01_firstStartShowsSplashesThenLanguageChoice() {
        Game.start();
        Game.waitForState(1, 3000);
        // State 1 is the intro splash. The next state must be 26, and the language choice, 23,
        // must follow within six seconds.
        Game.waitFor(() -> Game.state() != 1, 6000);
        assertEquals("the splash follows the intro splash", 26, Game.state());
        Game.waitForState(23, 6000);
        assertEquals("the manifest's X-GetMoreURL is read", "http://localhost:8080/more", Game.constant("TruthDareCanvas", "moreUrl"));
    }

    @Test
    public void job02_languageChoiceIsSavedAndShowsTheMenuInIt() throws Exception {
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        assertEquals("the title follows the highlighted language", "Sprache", Game.constant("TruthDareCanvas", "currentText"));
        Game.press(Canvas.FIRE);
        assertEquals(2, Game.state());
        assertEquals(2, Game.constant("TruthDareCanvas", "languageIndex"));
        String[] items = (String[]) Game.constant("TruthDareCanvas", "menuItems");
        assertEquals("Spielen", items[0]);
        assertEquals("Weitere Spiele", items[4]);
        // The choice is saved in the record store PTM as eight records, the first a UTF string of
        // the language index.
        RecordStore store = RecordStore.openRecordStore("PTM", false);
        try {
            assertEquals(8, store.getNumRecords());
            assertEquals("2", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void job03_menuOpensEachEntryAndBack() {
        int[] targets = {28, 11, 12, 20};
        for (int row = 0; row < targets.length; row++) {
            // Each pass counts DOWNs from row 0, so returning with RIGHT_SOFT must put the cursor
            // back on the first row.
            for (int i = 0; i < row; i++) {
                Game.press(Canvas.DOWN);
            }
            Game.press(Canvas.FIRE);
            assertEquals(targets[row], Game.state());
            Game.press(Game.RIGHT_SOFT);
            assertEquals(2, Game.state());
        }
        Game.press(Canvas.UP);
        assertEquals("up stops at the first row", 0, ((Number) Game.get("selectedRow")).intValue());
    }

    @Test
    public void job13_exitEndsTheLoopAndDestroysTheMidlet() {
        // Exit is row 5, just below More Games.
        for (int i = 0; i < 5; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
        assertEquals(-1, Game.state());
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, 3000);
        assertTrue(MIDletBridge.getCurrentMIDlet().getClass().getName().contains("Launcher"));
    }
}
