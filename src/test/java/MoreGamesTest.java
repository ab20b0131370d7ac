/*
 * Starts the game in language 0 with a listener on the emulator's message hook, then opens the
 * More Games row. It checks that a message ending in the manifest's URL reaches the host and that
 * the game's MIDlet is then replaced.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Job 12: the More Games entry hands the manifest's URL to the host, then the game exits.
 */
public class MoreGamesTest {

    @Test
    public void job12_moreGamesHandsTheUrlToTheHostAndExits() {
        List<String> requests = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, throwable) -> requests.add(text));
        Game.startInLanguage(0);
        // More Games is row 4 of the menu, counted from row 0.
        for (int i = 0; i < 4; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
        assertEquals(-1, Game.state());
        Game.waitFor(() -> !requests.isEmpty(), 2000);
        assertTrue(requests.get(0), requests.get(0).endsWith("http://localhost:8080/more"));
        Game.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.midlet, 3000);
    }
}
