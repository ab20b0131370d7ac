/*
 * Calls the small font's wrapping, width and drawing methods by name and checks where lines break
 * and what colour the text takes. The second test draws into an offscreen image through the shared
 * TextRenderer graphics and reads the pixels back. It checks whether a mark opened on a skipped
 * line still colours the lines after it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text renderer that every screen draws through: the game's own small font, with the game
 * hidden (paused) so that its paints do not draw through the renderer at the same time.
 */
public class TextRendererTest {

    @BeforeClass
    public static void startGameHidden() {
        Game.startInLanguage(0);
        Display.getDisplay(Game.midlet).setCurrent(new Form("Test"));
        Game.waitForState(27, 2000);
    }

    @Test
    public void wrapTextBreaksAtSpacesCaretsAndSplitsLongWords() {
        Object font = Game.constant("Localization", "smallFont");
        // Each caret ends a line, so two carets in a row leave an empty line between.
        assertArrayEquals(new String[]{"one", "", "two three"}, (String[]) Game.call(font, "wrapText", "one^^two three", 200));
        // One pixel wider than plain "one two" fits the marked text only if the marks add no
        // width.
        String[] narrow = (String[]) Game.call(font, "wrapText", "<b>one two<b/> three", 1 + (Integer) Game.call(font, "textWidth", "one two"));
        assertArrayEquals("marks take no width", new String[]{"<b>one two<b/>", "three"}, narrow);
        String word = "abcdefghijklmnopqrstuvwxyz";
        int width = (Integer) Game.call(font, "textWidth", "abcdefghij");
        // The 26-letter word is wider than ten letters, so it breaks into more than two pieces.
        // Each piece but the last carries a hyphen, which the join below drops again.
        String[] split = (String[]) Game.call(font, "wrapText", word, width);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            assertTrue(split[i], (Integer) Game.call(font, "textWidth", split[i]) <= width);
            assertTrue("every piece but the last ends with -", split[i].endsWith("-") == (i < split.length - 1));
            joined.append(split[i].endsWith("-") ? split[i].substring(0, split[i].length() - 1) : split[i]);
        }
        assertTrue(split.length > 2);
        assertEquals(word, joined.toString());
    }

    @Test
    public void markedTextBegunAboveTheTopStaysMarkedWhenScrolled() {
        Object font = Game.constant("Localization", "smallFont");
        int width = (Integer) Game.call(font, "textWidth", "mmmm");
        // At the width of one word, the marked pair takes two lines, the double caret a blank
        // line, and the plain word the fourth.
        String[] lines = (String[]) Game.call(font, "wrapText", "<b>mmmm mmmm<b/>^^mmmm", width);
        assertEquals(4, lines.length);
        Image image = Image.createImage(60, 60);
        Graphics g = image.getGraphics();
        Game.call(Game.gameClass("TextRenderer"), "setGraphics", g);
        int marked = 0xFF0000;
        for (int skip = 0; skip < 2; skip++) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 60, 60);
            g.setColor(0);
            Game.call(font, "setColor", marked);
            for (int i = 0; i < skip; i++) {
                // On the second pass, skipChars moves past the first line and the mark that opens
                // there, so the second line drawn at the top must still come out marked.
                Game.call(font, "skipChars", lines[i].length());
            }
            for (int i = skip; i < lines.length; i++) {
                // the first line drawn at the top, the last one at 30, the others below the image
                Game.call(font, "drawText", lines[i], 0, i == skip ? 0 : i == 3 ? 30 : 100, Graphics.TOP | Graphics.LEFT);
            }
            Game.call(font, "endDraw");
            assertEquals("line " + skip + " is marked", marked, inkColor(image, 0));
            assertEquals("the plain line is not", 0, inkColor(image, 30));
        }
    }

    /**
     * The colour of the text drawn in the 20 px band below top of image.
     */
    private static int inkColor(Image image, int top) {
        int[] rgb = new int[60 * 20];
        image.getRGB(rgb, 0, 60, 0, top, 60, 20);
        for (int pixel : rgb) {
            // Returns the first pixel that is pure red or pure black, or -1 when the band holds no
            // ink.
            if ((pixel & 0xFFFFFF) == 0xFF0000 || (pixel & 0xFFFFFF) == 0) {
                return pixel & 0xFFFFFF;
            }
        }
        return -1;
    }
}
