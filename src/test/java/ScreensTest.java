/*
 * Opens the rules, about and pause screens from the menu and checks how each scrolls or resumes,
 * then checks raw key codes against the game's own codes through mapKey. The game starts once for
 * the class. Each test starts at the menu with the cursor on row 0, which open relies on when it
 * counts DOWN presses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9 to 11 (rules, about, pause) and the key mapping.
 */
public class ScreensTest {

    @BeforeClass
    public static void startGame() {
        Game.startInLanguage(0);
    }

    @Before
    public void backToMenu() {
        // These tests use RIGHT_SOFT as the back key from any screen other than the menu.
        if (Game.state() != 2) {
            Game.press(Game.RIGHT_SOFT);
        }
        Game.waitForState(2, 2000);
    }

    /**
     * The rows are as StartTest finds them: 0 setup, 2 rules, 3 about.
     */
    private static void open(int row) {
        for (int i = 0; i < row; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
    }

    @Test
    public void job9_rulesScrollByKeyWithinTheText() {
        open(2);
        assertEquals(12, Game.state());
        String[] lines = (String[]) Game.get("textLines");
        int visible = (Integer) Game.get("textVisible");
        assertTrue("the rules need a scroll bar", visible < lines.length);
        Game.press(Canvas.UP);
        assertEquals(0, Game.get("textTop"));
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        assertEquals(2, Game.get("textTop"));
        // Setting textTop past the end and pressing DOWN shows the clamp: with 20 lines and 8
        // visible, the top stops at 12.
        Game.set("textTop", lines.length);
        Game.press(Canvas.DOWN);
        assertEquals("the last line stops at the bottom", lines.length - visible, Game.get("textTop"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    @Test
    public void job10_aboutScrollsByItself() {
        open(3);
        assertEquals(20, Game.state());
        int start = (Integer) Game.get("pixelScroll");
        Game.press(Canvas.DOWN);
        // The sleep gives the about screen time to advance pixelScroll on its own.
        Game.sleep(400);
        assertTrue((Integer) Game.get("pixelScroll") > start);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    @Test
    public void job11_hidingPausesAndTheRightSoftKeyResumes() {
        open(0);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.FIRE);
        assertEquals(10, Game.state());
        Game.set("truthPicked", true);
        Game.press(Canvas.FIRE);
        Game.waitFor(() -> (Integer) Game.get("phase") == 1, 5000);
        Display display = Display.getDisplay(Game.midlet);
        // Showing another Displayable hides the canvas. The game then pauses into state 27 and
        // keeps state 10 in resumeState.
        display.setCurrent(new Form("Call"));
        Game.waitForState(27, 2000);
        assertEquals(10, Game.get("resumeState"));
        display.setCurrent(Game.canvas);
        // Showing the canvas again clears paused, but the state stays 27 until the right soft key
        // is pressed.
        Game.waitFor(() -> !(Boolean) Game.get("paused"), 2000);
        Game.press(Canvas.FIRE);
        assertEquals("only the right soft key resumes", 27, Game.state());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(10, Game.state());
        assertEquals("a game resumes at its card back", 0, Game.get("phase"));
        Game.press(Game.LEFT_SOFT);

        // Pausing from the menu resumes back to the menu.
        display.setCurrent(new Form("Call"));
        Game.waitForState(27, 2000);
        display.setCurrent(Game.canvas);
        Game.waitFor(() -> !(Boolean) Game.get("paused"), 2000);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    @Test
    public void keypadStepsLikeTheArrowsAndSoftKeysIgnoreTheSign() {
        int[] keys = {'2', '4', '5', '6', '8', '1', '0', '*', '#', -6, 6, -7, 7, -8};
        int[] codes = {3, 5, 7, 6, 4, 11, 10, 8, 9, 1, 1, 2, 2, 20};
        for (int i = 0; i < keys.length; i++) {
            // Each key is paired with the code at the same index. -6 and 6 give the same code, as
            // do -7 and 7, so the sign of a soft key is dropped.
            assertEquals("key " + keys[i], codes[i], Game.call("mapKey", keys[i]));
        }
        // useGameActions is shared state, so the finally block switches it back on.
        Game.set("useGameActions", false);
        try {
            assertEquals("without game actions a digit stays a digit", 15, Game.call("mapKey", (int) '5'));
        } finally {
            Game.set("useGameActions", true);
        }
    }
}
