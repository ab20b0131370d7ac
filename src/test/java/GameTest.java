/*
 * Drives a running game with key presses and reads or overwrites its fields by name. It covers the
 * setup screen, card draws, the bomb countdown, the round timer, the sounds, and how the enabled
 * card types share the random roll. The game starts once for the whole class and every test begins
 * at the menu. The helpers chain in order: play starts a game, flip forces and turns a card, and
 * slideCoverOff reveals it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4 to 7 and 14: the setup screen, drawing cards, the bomb, the round timer and the sounds,
 * with the rules they rest on.
 */
public class GameTest {

    @BeforeClass
    public static void startGame() {
        Game.startInLanguage(0);
    }

    @Before
    public void backToMenu() {
        // State 10 is the one play() reaches. A test that ends mid-game is left there, and the
        // right soft key brings it back so that state 2 can be awaited.
        if (Game.state() == 10) {
            Game.press(Game.RIGHT_SOFT);
        }
        Game.waitForState(2, 2000);
    }

    /**
     * Opens the setup screen from the menu and starts a game, with the round timer as given.
     */
    private static void play(boolean timer) {
        Game.press(Canvas.FIRE);
        assertEquals(28, Game.state());
        // optionFlags[0] is the round-timer flag. LEFT flips it only when it differs, so a timer
        // setting left by an earlier test never carries into a new game.
        if (((boolean[]) Game.get("optionFlags"))[0] != timer) {
            Game.press(Canvas.LEFT);
        }
        Game.press(Canvas.FIRE);
        assertEquals(10, Game.state());
    }

    /**
     * Makes the card of this round the given type (truth, dare, bomb or wild) and turns it over.
     */
    private static void flip(String type, int phase) {
        assertEquals(0, Game.get("phase"));
        for (String t : new String[]{"truth", "dare", "bomb", "wild"}) {
            // Exactly one of the four Picked flags ends true. pickIndex 0 makes the shown card
            // element 0 of its list, which job5 relies on to find the card again.
            Game.set(t + "Picked", t.equals(type));
        }
        Game.set("pickIndex", 0);
        Game.press(Canvas.FIRE);
        // The card turns with an animation, so the phase arrives later: truth gives 1, dare 2,
        // bomb 3 and wild 4, as the tests pass them.
        Game.waitFor(() -> (Integer) Game.get("phase") == phase, 5000);
    }

    private static void slideCoverOff() {
        Game.press(Canvas.FIRE);
        Game.waitFor(() -> !(Boolean) Game.get("animating"), 3000);
    }

    /**
     * Checks the sound that plays now: a started Player on a WAV or MIDI resource.
     */
    private static void playing(String contentType) {
        // soundPlayer keeps the current Player in a field named player, so reading it right after
        // an event checks the sound that event started.
        Player player = (Player) Game.get(Game.get("soundPlayer"), "player");
        assertNotNull(player);
        assertEquals(contentType, player.getContentType());
        if (contentType.equals("audio/x-wav")) {
            Clip clip = (Clip) Game.get(player, "clip");
            assertNotNull("the WAV opened on an audio line", clip);
            // a started clip moves on, or has ended and been closed
            Game.waitFor(() -> !clip.isOpen() || clip.getFramePosition() > 0, 1000);
        } else {
            // MIDI has no audio line to watch, so the loaded sequence and the STARTED state are
            // checked instead.
            assertNotNull("the MIDI sequence loaded", Game.get(player, "sequence"));
            assertEquals(Player.STARTED, player.getState());
        }
    }

    @Test
    public void job4_setupScrollsHelpTogglesTimerAndStartsWithTheLanguagesDecks() {
        Game.press(Canvas.FIRE);
        assertEquals(28, Game.state());
        // lineScroll is checked after DOWN, so this first waits until the help text has been laid
        // out into visible lines.
        Game.waitFor(() -> (Integer) Game.get("visibleLines") > 0, 1000);
        Game.press(Canvas.DOWN);
        assertEquals("down scrolls the help text", 1, Game.get("lineScroll"));
        boolean timer = ((boolean[]) Game.get("optionFlags"))[0];
        Game.press(Canvas.RIGHT);
        assertEquals(!timer, ((boolean[]) Game.get("optionFlags"))[0]);
        // RIGHT_SOFT leaves the setup screen without starting. LEFT_SOFT below starts the game
        // from the reopened setup screen.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, Game.state());
        Game.press(Canvas.FIRE);
        Game.press(Game.LEFT_SOFT);
        assertEquals(10, Game.state());
        // Row 0 of truthCards is language 0, the one the class started in. The deck keeps the
        // table's order, so its first element matches.
        String[][] truths = (String[][]) Game.constant("CardText", "truthCards");
        assertEquals(truths[0].length, ((Vector<?>) Game.get("truthList")).size());
        assertEquals(truths[0][0], ((Vector<?>) Game.get("truthList")).elementAt(0));
    }

    @Test
    public void job5_cardsAreDrawnAnsweredAndLeaveTheDeck() {
        play(false);
        flip("truth", 1);
        Vector<?> truths = (Vector<?>) Game.get("truthList");
        Object card = truths.elementAt(0);
        Game.waitFor(() -> Game.constant("TruthDareCanvas", "cachedLines") != null, 1000);
        slideCoverOff();
        // With a fixed roll of 50 and every type on, the next round picks dare.
        Game.set("randomizer", Game.fixed(50));
        Game.press(Canvas.FIRE);
        assertEquals("the next round starts at the card back", 0, Game.get("phase"));
        assertTrue("the next card is a dare", (Boolean) Game.get("darePicked"));
        // The kept-cards test counts 6 truths after an answer, so answering one here without
        // keeping it leaves 5.
        assertFalse("the answered card left the deck", truths.contains(card));
        assertEquals(5, truths.size());
    }

    /**
     * Switches settings row 6, keep answered cards, and saves.
     */
    private static void toggleKeepCards() {
        // From menu row 0, DOWN and FIRE open the settings. Six more DOWNs reach row 6, RIGHT
        // flips it, and RIGHT_SOFT saves and goes back.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        for (int row = 0; row < 6; row++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.RIGHT);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void keptCardsStayAndAnEmptyDeckEndsTheGame() {
        toggleKeepCards();
        play(false);
        Vector<?> truths = (Vector<?>) Game.get("truthList");
        flip("truth", 1);
        slideCoverOff();
        Game.press(Canvas.FIRE);
        assertEquals("row 6 keeps answered cards", 6, truths.size());
        Game.press(Game.RIGHT_SOFT);

        // The second toggle turns keeping off again, so answered cards leave the deck and the
        // later tests see that setting.
        toggleKeepCards();
        play(false);
        truths = (Vector<?>) Game.get("truthList");
        while (truths.size() > 1) {
            truths.removeElementAt(1);
        }
        flip("truth", 1);
        slideCoverOff();
        Game.press(Canvas.FIRE);
        assertEquals("the last truth answered ends the game", 30, Game.state());
        Game.press(Canvas.FIRE);
        assertEquals(2, Game.state());
    }

    @Test
    public void job6_bombIsDefusedInTimeOrExplodes() {
        play(false);
        String[][] steps = (String[][]) Game.constant("CardText", "bombSteps");
        String[] english = steps[0];
        // bombSteps is a shared static table. Leaving only its first step for language 0 forces
        // pickIndex 0 in every round, and the finally block puts the full list back.
        steps[0] = new String[]{english[0]};
        try {
            Game.set("randomizer", Game.fixed(85));
            for (int i = 0; i < 10; i++) {
                Game.call("startRound");
                assertTrue((Boolean) Game.get("bombPicked"));
                assertEquals("a step of the language's own list", 0, Game.get("pickIndex"));
            }
        } finally {
            steps[0] = english;
        }
        flip("bomb", 3);
        playing("audio/x-wav");
        assertEquals(0, Game.get("subPhase"));
        slideCoverOff();
        Game.press(Canvas.FIRE);
        assertEquals("the step card", 1, Game.get("subPhase"));
        Game.press(Canvas.FIRE);
        assertEquals("the countdown", 2, Game.get("subPhase"));
        assertEquals(30, Game.get("timeLimit"));
        playing("audio/x-wav");
        // A 30 s limit is 3000 hundredths, so a value between 2900 and 3000 shows that the
        // countdown is running and less than a second has passed.
        Game.waitFor(() -> (Integer) Game.get("hundredthsLeft") > 2900 && (Integer) Game.get("hundredthsLeft") < 3000, 1000);
        Game.press(Canvas.FIRE);
        assertEquals("defused", 4, Game.get("subPhase"));
        playing("audio/x-wav");
        assertEquals(0L, Game.get("timerStart"));
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.get("phase"));

        flip("bomb", 3);
        slideCoverOff();
        Game.press(Canvas.FIRE);
        Game.press(Canvas.FIRE);
        // Backdating the start by 30000 ms, the whole limit, makes the countdown run out. That
        // moves to subPhase 5 and, after the explosion, to subPhase 3.
        Game.set("timerStart", System.currentTimeMillis() - 30000);
        Game.waitFor(() -> (Integer) Game.get("subPhase") == 5, 1000);
        playing("audio/x-wav");
        Game.waitFor(() -> (Integer) Game.get("subPhase") == 3, 2000);
        assertEquals("the explosion ends on its first frame", 0, Game.get("explosionFrame"));
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.get("phase"));
    }

    @Test
    public void job7_roundTimerWaitsWithMusicThenShowsTheCardBack() {
        play(true);
        // With the timer on, a game first waits at phase -1, for a limit of 5 to 30 s, with MIDI
        // music.
        assertEquals(-1, Game.get("phase"));
        int limit = (Integer) Game.get("timeLimit");
        assertTrue(limit >= 5 && limit <= 30);
        playing("audio/midi");
        Game.sleep(300);
        assertEquals("still waiting", -1, Game.get("phase"));
        // Backdating timerStart by the whole limit (for example 12000 ms for a 12 s limit) ends
        // the wait at the next check.
        Game.set("timerStart", System.currentTimeMillis() - limit * 1000L);
        Game.waitFor(() -> (Integer) Game.get("phase") == 0, 1000);
    }

    @Test
    public void job14_eachCardPlaysItsSound() {
        String[] types = {"truth", "dare", "wild"};
        for (int i = 0; i < types.length; i++) {
            play(false);
            flip(types[i], i == 2 ? 4 : i + 1);
            playing("audio/x-wav");
            Game.press(Game.LEFT_SOFT);
            assertEquals(2, Game.state());
        }
    }

    @Test
    public void cardSharesFollowTheSettings() {
        play(false);
        boolean[] flags = (boolean[]) Game.get("optionFlags");
        Object[][] cases = {
                // bomb on, wild on, truth on, dare on, random value, card expected
                {true, true, true, true, 85, "bomb"},
                {false, true, true, true, 85, "dare"},
                {true, true, true, true, 97, "wild"},
                {true, false, true, true, 97, "bomb"},
                {true, true, false, true, 0, "dare"},
                {true, true, true, false, 50, "truth"}};
        // optionFlags holds truth at 1, dare at 2, bomb at 3 and wild at 4. When a type is off,
        // its share of the roll goes to another: 85 picks bomb, or dare with bomb off, and 97
        // picks wild, or bomb with wild off.
        for (Object[] c : cases) {
            flags[3] = (Boolean) c[0];
            flags[4] = (Boolean) c[1];
            flags[1] = (Boolean) c[2];
            flags[2] = (Boolean) c[3];
            Game.set("randomizer", Game.fixed((Integer) c[4]));
            Game.call("startRound");
            assertTrue(c[5] + " for " + java.util.Arrays.toString(c), (Boolean) Game.get(c[5] + "Picked"));
        }
        // optionFlags is the game's live array, so every type is switched back on for the tests
        // that follow.
        flags[1] = flags[2] = flags[3] = flags[4] = true;
    }
}
