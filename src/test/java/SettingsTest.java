/*
 * Edits the settings through key presses and direct writes to optionFlags, then saves them. It
 * then wipes the settings in memory and reruns the start state to check that the language, option
 * flags and music choice come back from the records. Every test opens the settings in @Before, so
 * each must end with RIGHT_SOFT back at the menu, leaving the settings as the other tests expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 8: the settings, the guard that keeps truth or dare on, and the eight saved records.
 */
public class SettingsTest {

    @BeforeClass
    public static void startGame() {
        Game.startInLanguage(0);
    }

    @Before
    public void openSettings() {
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals(11, Game.state());
    }

    private static void toRow(int row) {
        for (int i = 0; i < row; i++) {
            Game.press(Canvas.DOWN);
        }
    }

    @Test
    public void job8_settingsAreSavedAndRestoredAtTheNextStart() {
        // Row 0 is the language: RIGHT moves from language 0 to 1.
        Game.press(Canvas.RIGHT);
        assertEquals(1, Game.constant("TruthDareCanvas", "languageIndex"));
        assertEquals("the soft keys change language at once", "Retour", ((String[]) Game.get("softLabels"))[6]);
        toRow(7);
        assertEquals("the list scrolls to the last row", 3, Game.get("scrollTop"));
        // Row 7 is the music choice. Two RIGHT presses step levelIndex to 2, and levelFlags marks
        // only that entry.
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.RIGHT);
        assertEquals(2, Game.get("levelIndex"));
        assertTrue(Arrays.equals(new boolean[]{false, false, true, false}, (boolean[]) Game.get("levelFlags")));
        Object player = Game.get(Game.get("soundPlayer"), "player");
        assertEquals("the music choice is previewed", "audio/midi", Game.call(player, "getContentType"));
        boolean[] flags = (boolean[]) Game.get("optionFlags");
        // optionFlags is the game's own array, so writing into it changes the live settings that
        // RIGHT_SOFT then saves.
        System.arraycopy(new boolean[]{false, true, false, false, true, true}, 0, flags, 0, 6);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());

        // The next start: the settings in memory are gone, the records stay.
        Arrays.fill(flags, true);
        Game.set("levelFlags", new boolean[]{true, false, false, false});
        Game.set("levelIndex", 0);
        Game.set("languageIndex", -1);
        Game.set("hasSave", false);
        Game.set("recordsLoaded", false);
        Game.set("softLabels", null);
        Game.set("startTime", 0L);
        // With the in-memory values wiped, state 1 runs the start path again, which must read them
        // back from the records for the checks below to pass.
        Game.call("changeState", 1);
        Game.waitFor(() -> Game.state() == 2, 8000);
        assertEquals(1, Game.constant("TruthDareCanvas", "languageIndex"));
        assertTrue(Arrays.equals(new boolean[]{false, true, false, false, true, true}, flags));
        assertEquals("the music choice is restored", 2, Game.get("levelIndex"));
        assertTrue(((boolean[]) Game.get("levelFlags"))[2]);
        assertEquals("Jouer", ((String[]) Game.get("menuItems"))[0]);
        // Switch the language back to 0 and save, so later tests and classes see the first
        // language.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.press(Canvas.LEFT);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void truthAndDareCannotBothBeOff() {
        boolean[] flags = (boolean[]) Game.get("optionFlags");
        flags[1] = flags[2] = true;
        toRow(2);
        // Row 2 is truth (flags[1]) and row 3 is dare (flags[2]). LEFT and RIGHT both flip a row,
        // unless that would turn off the last of the two.
        Game.press(Canvas.LEFT);
        assertFalse("truth goes off", flags[1]);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.RIGHT);
        assertTrue("dare stays on while truth is off", flags[2]);
        Game.press(Canvas.UP);
        Game.press(Canvas.RIGHT);
        assertTrue(flags[1]);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.LEFT);
        assertFalse("dare goes off", flags[2]);
        Game.press(Canvas.UP);
        Game.press(Canvas.LEFT);
        assertTrue("truth stays on while dare is off", flags[1]);
        Game.press(Canvas.DOWN);
        // Dare goes back on, so both are on when saved.
        Game.press(Canvas.LEFT);
        Game.press(Game.RIGHT_SOFT);
    }
}
