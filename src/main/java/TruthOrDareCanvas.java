/*
 * Runs a truth-or-dare game on a fixed 240 by 320 canvas, driven by one thread in run() that calls
 * updateState, repaint and serviceRepaints about every 40 ms until state becomes -1. The integer
 * state selects both the input handler in updateState and the draw method in paint; setState frees
 * the old screen's images, loads the new one's and rebuilds the wrapped menu rows. keyPressed
 * stores a mapped action in keyAction, which the current handler reads once before updateState
 * resets it to -1. gameMode and subState step each game round, and run() checks the timers.
 * Settings persist as eight UTF records in the record store PTM.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Unqualified names such as FONT_NORMAL, FONT_TITLE, LANGUAGE_NAMES and LANGUAGE_PROMPTS are not
 * declared here or in Canvas, so they come from GameConstants; Runnable lets run() act as the
 * single game-loop thread.
 */
public class TruthOrDareCanvas extends Canvas implements GameConstants, Runnable {

    public MainMidlet midlet;
    /**
     * Set to 240 and 320 by initLayout rather than read from the display; hard-coded coordinates
     * such as the button row at 290 and the text top at 100 assume these values.
     */
    public static int screenWidth, screenHeight;
    private int centerX;
    /**
     * Filled from the X-GetMoreURL application property during loading. When it is non-null, the
     * main menu gets an extra row whose action -99 makes setState open it with platformRequest and
     * then quit.
     */
    public static String getMoreUrl = null;
    /**
     * Current screen id. paint and updateState both switch on it, setState is its only writer, and
     * -1 ends the loop in run().
     */
    private int state = 0;
    private int previousState = 0;
    private TextRenderer font = null;
    private static Image leftArrowImage = null;
    private static Image rightArrowImage = null;
    private Sprite flagSprite = null;
    private Sprite soundSprite = null;
    private Image flagsImage = null;
    private Image soundsImage = null;
    private static Image tickImage = null;
    private static Image crossImage = null;
    private static Image disabledTickImage = null;
    /**
     * Stays -1 until a language is picked or loaded; it indexes the per-language text arrays and
     * selects the flag sprite frame in settings.
     */
    public static int languageIndex = -1;
    /**
     * Option switches: [0] timer between cards, [1] truth cards, [2] dare cards, [3] bomb cards,
     * [4] wild cards, [5] keep used cards (removeOnUse is its inverse). Settings rows 1 to 6
     * toggle optionFlags[row - 1], and records 1 to 6 store them in the same order.
     */
    public boolean optionFlags[] = {true, true, true, true, true, false};
    /**
     * Seconds before run() acts on timer: a random 5 to 30 for the wait between cards, or a fixed
     * 30 for the bomb countdown.
     */
    private int timeLimit = 0;
    private static boolean resetPending = false;
    /**
     * One-hot copy of difficultyIndex, kept in step by handleOptionsKey and rebuilt from record 7
     * by loadRecords; only the position of its true entry is saved.
     */
    public boolean difficultyFlags[] = {true, false, false, false};
    /**
     * Chosen in the last settings row. It selects the music passed to playMusic and the
     * soundSprite frame, whose frames are half the sheet in each direction, so four frames match
     * indexes 0 to 3.
     */
    public static int difficultyIndex = 0;
    /**
     * FONT_TITLE height plus 4, set when leaving the splash state; menu rows are spaced lineHeight
     * + 10 apart.
     */
    private int lineHeight = 0;
    /**
     * Width of the widest menu label in FONT_TITLE plus 12, set by setState and used as the width
     * of every menu button drawn by drawMenu.
     */
    private int maxTextWidth = 0;
    private int availableHeight = 0;
    private Image splashImage1 = null;
    private Image splashImage = null;
    private long splashStartTime = 0;
    /**
     * Highlighted menu row. It is a byte, so handleMenuKey casts when clamping, and setState
     * resets it to 0.
     */
    private byte selectedItem = 0;
    private Image backgroundImage = null;
    private Image[] buttonImages = new Image[2];
    private Image explosionImage = null;
    private Sprite explosionSprite = null;
    private static int animationFrame = 0;
    /**
     * Set when a game starts; when true, each finished truth or dare is removed from its deck, so
     * the game ends once either deck runs out.
     */
    private boolean removeOnUse = false;
    /**
     * Game-screen phase shared by drawGame, run() and handleGameKey: -1 waiting with the blinking
     * prompt, 0 card back, 1 truth, 2 dare, 3 bomb (stepped by subState), 4 wild. Leaving the game
     * sets 6, which drawGame has no case for.
     */
    private static int gameMode = 6;
    /**
     * Bomb step while gameMode is 3: 0 intro under the cover, 1 task text with a start button, 2
     * running countdown, 3 exploded, 4 defused, 5 explosion animation run from run(). Being
     * static, it keeps its value between rounds.
     */
    private static int subState = 1;
    /**
     * Width of each band for the 1 to 100 roll in startRound; these starting values are recomputed
     * from optionFlags before each roll.
     */
    private static int truthPercent = 39;
    private static int darePercent = 39;
    private static int bombPercent = 16;
    private static int wildPercent = 6;
    /**
     * Share left after the bomb and wild bands, split between truth and dare by startRound.
     */
    private static int remainderPercent;
    private boolean truthChosen = false;
    private boolean dareChosen = false;
    private boolean bombChosen = false;
    private boolean wildChosen = false;
    private Image frontImage = null;
    private Image continueImage = null;
    private Image cardBackImage = null;
    private Image revealImage = null;
    private Image gameBackground = null;
    private Image thumbImage = null;
    private Image cardFaceImage = null;
    private Sprite overlaySprite = null;
    /**
     * Start time in ms of the current wait or bomb countdown. A value of 0 means no timer is
     * running, and run() compares against timeLimit only while it is above 0.
     */
    public long timer = 0;
    private Random random;
    /**
     * A new Random is made for each card pick in startRound, separate from the roll generator.
     */
    Random roundRandom;
    /**
     * Index of the picked card in truthList, dareList or the bomb task array, depending on the
     * band; handleGameKey reuses it to remove a used truth or dare.
     */
    int chosenIndex;
    /**
     * Time left in hundredths of a second, as run() divides the remaining ms by 10; drawGame
     * formats it for the bomb display.
     */
    int countdownSeconds = 0;
    /**
     * Elapsed countdown ms divided by 84. After the 30 s bomb countdown it reaches 30000 / 84 =
     * 357, so the arc drawn with 360 minus it has almost vanished.
     */
    int angleValue = 0;
    /**
     * Holds how many text lines fit in the card text box, as computed by drawScrollText;
     * updateTextScroll clamps scrollOffset with it.
     */
    int firstVisibleLine = 0;
    int scrollOffset = 0;
    String[] textLines = {""};
    /**
     * Cached wrapped card or setup text. A null value makes the next paint wrap again, so every
     * code path that changes the shown text sets it to null.
     */
    private static String[] wrappedText = null;
    /**
     * transitionDone is set by the first fire press on a revealed card, and transitioning stays
     * set while the cover slides; drawGame adds 10 to scrollY on each paint while both hold and
     * clears transitioning once scrollY reaches screenHeight.
     */
    private static boolean transitioning = false;
    private static boolean transitionDone = false;
    private static int scrollY = 0;
    /**
     * Timing for the blinking waiting prompt; drawGame uses lastBlinkTime as the start of the
     * current on or off phase.
     */
    private static long blinkElapsed = 0;
    private static long lastBlinkTime = 0;
    private static boolean blinkOn = false;
    private static boolean blinkFlag = false;
    /**
     * Left edge of the scrolling title in drawScrollingTitle, with scrollRight giving its
     * direction; the menu and the card back reset it to 10 so the next long title starts at the
     * left.
     */
    public static int scrollX = 10;
    public static boolean scrollRight = true;
    public static boolean gameMusicActive = false;
    public static boolean paused = false;
    /**
     * Screen to return to from the pause state 27; hideNotify does not overwrite it when already
     * paused.
     */
    public int savedState;
    /**
     * Highlighted settings row; handleOptionsKey clamps it to the rows of Texts.settingLabels.
     */
    private int selectedButton = 0;
    /**
     * Source of the random 5 to 30 second waits; kept separate from random, which only rolls card
     * types.
     */
    Random timerRandom = new Random();
    /**
     * Shared by all screens. Each new sound replaces it with a new SoundPlayer after the old one
     * is released or stopped.
     */
    public static SoundPlayer soundPlayer = null;
    public static final String[] levelLabels = {"1", "2", "3", "X"};
    /**
     * Staging area for the eight record strings: language, six option flags and the difficulty
     * index.
     */
    private static String[] saveData = new String[8];
    /**
     * True once a language is known, either loaded or just picked; updateSplash then goes straight
     * to the main menu instead of the language list.
     */
    public static boolean hasSave = false;
    private Vector truthList = null;
    private Vector dareList = null;
    /**
     * Set by loadRecords so updateLoading reads the store only once.
     */
    public static boolean loaded = false;
    /**
     * Heading drawn above the menu rows; setState clears it on every change, and the language list
     * sets it to the prompt in the highlighted language.
     */
    public static String subtitle = null;
    public static String[] menuItems = null;
    /**
     * menuItems wrapped to screenWidth - 20, rebuilt by setState whenever menuItems is set.
     */
    public static String[][] wrappedMenu = null;
    /**
     * Target state for each menu row, parallel to menuItems; -1 quits and -99 opens getMoreUrl.
     */
    public static int[] menuActions = null;
    public static Image[] arrowImages = new Image[2];
    /**
     * First menu row shown (scrollStart) and how many rows fit (visibleCount); handleMenuKey moves
     * scrollStart so the selected row stays inside the window.
     */
    public static int scrollStart = 0;
    public static int visibleCount = 0;
    /**
     * Credits mode of the body screens. The text scrolls up by itself, centred, with no scroll
     * bar, and keys other than right soft are ignored.
     */
    private boolean scrollingText;
    /**
     * Body text for the help and about screens, wrapped once in setState.
     */
    private String[] bodyLines = null;
    private String[] wrappedLines = null;
    /**
     * First body line shown. In credits mode drawBody recomputes it from scrollPixel, and it can
     * go negative while the text is still entering from below.
     */
    private int bodyScroll = 0;
    /**
     * Height in px of the body text area: 320 - 35 - 100 = 185 on this screen.
     */
    private int bodyHeight = 0;
    private int bodyVisibleLines = 0;
    /**
     * Counts frames 0, 1, 2 in updateBody so a held key repeats on every third frame.
     */
    private int frameTick = 0;
    /**
     * Credits offset in px. It starts at -bodyHeight so the text begins below the clip, and it
     * wraps back once all lines have passed.
     */
    private int scrollPixel = 0;
    /**
     * Time of the last credits step; 0 means the next update only records the start time.
     */
    private long scrollTime = 0;
    /**
     * Pixels added to scrollPixel every 100 ms: total text height divided by 160.
     */
    private int scrollStep = 0;
    private int textWidth = 0;
    /**
     * Action of the latest key press, -1 when none is pending; updateState clears it after each
     * frame's handler, so a press acts once.
     */
    public int keyAction;
    /**
     * Mapped action of the latest key release.
     */
    public int releaseAction;
    /**
     * Action of a key that is still held. keyReleased clears it when the same action is released,
     * and updateBody uses it to repeat scrolling.
     */
    public int lastKeyAction;
    /**
     * Soft-key label table. States 2 and 11 fill index 5 with the left label and index 6 with the
     * right label, and the other entries hold "-".
     */
    public static String[] hudLabels = null;
    public static int[] levelCounts = null;
    /**
     * Indexes into hudLabels shown at the bottom corners by drawHud; -1 hides that corner.
     */
    private int leftHudIndex = -1;
    private int rightHudIndex = -1;
    /**
     * When true, mapKey returns directions and fire from game actions and the keypad; when false
     * it returns raw codes 10 to 19 for digits.
     */
    protected boolean useGameActions = true;
    public int lastKeyCode;

    /**
     * Keeps the MIDlet for sound players, application properties, platformRequest and
     * notifyDestroyed; the game loop starts when some thread runs this object.
     */
    public TruthOrDareCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        this.initLayout();
    }

    /**
     * Uses a fixed 240 by 320 layout, with textWidth = 220 leaving 10 px each side, and hands the
     * size to TextRenderer before any text is drawn.
     */
    private void initLayout() {
        this.setFullScreenMode(true);
        screenWidth = 240;
        screenHeight = 320;
        this.centerX = screenWidth >> 1;
        this.textWidth = screenWidth - 20;
        TextRenderer.init(screenWidth, screenHeight);
    }

    /**
     * Clears to black, clips to the screen and points TextRenderer at this Graphics before the
     * state's draw method runs, since the text renderer draws through its own stored Graphics.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        TextRenderer.setGraphics(g);
        // States with no case here, such as 0 or -1, show only the black fill and the HUD.
        switch (this.state) {
            case 1:
                this.drawSplash(g);
                break;
            case 2:
            case 23:
                this.drawMenu(g);
                break;
            case 10:
                this.drawGame(g);
                break;
            case 11:
                this.drawSettings(g);
                break;
            case 12:
            case 13:
            case 20:
                this.drawBody(g, subtitle);
                break;
            case 26:
                this.drawLogoSplash(g);
                break;
            case 27:
                this.drawPause(g);
                break;
            case 28:
                this.drawPlaySetup(g);
                break;
            case 30:
                this.drawEndScreen(g);
                break;
            default:
                break;
        }

        // The HUD is drawn after the screen so the soft-key labels sit on top of any background
        // image.
        this.drawHud(g);
        // Widens the clip by a quarter of the height and paints that strip below screenHeight
        // black, so any display area past 320 px stays black.
        g.setClip(0, 0, screenWidth, screenHeight + (screenHeight >> 2));
        g.setColor(0);
        g.fillRect(0, screenHeight, screenWidth, screenHeight >> 2);
    }

    /**
     * Draws one row per entry in Texts.settingLabels, with the label right-aligned at x and the
     * control to its right: language flag, timer tick, option ticks and finally the music sprite.
     * Arrows show which way left and right will change each row; rows are rowHeight apart.
     */
    private void drawSettings(Graphics g) {
        g.drawImage(backgroundImage, centerX, 0, Graphics.HCENTER | Graphics.TOP);
        this.font = FONT_NORMAL;
        // On a 240 px screen this gives x = 120 - 10 + 30 = 140, the right edge of every label.
        int x = (screenWidth >> 1) - 10 + 30;
        int rowHeight = this.font.getHeight() + 10;
        // The first row sits at 100 + rowHeight - 18.
        int y = 100 + rowHeight;
        y -= 18;
        // Row 0 sets this to 2 and nothing resets it, so in effect every row draws its tick at x +
        // 38.
        int tickOffset = -3;

        for (int i = 0; i < Texts.settingLabels.length; ++i) {
            g.setColor(11147300);
            if (this.selectedButton == i) {
                g.setColor(16777215);
            }

            // Drawing the label twice, 1 px apart, thickens it; the colour set just above marks
            // the selected row.
            this.font.drawString(Texts.settingLabels[i][languageIndex], x, y, Graphics.RIGHT | Graphics.TOP);
            this.font.drawString(Texts.settingLabels[i][languageIndex], x + 1, y, Graphics.RIGHT | Graphics.TOP);
            if (i == 0) {
                tickOffset = 2;
                this.flagSprite.setFrame(languageIndex);
                this.flagSprite.setPosition(x + 40 - tickOffset, y - 5);
                this.flagSprite.paint(g);
            }

            // Rows from 2 up to the one before last show optionFlags[i - 1] with arrows on both
            // sides, because left and right both toggle these rows.
            if (i > 1 && i < Texts.settingLabels.length - 1) {
                if (this.optionFlags[i - 1]) {
                    // truth and dare cannot both be switched off
                    if (i == 2 && !this.optionFlags[i] || i == 3 && !this.optionFlags[i - 2]) {
                        g.drawImage(disabledTickImage, x + 40 - tickOffset, y - 5, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(tickImage, x + 40 - tickOffset, y - 5, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    g.drawImage(crossImage, x + 40 - tickOffset, y - 5, Graphics.TOP | Graphics.LEFT);
                }

                g.drawImage(rightArrowImage, x + 40 + 40, y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(leftArrowImage, x + 20, y, Graphics.TOP | Graphics.LEFT);
            } else if (i == 0) {
                // Language arrows appear only where languageIndex can still move, matching the
                // bounds checked in handleOptionsKey.
                if (languageIndex > 0) {
                    g.drawImage(leftArrowImage, x + 20, y, Graphics.TOP | Graphics.LEFT);
                }

                if (languageIndex < LANGUAGE_NAMES.length - 1) {
                    g.drawImage(rightArrowImage, x + 40 + 40, y, Graphics.TOP | Graphics.LEFT);
                }
            } else if (i == 1) {
                // Row 1 shows the timer switch optionFlags[0], which either arrow toggles.
                if (this.optionFlags[i - 1]) {
                    g.drawImage(tickImage, x + 40 - tickOffset, y - 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(crossImage, x + 40 - tickOffset, y - 5, Graphics.TOP | Graphics.LEFT);
                }

                g.drawImage(rightArrowImage, x + 40 + 40, y, Graphics.TOP | Graphics.LEFT);
                g.drawImage(leftArrowImage, x + 20, y, Graphics.TOP | Graphics.LEFT);
            } else {
                // The remaining row shows the music sprite frame for difficultyIndex, with only a
                // right arrow at 0 and only a left arrow at 3.
                this.soundSprite.setFrame(difficultyIndex);
                this.soundSprite.setPosition(x + 28 - tickOffset + 12, y - 6);
                this.soundSprite.paint(g);
                switch (difficultyIndex) {
                    case 0:
                        g.drawImage(rightArrowImage, x + 40 + 40, y, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3:
                        g.drawImage(leftArrowImage, x + 20, y, Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        g.drawImage(leftArrowImage, x + 20, y, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(rightArrowImage, x + 40 + 40, y, Graphics.TOP | Graphics.LEFT);
                }
            }

            y += rowHeight;
        }

    }

    /**
     * Draws the subtitle, then at most visibleCount buttons starting at scrollStart, each
     * lineHeight + 10 below the last, followed by up and down arrows when rows are hidden above or
     * below.
     */
    private void drawMenu(Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, (screenWidth >> 1), 0, Graphics.HCENTER | Graphics.TOP);
        }

        int y = 100;
        if (subtitle != null) {
            g.setColor(0);
            this.font = FONT_TITLE;
            this.font.drawString(subtitle, this.centerX, y, Graphics.HCENTER | Graphics.TOP);
            y += this.lineHeight;
        }
        // Resets the title marquee so that a long title starts again from the left the next time
        // it is shown.
        scrollX = 10;
        scrollRight = true;
        y += 30;
        int buttonWidth = this.maxTextWidth;
        this.font = FONT_MENU;
        int firstRowY = y;

        for (int i = 0; i < wrappedMenu.length; ++i) {
            // Rows before scrollStart are skipped, and the loop stops at the first row past the
            // visible window.
            if (i >= scrollStart) {
                if (i == scrollStart + visibleCount) {
                    break;
                }

                int color = 824278;
                boolean selected = false;
                if (i == this.selectedItem) {
                    color = 11147300;
                    selected = true;
                } else {
                    this.font = FONT_MENU;
                }

                int rowY = y;
                // The selected row uses the second button image and a different label colour.
                this.drawTiledButton(g, y, color, buttonWidth, this.lineHeight, selected);
                g.setColor(30142);
                if (i == this.selectedItem) {
                    g.setColor(16777215);
                }

                TextRenderer.setOutline(true);

                for (int j = 0; j < wrappedMenu[i].length; ++j) {
                    this.font.drawString(wrappedMenu[i][j], this.centerX, y + 1, Graphics.HCENTER | Graphics.VCENTER);
                }

                TextRenderer.setOutline(false);
                // The next row starts from rowY, not from any change the label loop made to y.
                y = rowY + (this.lineHeight + 10);
            }
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        // The down arrow shows when the menu overflows and the window has not reached the last
        // row.
        if (visibleCount < wrappedMenu.length && scrollStart != wrappedMenu.length - visibleCount) {
            g.drawImage(arrowImages[1], this.centerX, y - this.lineHeight + 4, Graphics.HCENTER | Graphics.TOP);
        }

        // The up arrow is placed above the first drawn row and shows when rows are hidden above
        // it.
        if (visibleCount < wrappedMenu.length && scrollStart != 0) {
            g.drawImage(arrowImages[0], this.centerX, firstRowY - this.lineHeight - 4, Graphics.HCENTER | Graphics.TOP);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Builds a button of any width from one image with 20 px end caps: the middle is drawn by
     * clipping while the image is shifted 20 px left, so only its centre shows. With a 100 px
     * image, tileWidth is 60; a width of 130 gives remaining 112 and a first piece of 112 % 60 =
     * 52, after which remaining 60 is drawn as 80 px.
     */
    private void drawTiledButton(Graphics g, int y, int color, int width, int height, boolean isActive) {
        int left = this.centerX - width / 2;
        int imageIndex = isActive ? 1 : 0;
        int tileWidth = buttonImages[imageIndex].getWidth() - 40;
        int remaining = width - 18;
        int x = left + 9;
        // First piece is the part that does not fill a whole tile; when remaining is an exact
        // multiple, nothing is drawn here.
        int firstPart = remaining - remaining / tileWidth * tileWidth;
        if (firstPart > 0) {
            g.setClip(x, 0, firstPart, screenHeight);
            g.drawImage(buttonImages[imageIndex], x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            x += firstPart;
            remaining -= firstPart;
        }

        do {
            int part = tileWidth;
            // The last piece is 20 px wider, so the clip reaches the image's right 20 px and shows
            // its right cap.
            if (remaining <= tileWidth) {
                part = remaining + 20;
            }
            g.setClip(x, 0, part, screenHeight);
            g.drawImage(buttonImages[imageIndex], x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            remaining -= part;
            x += part;
        } while (remaining > 0);

        // left end cap
        g.setClip(left - 11, 0, 20, screenHeight);
        // Clipped to 20 px from left - 11, only the image's first 20 columns, its left cap, show;
        // they meet the middle, which starts at left + 9.
        g.drawImage(buttonImages[imageIndex], left - 11, y, Graphics.VCENTER | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the continue bar with the same tiling scheme as drawTiledButton but with
     * continueImage, 5 px inner margins and a minimum width of 66 px, so short labels still get a
     * bar.
     */
    private void drawTiledBar(Graphics g, int y, int width, int height) {
        if (width < 66) {
            width = 66;
        }

        // A width below 66 was raised to 66 above, so remaining is never below 56 here.
        int left = this.centerX - (width >> 1);
        int tileWidth = continueImage.getWidth() - 40;
        int remaining = width - 10;
        int x = left + 5;
        int firstPart = remaining - remaining / tileWidth * tileWidth;
        if (firstPart > 0) {
            g.setClip(x, 0, firstPart, screenHeight);
            g.drawImage(continueImage, x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            x += firstPart;
            remaining -= firstPart;
        }

        do {
            int part = tileWidth;
            if (remaining <= tileWidth) {
                part = remaining + 20;
            }
            g.setClip(x, 0, part, screenHeight);
            g.drawImage(continueImage, x - 20, y, Graphics.VCENTER | Graphics.LEFT);
            remaining -= part;
            x += part;
        } while (remaining > 0);

        // left end cap
        g.setClip(left - 11, 0, 20, screenHeight);
        g.drawImage(continueImage, left - 11, y, Graphics.VCENTER | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the soft-key labels chosen by setSoftKeys in the bottom corners, anchored at the
     * bottom edge so they sit on the last pixel row.
     */
    private void drawHud(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        TextRenderer.setGraphics(g);
        g.setClip(0, 0, width, height);
        g.setColor(16777215);
        this.font = FONT_NORMAL;
        if (this.leftHudIndex != -1) {
            this.font.drawString(hudLabels[this.leftHudIndex], 2, height, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (this.rightHudIndex != -1) {
            this.font.drawString(hudLabels[this.rightHudIndex], width - 2, height, Graphics.BOTTOM | Graphics.RIGHT);
        }

    }

    /**
     * Records when the splash image was first painted; updateLoading and updateSplash measure
     * their delays from this time, so nothing advances until the image has loaded and been shown.
     */
    private void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage1 != null) {
            g.drawImage(splashImage1, (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            if (this.splashStartTime == 0) {
                this.splashStartTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * splashStartTime is not cleared when state 26 begins, so it keeps the first splash's start
     * time and updateSplash's 4000 ms wait ends about 2 s after this logo appears.
     */
    private void drawLogoSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage != null) {
            g.drawImage(splashImage, (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
            if (this.splashStartTime == 0) {
                this.splashStartTime = System.currentTimeMillis();
            }
        }

    }

    public final int getState() {
        return this.state;
    }

    /**
     * Draws wrapped card text from scrollOffset down, with a scroll bar when it overflows. For
     * truth, dare and the bomb intro the text moves one font line plus 10 px down to clear the
     * title from drawCenteredLabel. With a 15 px font and height 160 the box shrinks to 135, so 9
     * lines fit.
     */
    private void drawScrollText(Graphics g, String[] lines, int x, int y, int width, int height) {
        int textY;
        if (gameMode != 1 && gameMode != 2 && (gameMode != 3 || subState != 0)) {
            textY = y;
        } else {
            // The offset is the title's font height plus 10 px of gap below it.
            textY = y + (1 * this.font.getHeight() + 10);
        }

        if (gameMode == 1 || gameMode == 2 || gameMode == 3 && subState == 0) {
            height -= 1 * this.font.getHeight() + 10;
        }

        int textX = x;
        this.textLines = lines;
        this.font = FONT_NORMAL;
        int boxHeight = height;
        // Number of whole lines that fit; updateTextScroll uses it as the scroll limit.
        this.firstVisibleLine = boxHeight / this.font.getHeight();
        int margin = 4;
        // The bar appears only when the text overflows and the screen is not in credits mode.
        if (this.firstVisibleLine < this.textLines.length && !this.scrollingText) {
            g.setColor(0);
            // With a width of 180 the bar sits at x = 202, right of the text column that starts at
            // 30.
            int barX = width + margin + 18;
            int barHeight = height - margin * 2 - 3;
            int barY;
            if (gameMode != 1 && gameMode != 2 && (gameMode != 3 || subState != 0)) {
                barY = y;
            } else {
                barY = y + (1 * this.font.getHeight() + 10);
            }

            g.drawRect(barX, barY, 4, barHeight);
            barHeight -= 4;
            barY += 2;
            // Thumb length is in proportion to the visible share. With a bar of 124 px the inner
            // height is 120; 9 of 18 lines visible gives a 60 px thumb, and at the maximum
            // scrollOffset of 9 it sits at 9 * 60 / 9 = 60, at the bottom.
            int thumbHeight = barHeight * this.firstVisibleLine / this.textLines.length;
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }

            int thumbY = this.scrollOffset * (barHeight - thumbHeight) / (this.textLines.length - this.firstVisibleLine);
            g.drawLine(barX + 2, barY + thumbY, barX + 2, barY + thumbY + thumbHeight);
        }

        g.setColor(0);
        int lineY = textY;
        this.font = FONT_NORMAL;
        // Clips to the text box so lines past the last visible one are cut off.
        g.setClip(textX, lineY, screenWidth - 9, boxHeight);
        this.font.setTagColor(11147300);

        // Lines before scrollOffset are only counted through skipChars and do not move lineY, so
        // the first visible line is drawn at textY.
        for (int i = 0; i < this.textLines.length && i < this.scrollOffset + this.firstVisibleLine; ++i) {
            if (i >= 0) {
                if (i < this.scrollOffset) {
                    // lines above the view still advance the renderer's text position
                    if (this.textLines[i].endsWith("-")) {
                        this.font.skipChars(this.textLines[i].length() - 2);
                        continue;
                    }
                    this.font.skipChars(this.textLines[i].length());
                    continue;
                }
                this.font.drawString(this.textLines[i], textX, lineY, Graphics.TOP | Graphics.LEFT);
            }

            lineY += this.font.getHeight();
        }

        // Called after the lines so TextRenderer can close its pass over this text.
        this.font.finishText();
    }

    /**
     * Moves scrollOffset with up and down and clamps it to 0 through length - visible lines.
     * Outside card text, and during the countdown, the explosion and the card back, it forces 0.
     * With 18 lines and 9 visible, pressing down at 9 stays at 9.
     */
    private void updateTextScroll() {
        if (this.firstVisibleLine < this.textLines.length && !this.scrollingText) {
            if (subState != 2 && subState != 5 && gameMode != 0) {
                System.out.println("in logic text box. key pressed:" + this.keyAction + " state:" + subState + " : " + gameMode);
                switch (this.keyAction) {
                    case 3:
                        --this.scrollOffset;
                        break;
                    case 4:
                        ++this.scrollOffset;
                }

                // Reached only when the text overflows, so this reset does not change the result
                // here.
                if (this.textLines.length < this.firstVisibleLine) {
                    this.scrollOffset = 0;
                }

                if (this.scrollOffset >= this.textLines.length - this.firstVisibleLine) {
                    this.scrollOffset = this.textLines.length - this.firstVisibleLine;
                }

                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            } else {
                this.scrollOffset = 0;
            }
        } else {
            this.scrollOffset = 0;
        }

    }

    /**
     * Draws the card title in bold at y 100 with a rule under it from x 30 to 30 px short of the
     * right edge; drawScrollText leaves space for it.
     */
    private void drawCenteredLabel(Graphics g, String text) {
        TextRenderer.setBold(true);
        this.font.drawString(text, screenWidth >> 1, 100, Graphics.HCENTER | Graphics.TOP);
        TextRenderer.setBold(false);
        g.setColor(11184810);
        g.drawLine(30, 100 + this.font.getHeight(), screenWidth - 30, 100 + this.font.getHeight());
        g.setColor(0);
    }

    /**
     * Draws the game screen for the current gameMode while both decks still hold cards; otherwise
     * it switches to the end screen. Card screens draw the text, then the reveal cover at scrollY,
     * then the continue button again over the cover.
     */
    private void drawGame(Graphics g) {
        // Either deck empty sends the player to state 30, which shows the deck-empty text.
        if (this.truthList.size() != 0 && this.dareList.size() != 0) {
            g.setColor(0);
            this.font = FONT_NORMAL;
            switch (gameMode) {
                case -1:
                    // The prompt turns on 200 ms after it turns off and stays on for 800 ms before
                    // turning off again, since each change restarts lastBlinkTime.
                    blinkElapsed = System.currentTimeMillis() - lastBlinkTime;
                    g.drawImage(cardBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (blinkElapsed < 800L) {
                        if (blinkElapsed > 200L && !blinkOn) {
                            lastBlinkTime = System.currentTimeMillis();
                            blinkOn = true;
                        }
                    } else {
                        lastBlinkTime = System.currentTimeMillis();
                        blinkOn = !blinkOn;
                    }

                    if (blinkOn) {
                        this.font = FONT_TITLE;
                        g.setColor(0);
                        TextRenderer.setBold(true);
                        this.drawScrollingTitle(g, Texts.waitingPrompt[languageIndex], 10);
                        TextRenderer.setBold(false);
                    }

                    this.font = FONT_NORMAL;
                    g.setColor(16777215);
                    // In the waiting phase the right soft label is drawn here directly from
                    // hudLabels[6].
                    this.font.drawString(hudLabels[6], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                case 0:
                    g.drawImage(cardBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    // The bar is centred at 290 plus half the bar image height, and the label
                    // starts a quarter of that height below 290, inside the bar.
                    this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.setBold(false);
                    this.font = FONT_TITLE;
                    g.setColor(0);
                    TextRenderer.setBold(true);
                    this.font.drawString(Texts.drawCardTitle[languageIndex], screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.setBold(false);
                    scrollX = 10;
                    scrollRight = true;
                    break;
                case 1:
                    g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.drawCenteredLabel(g, CardData.truthTitle[languageIndex]);
                    TextRenderer.setBold(true);
                    if (wrappedText == null) {
                        // With more than one card chosenIndex picks the text; with one card, index
                        // 0 is used.
                        if (this.truthList.size() > 1) {
                            wrappedText = this.font.wrapText((String) this.truthList.elementAt(this.chosenIndex), 170);
                        } else {
                            wrappedText = this.font.wrapText((String) this.truthList.elementAt(0), 170);
                        }
                    }

                    this.drawScrollText(g, wrappedText, 30, 100, 180, 160);
                    TextRenderer.setBold(false);
                    this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.setBold(false);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // Anchor 0 means top-left in MIDP; the cover starts at scrollY 0, hiding the
                    // text until the slide moves it down.
                    g.drawImage(revealImage, 0, scrollY, 0);
                    // The button drawn first is under the cover; this second pass puts it over the
                    // cover whenever the cover is not sliding, so it is visible both before the
                    // flip and after the slide ends.
                    if (!transitioning) {
                        this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.setBold(false);
                    }
                    break;
                case 2:
                    g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.drawCenteredLabel(g, CardData.dareTitle[languageIndex]);
                    TextRenderer.setBold(true);
                    if (wrappedText == null) {
                        if (this.dareList.size() > 1) {
                            wrappedText = this.font.wrapText((String) this.dareList.elementAt(this.chosenIndex), 170);
                        } else {
                            wrappedText = this.font.wrapText((String) this.dareList.elementAt(0), 170);
                        }
                    }

                    this.drawScrollText(g, wrappedText, 30, 100, 180, 160);
                    TextRenderer.setBold(false);
                    this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.setBold(false);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(revealImage, 0, scrollY, 0);
                    if (!transitioning) {
                        this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.setBold(false);
                    }
                    break;
                case 3:
                    switch (subState) {
                        case 0:
                            g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            this.drawCenteredLabel(g, CardData.bombTitle[languageIndex]);
                            TextRenderer.setBold(true);
                            if (wrappedText == null) {
                                wrappedText = this.font.wrapText(CardData.bombIntro[languageIndex], 170);
                            }

                            this.drawScrollText(g, wrappedText, 30, 100, 180, 160);
                            TextRenderer.setBold(false);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.drawImage(revealImage, 0, scrollY, 0);
                            // The bomb intro shows the button over the cover before the slide
                            // starts, when scrollY is 0, and again after it ends.
                            if (scrollY == 0) {
                                this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                                g.setColor(30142);
                                TextRenderer.setBold(true);
                                this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                                TextRenderer.setBold(false);
                            } else if (!transitioning) {
                                this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                                g.setColor(30142);
                                TextRenderer.setBold(true);
                                this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                                TextRenderer.setBold(false);
                            }
                            break;
                        case 1:
                            g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            TextRenderer.setBold(true);
                            if (wrappedText == null) {
                                // The pass instructions and the task picked by chosenIndex are
                                // wrapped as one text joined by "^^".
                                wrappedText = this.font.wrapText(CardData.bombPassText[languageIndex] + "^^" + CardData.bombTasks[languageIndex][this.chosenIndex], 170);
                            }

                            this.drawScrollText(g, wrappedText, 30, 100, 180, 160);
                            TextRenderer.setBold(false);
                            this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.startLabel[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawString(Texts.startLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.setBold(false);
                            break;
                        case 2:
                            g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            g.setColor(0);
                            // The disc is drawn from 90 degrees with 360 - angleValue degrees, so
                            // it shrinks as the countdown runs.
                            g.fillArc(57, 153, 115, 115, 90, 360 - this.angleValue);
                            g.setColor(16777215);
                            g.drawArc(57, 153, 115, 115, 90, 360 - this.angleValue);
                            // Shows countdownSeconds as "00.SS.hh": 534 gives 534 / 100 = 5,
                            // written "00.05", then 534 % 100 = 34, written ".34", so "00.05.34".
                            this.font.drawString((this.countdownSeconds / 100 >= 10 ? "00." + this.countdownSeconds / 100 : "00.0" + this.countdownSeconds / 100)
                                    + (this.countdownSeconds % 100 >= 10 ? "." + this.countdownSeconds % 100 : ".0" + this.countdownSeconds % 100),
                                    114, 210, Graphics.HCENTER | Graphics.TOP);
                            this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.stopLabel[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawString(Texts.stopLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.setBold(false);
                            break;
                        case 3:
                            // Exploded and defused screens share a layout and differ only in the
                            // text wrapped below; thumbImage is chosen when the outcome happens.
                            g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(cardFaceImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(thumbImage, (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            TextRenderer.setBold(true);
                            if (wrappedText == null) {
                                wrappedText = this.font.wrapText(CardData.bombExplodedText[languageIndex], 170);
                            }

                            this.drawScrollText(g, wrappedText, 40, 100, 180, 160);
                            TextRenderer.setBold(false);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.setBold(false);
                            break;
                        case 4:
                            g.drawImage(gameBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(cardFaceImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(thumbImage, (screenWidth >> 1), (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            TextRenderer.setBold(true);
                            if (wrappedText == null) {
                                wrappedText = this.font.wrapText(CardData.bombDefusedText[languageIndex], 170);
                            }

                            this.drawScrollText(g, wrappedText, 40, 100, 180, 160);
                            TextRenderer.setBold(false);
                            g.setClip(0, 0, screenWidth, screenHeight);
                            this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                            TextRenderer.setBold(false);
                            break;
                        case 5:
                            // During the explosion only the frame set by run() is painted over the
                            // timer image.
                            g.drawImage(loadImage("/bombTimer.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
                            this.explosionSprite.paint(g);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    g.drawImage(frontImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    TextRenderer.setBold(true);
                    if (wrappedText == null) {
                        // Wild text wraps at 180 px, 10 more than the other cards.
                        wrappedText = this.font.wrapText(CardData.wildText[languageIndex], 180);
                    }

                    this.drawScrollText(g, wrappedText, 30, 100, 180, 160);
                    TextRenderer.setBold(false);
                    this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                    TextRenderer.setBold(false);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(revealImage, 0, scrollY, 0);
                    if (!transitioning) {
                        this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
                        TextRenderer.setBold(false);
                    }
                    break;
                default:
                    break;
            }

            // slide the reveal cover down once the card has been flipped
            if (transitioning && transitionDone) {
                // At 10 px per paint the 320 px screen clears in 32 frames, about 1.3 s at the 40
                // ms pace of run().
                scrollY += 10;
            }

            // scrollY stays at or past the bottom, so the cover stays off screen until
            // handleGameKey resets it to 0 for the next card.
            if (scrollY >= screenHeight) {
                transitioning = false;
            }

        } else {
            this.setState(30);
        }
    }

    /**
     * Centres the title when it fits. Otherwise it moves it 1 px per call, bouncing between x 10
     * and 10 px past the point where its right end meets the screen edge. A 300 px title on a 240
     * px screen moves between 10 and -70.
     */
    public void drawScrollingTitle(Graphics g, String text, int y) {
        this.font = FONT_TITLE;
        g.setColor(0);
        TextRenderer.setBold(true);
        if (this.font.stringWidth(text) > screenWidth) {
            if (scrollRight) {
                --scrollX;
            } else {
                ++scrollX;
            }

            if (scrollX <= -(this.font.stringWidth(text) - screenWidth) - 10) {
                scrollRight = false;
            }

            if (scrollX >= 10) {
                scrollRight = true;
            }

            this.font.drawString(text, scrollX, y, Graphics.TOP | Graphics.LEFT);
        } else {
            this.font.drawString(text, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
        }

        TextRenderer.setBold(false);
    }

    /**
     * Shown when a deck is empty; handleNoticeKey leaves on left soft or fire, and the drawn bar
     * labels that exit.
     */
    public void drawEndScreen(Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, (screenWidth >> 1), 0, Graphics.HCENTER | Graphics.TOP);
        }

        this.font = FONT_TITLE;
        g.setColor(0);
        TextRenderer.setBold(true);
        this.font.drawString(Texts.deckEmptyText[languageIndex], screenWidth >> 1, (screenHeight >> 1), Graphics.HCENTER | Graphics.TOP);
        TextRenderer.setBold(false);
        this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.continueLabel[languageIndex]), 24);
        g.setColor(30142);
        this.font = FONT_NORMAL;
        TextRenderer.setBold(true);
        this.font.drawString(Texts.continueLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
        TextRenderer.setBold(false);
    }

    /**
     * Draws the game setup screen: wrapped info text, the timer row with a tick or cross and
     * arrows on both sides, and the start bar that handleSetupKey responds to.
     */
    public void drawPlaySetup(Graphics g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, (screenWidth >> 1), 0, Graphics.HCENTER | Graphics.TOP);
        }

        this.font = FONT_NORMAL;
        // The info text starts two font lines below 100, and wrappedText is reset by handleMenuKey
        // before this state opens.
        int textY = 100 + this.font.getHeight() * 2;
        g.setColor(0);
        if (wrappedText == null) {
            wrappedText = this.font.wrapText(CardData.optionsInfo[languageIndex], screenWidth - 40);
        }

        this.drawScrollText(g, wrappedText, 20, textY, screenWidth - 40, 140);
        g.setClip(0, 0, screenWidth, screenHeight);
        // On a 320 px screen this row sits at 160 + 80 + font height - 10.
        int rowY = (screenHeight >> 1) + (screenHeight >> 2) + this.font.getHeight() - 10;
        int rowWidth = this.font.stringWidth(Texts.timerLabel[languageIndex] + ": ") + tickImage.getWidth();
        if (this.optionFlags[0]) {
            this.font.drawString(Texts.timerLabel[languageIndex] + ": ", this.centerX - (tickImage.getWidth() >> 1) + 6, rowY, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(tickImage, this.centerX - (tickImage.getWidth() >> 1) + (this.font.stringWidth(Texts.timerLabel[languageIndex] + ": ") >> 1), rowY - 5, Graphics.TOP | Graphics.LEFT);
        } else {
            this.font.drawString(Texts.timerLabel[languageIndex] + ": ", this.centerX - (crossImage.getWidth() >> 1) + 6, rowY, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(crossImage, this.centerX - (crossImage.getWidth() >> 1) + (this.font.stringWidth(Texts.timerLabel[languageIndex] + ": ") >> 1), rowY - 5, Graphics.TOP | Graphics.LEFT);
        }

        // The arrows sit 20 px outside half of the label-plus-tick width on each side of the
        // centre.
        g.drawImage(leftArrowImage, (screenWidth >> 1) - (rowWidth >> 1) - 20, rowY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(rightArrowImage, (screenWidth >> 1) + (rowWidth >> 1) + 20, rowY, Graphics.TOP | Graphics.RIGHT);
        g.setClip(0, 0, screenWidth, screenHeight);
        this.drawTiledBar(g, 290 + (continueImage.getHeight() >> 1), this.font.stringWidth(Texts.startLabel[languageIndex]), 24);
        g.setColor(30142);
        TextRenderer.setBold(true);
        this.font.drawString(Texts.startLabel[languageIndex], screenWidth >> 1, 290 + (continueImage.getHeight() >> 2), Graphics.HCENTER | Graphics.TOP);
        TextRenderer.setBold(false);
    }

    /**
     * Shows the paused text and a resume label at the bottom right; with no language chosen yet,
     * both fall back to index 0.
     */
    public void drawPause(Graphics g) {
        if (this.backgroundImage != null) {
            g.drawImage(backgroundImage, (screenWidth >> 1), 0, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0);
        this.font = FONT_TITLE;
        TextRenderer.setBold(true);
        // Pausing before a language is chosen (languageIndex -1) falls back to the first language.
        if (languageIndex < 0) {
            this.font.drawString(Texts.pausedText[0], this.centerX, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        } else {
            this.font.drawString(Texts.pausedText[languageIndex], this.centerX, screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
        }

        TextRenderer.setBold(false);
        this.font = FONT_NORMAL;
        g.setColor(16777215);
        if (languageIndex < 0) {
            this.font.drawString(Texts.resumeLabel[0], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            this.font.drawString(Texts.resumeLabel[languageIndex], screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * On the first hide it moves to the pause screen, remembers the screen to return to and
     * silences sound. Clearing timer while waiting or during the bomb countdown stops run() from
     * firing that timer while the game is hidden.
     */
    protected synchronized void hideNotify() {
        if (!paused) {
            paused = true;
            if (this.getState() == 10 && (gameMode == -1 || subState == 2)) {
                this.timer = 0L;
            }

            // If already on the pause screen, the earlier savedState is kept so resume does not
            // return to the pause screen itself.
            this.savedState = this.getState() == 27 ? this.savedState : this.getState();
            this.setState(27);
            if (soundPlayer != null) {
                soundPlayer.release();
                soundPlayer.stop();
            }
        }

    }

    /**
     * Only clears the flag; the game stays on the pause screen until handleResumeKey sees the
     * right soft key.
     */
    protected void showNotify() {
        if (paused) {
            paused = false;
        }

    }

    /**
     * Starts at the loading splash and loops until setState(-1). Each pass checks the game timers,
     * steps the explosion animation, runs one updateState and paints synchronously, then sleeps to
     * keep each frame near 40 ms.
     */
    public void run() {
        this.setState(1);

        while (this.state != -1) {
            // Turning the timer option off while a game is waiting moves straight to the card
            // back.
            if (!this.optionFlags[0] && gameMode == -1) {
                gameMode = 0;
            } else if (this.state == 10) {
                // The timer has run out once more than timeLimit * 1000 ms have passed since it
                // was set; after acting, timer is set to 0 so this fires once.
                if (this.timer > 0L && System.currentTimeMillis() - this.timer >= this.timeLimit * 1000) {
                    // A bomb that runs out plays the bomb sound, vibrates and starts the explosion
                    // in subState 5.
                    if (subState == 2) {
                        if (soundPlayer != null) {
                            soundPlayer.release();
                        }

                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.play(SoundPlayer.BOMB);
                        DeviceControl.startVibra(50, 250L);
                        subState = 5;
                    } else {
                        if (soundPlayer != null) {
                            soundPlayer.stop();
                            gameMusicActive = false;
                        }

                        DeviceControl.startVibra(50, 250L);
                        gameMode = 0;
                    }

                    this.timer = 0L;
                } else if (subState == 2) {
                    // With a 30 s limit and 12345 ms gone this gives 17655 / 10 = 1765 hundredths
                    // and an angleValue of 12345 / 84 = 146.
                    this.countdownSeconds = (int) (this.timeLimit * 1000 - (System.currentTimeMillis() - this.timer)) / 10;
                    this.angleValue = (int) ((System.currentTimeMillis() - this.timer) / 84L);
                }
            }

            try {
                // explosion animation
                if (subState == 5) {
                    // Each step sleeps 200 ms inside the loop, so the three frames take about 600
                    // ms plus frame time. The last step loads the thumbs-down image and moves to
                    // the exploded screen.
                    switch (animationFrame) {
                        case 0:
                            this.repaint();
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(1);
                            animationFrame = 1;
                            break;
                        case 1:
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(2);
                            animationFrame = 2;
                            break;
                        case 2:
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(0);
                            animationFrame = 0;
                            this.thumbImage = loadImage("/thumbDown.png");
                            subState = 3;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }

            // Measures only update and paint, not the animation sleep above.
            long frameStart = System.currentTimeMillis();
            this.updateState();
            this.repaint();
            this.serviceRepaints();
            long elapsed = System.currentTimeMillis() - frameStart;

            try {
                // A frame that took 40 ms or more still sleeps 5 ms so other threads, such as key
                // events, get time.
                if (elapsed >= 40L) {
                    Thread.sleep(5L);
                } else {
                    Thread.sleep(40L - elapsed);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached only after setState(-1) ends the loop.
        this.midlet.notifyDestroyed();
    }

    /**
     * Shares the monitor with keyPressed and setState, so a key press waits until the current
     * handler finishes and is seen whole on the next frame.
     */
    protected synchronized void updateState() {
        switch (this.state) {
            case 0:
                this.handleInfoKey();
                break;
            case 1:
                this.updateLoading();
                break;
            case 2:
            case 23:
                this.handleMenuKey();
                break;
            case 10:
                this.handleGameKey();
                break;
            case 11:
                this.handleOptionsKey();
                break;
            case 12:
            case 13:
            case 20:
                this.updateBody();
                break;
            case 26:
                this.updateSplash();
                break;
            case 27:
                this.handleResumeKey();
                break;
            case 28:
                this.handleSetupKey();
                break;
            case 30:
                this.handleNoticeKey();
                break;
            default:
                break;
        }

        // Clearing the action here means each press reaches exactly one handler call; held-key
        // repeat goes through lastKeyAction instead.
        this.keyAction = -1;
    }

    /**
     * Handles the settings screen: up and down pick a row, left and right change it, and right
     * soft saves the records and returns to the menu. Truth and dare cannot both be off, and the
     * music row plays a preview.
     */
    private void handleOptionsKey() {
        switch (this.keyAction) {
            // Saving happens before the state change, so the records hold the final settings even
            // if the menu is never left.
            case 2:
                this.saveRecords();
                this.setState(2);
                if (soundPlayer != null) {
                    soundPlayer.stop();
                    gameMusicActive = false;
                }

                // setState(11) and setState(28) load these arrow images again when they are next
                // needed.
                leftArrowImage = null;
                rightArrowImage = null;
                break;
            case 3:
                --this.selectedButton;
                if (this.selectedButton < 0) {
                    this.selectedButton = 0;
                }
                break;
            case 4:
                ++this.selectedButton;
                if (this.selectedButton > Texts.settingLabels.length - 1) {
                    this.selectedButton = Texts.settingLabels.length - 1;
                }
                break;
            case 5:
                switch (this.selectedButton) {
                    case 0:
                        if (languageIndex > 0) {
                            --languageIndex;
                        }

                        // The soft-key labels are rebuilt so the HUD switches to the new language
                        // at once.
                        hudLabels = new String[] { "-", "-", "-", "-", "-", Texts.leftSoftLabel[languageIndex], Texts.rightSoftLabel[languageIndex] };
                        break;
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        // Rows 1, 4, 5 and 6 toggle optionFlags[0], [3], [4] and [5] freely.
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    case 2:
                        // Row 2 controls truth, optionFlags[1]. If dare, optionFlags[2], is off,
                        // the press forces truth on instead of toggling, so both cannot be off
                        // together.
                        if (!this.optionFlags[this.selectedButton]) {
                            this.optionFlags[this.selectedButton - 1] = true;
                            break;
                        }
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    case 3:
                        // Row 3 controls dare, optionFlags[2], with the same rule against
                        // optionFlags[1].
                        if (!this.optionFlags[this.selectedButton - 2]) {
                            this.optionFlags[this.selectedButton - 1] = true;
                            break;
                        }
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    // The music row steps difficultyIndex down to no less than 0, rebuilds the
                    // one-hot flags and starts a new player so the choice is heard.
                    case 7:
                        if (difficultyIndex > 0) {
                            --difficultyIndex;
                        }

                        for (int i = 0; i < this.difficultyFlags.length; ++i) {
                            if (difficultyIndex == i) {
                                this.difficultyFlags[i] = true;
                            } else {
                                this.difficultyFlags[i] = false;
                            }
                        }
                        if (soundPlayer != null) {
                            soundPlayer.stop();
                        }
                        // The preview loops until another row is selected; the check at the end of
                        // this method stops it on any row but 7.
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.playMusic(difficultyIndex, -1);
                        gameMusicActive = true;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (this.selectedButton) {
                    case 0:
                        if (languageIndex < LANGUAGE_NAMES.length - 1) {
                            ++languageIndex;
                        }

                        hudLabels = new String[] { "-", "-", "-", "-", "-", Texts.leftSoftLabel[languageIndex], Texts.rightSoftLabel[languageIndex] };
                        break;
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    case 2:
                        if (!this.optionFlags[this.selectedButton]) {
                            this.optionFlags[this.selectedButton - 1] = true;
                            break;
                        }
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    case 3:
                        if (!this.optionFlags[this.selectedButton - 2]) {
                            this.optionFlags[this.selectedButton - 1] = true;
                            break;
                        }
                        this.optionFlags[this.selectedButton - 1] = !this.optionFlags[this.selectedButton - 1];
                        break;
                    case 7:
                        if (difficultyIndex < this.difficultyFlags.length - 1) {
                            ++difficultyIndex;
                        }

                        for (int i = 0; i < this.difficultyFlags.length; ++i) {
                            if (difficultyIndex == i) {
                                this.difficultyFlags[i] = true;
                            } else {
                                this.difficultyFlags[i] = false;
                            }
                        }
                        if (soundPlayer != null) {
                            soundPlayer.stop();
                        }
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.playMusic(difficultyIndex, -1);
                        gameMusicActive = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // Runs on every frame of the settings screen, not only after key presses.
        if (this.selectedButton != 7 && soundPlayer != null) {
            soundPlayer.stop();
        }

    }

    /**
     * Handles state 0, where the right soft key returns to the main menu.
     */
    private void handleInfoKey() {
        switch (this.keyAction) {
            case 2:
                this.setState(2);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the next card type and, for truth, dare or bomb, a card index, then starts the wait
     * timer when the timer option is on. Band widths follow the options: bomb off gives 94 shared
     * 47 and 47 with 95 to 100 wild, and both off gives 50 and 50.
     */
    private void startRound() {
        if (this.truthList.size() != 0 && this.dareList.size() != 0) {
            this.firstVisibleLine = 0;
            this.scrollOffset = 0;
            if (this.optionFlags[3]) {
                bombPercent = 16;
            } else {
                bombPercent = 0;
            }

            if (this.optionFlags[4]) {
                wildPercent = 6;
            } else {
                wildPercent = 0;
            }

            // Bombs on and wild off leaves 84, so truth and dare get 42 each and the top band
            // width for wild stays 0.
            remainderPercent = 100 - bombPercent - wildPercent;
            // With truth off, dare takes the whole remainder, and the reverse with dare off;
            // handleOptionsKey stops both being off.
            if (!this.optionFlags[1]) {
                darePercent = remainderPercent;
                truthPercent = 0;
            } else if (!this.optionFlags[2]) {
                truthPercent = remainderPercent;
                darePercent = 0;
            } else {
                truthPercent = darePercent = remainderPercent >> 1;
            }

            // The roll is 1 to 100, and the bands are laid end to end in this order: truth, dare,
            // the bombPercent band (which sets bombChosen), then whatever is left (which sets
            // wildChosen). With every option on, the remainder is 100 - 16 - 6 = 78 and truth =
            // dare = 39. So rolls 1-39 pick truth, 40-78 dare, 79-94 set bombChosen and 95-100 set
            // wildChosen.
            int roll = this.random.nextInt(100) + 1;
            if (roll <= truthPercent) {
                this.truthChosen = true;
                this.dareChosen = false;
                this.bombChosen = false;
                this.wildChosen = false;
                // The index is drawn from a fresh Random over the whole current deck, which
                // shrinks as cards are removed.
                this.roundRandom = new Random();
                if (this.truthList.size() > 1) {
                    this.chosenIndex = this.roundRandom.nextInt(this.truthList.size());
                } else if (this.truthList.size() == 1) {
                    this.chosenIndex = 1;
                } else {
                    this.setState(2);
                }
            } else if (roll <= truthPercent + darePercent) {
                this.dareChosen = true;
                this.truthChosen = false;
                this.bombChosen = false;
                this.wildChosen = false;
                this.roundRandom = new Random();
                if (this.dareList.size() > 1) {
                    this.chosenIndex = this.roundRandom.nextInt(this.dareList.size());
                } else if (this.dareList.size() == 1) {
                    this.chosenIndex = 1;
                } else {
                    this.setState(2);
                }
            } else if (roll <= truthPercent + darePercent + bombPercent) {
                this.bombChosen = true;
                this.truthChosen = false;
                this.dareChosen = false;
                this.wildChosen = false;
                this.roundRandom = new Random();
                // Bomb tasks come from the fixed per-language array and are never removed.
                this.chosenIndex = this.roundRandom.nextInt(CardData.bombTasks[languageIndex].length);
            } else {
                this.wildChosen = true;
                this.truthChosen = false;
                this.dareChosen = false;
                this.bombChosen = false;
            }

            // nextInt(26) + 5 gives a wait of 5 to 30 s, which run() measures from now.
            if (this.optionFlags[0]) {
                this.timeLimit = this.timerRandom.nextInt(26) + 5;
                this.timer = System.currentTimeMillis();
            } else {
                this.timer = 0L;
            }

        } else {
            this.setState(30);
        }
    }

    /**
     * Handles the end screen: left soft or fire returns to the main menu.
     */
    public void handleNoticeKey() {
        switch (this.keyAction) {
            case 1:
            case 7:
                this.setState(2);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the setup screen. Left soft or fire saves the settings, fills fresh decks for the
     * current language, resets the round flags, rolls the first card and enters the game. Left and
     * right toggle the timer option, and right soft goes back.
     */
    private void handleSetupKey() {
        switch (this.keyAction) {
            case 1:
            case 7:
                this.saveRecords();
                // Restarting the blink clock makes the waiting prompt begin its cycle from now.
                lastBlinkTime = System.currentTimeMillis();
                this.random = new Random();
                // Read once here, so changing optionFlags[5] later does not affect a running game.
                this.removeOnUse = !this.optionFlags[5];
                // Decks are copied into new Vectors, so removing used cards leaves the CardData
                // arrays intact for the next game.
                this.truthList = new Vector();
                this.dareList = new Vector();

                for (int i = 0; i < CardData.truths[languageIndex].length; ++i) {
                    this.truthList.addElement(CardData.truths[languageIndex][i]);
                }

                for (int i = 0; i < CardData.dares[languageIndex].length; ++i) {
                    this.dareList.addElement(CardData.dares[languageIndex][i]);
                }

                // With the timer on, the game opens in the waiting phase; otherwise it goes
                // straight to the card back.
                if (!this.optionFlags[0]) {
                    gameMode = 0;
                } else {
                    gameMode = -1;
                }

                this.dareChosen = false;
                this.truthChosen = false;
                this.bombChosen = false;
                this.wildChosen = false;
                subState = 1;
                scrollY = 0;
                transitioning = false;
                transitionDone = false;
                // The first card is rolled before the state changes to 10, so run() sees a timer
                // that is already set on its next pass.
                this.startRound();
                this.setState(10);
                // Music plays only during the waiting phase; with the timer off the game stays
                // silent until a card sound plays.
                if (gameMode == -1 && this.state == 10) {
                    if (soundPlayer != null) {
                        soundPlayer.stop();
                    }

                    soundPlayer = new SoundPlayer(this.midlet);
                    soundPlayer.playMusic(difficultyIndex, -1);
                    gameMusicActive = true;
                }
                break;
            case 2:
                // continueImage is dropped here because setState(2) only clears it on entry, and
                // the menu does not use it.
                this.setState(2);
                this.continueImage = null;
                break;
            case 5:
            case 6:
                // Left and right both toggle the timer flag that drawPlaySetup shows.
                this.optionFlags[0] = !this.optionFlags[0];
                break;
            default:
                break;
        }
    }

    /**
     * Brings a paused game back to a safe point: music stopped, text scroll and cover slide reset
     * and the wrap cache cleared. It shows the card back, except for the bomb's exploded, defused
     * and explosion steps, which stay on the bomb screen.
     */
    private void resetTurn() {
        if (soundPlayer != null) {
            soundPlayer.stop();
            gameMusicActive = false;
        }

        gameMode = 0;
        this.firstVisibleLine = 0;
        this.scrollOffset = 0;
        // subState keeps its value, so resuming in these steps shows the same bomb outcome again.
        if (subState == 4 || subState == 3 || subState == 5) {
            gameMode = 3;
        }

        scrollY = 0;
        transitioning = false;
        transitionDone = false;
        this.angleValue = 0;
        wrappedText = null;
    }

    /**
     * Handles keys on the game screen. Soft keys leave for the menu, up and down scroll the card
     * text, and fire advances the current gameMode or bomb subState. While the cover slides,
     * scroll and fire keys only reset scrollOffset.
     */
    private void handleGameKey() {
        switch (this.keyAction) {
            case 1:
            case 2:
                if (soundPlayer != null) {
                    soundPlayer.stop();
                    soundPlayer.release();
                    gameMusicActive = false;
                }

                // gameMode 6 and subState 0 leave no card state behind; handleSetupKey sets both
                // again before the next game.
                gameMode = 6;
                this.firstVisibleLine = 0;
                this.scrollOffset = 0;
                resetPending = false;
                this.angleValue = 0;
                subState = 0;
                this.setState(2);
                break;
            case 3:
            case 4:
                // Scrolling during the slide is refused, so the text cannot move under the cover.
                if (transitioning) {
                    this.scrollOffset = 0;
                    return;
                }
                this.updateTextScroll();
                break;
            case 7:
                if (transitioning) {
                    this.scrollOffset = 0;
                    return;
                }

                // Any fire press invalidates the wrapped text, so the next paint wraps whichever
                // text the new mode shows.
                wrappedText = null;
                switch (gameMode) {
                    case 0:
                        // From the card back, fire turns over the card picked by startRound: it
                        // plays that type's sound and loads its cover and face images, with
                        // scrollY 0 so the cover starts fully over the text.
                        this.cardBackImage = null;
                        this.firstVisibleLine = 0;
                        this.scrollOffset = 0;
                        scrollY = 0;
                        if (this.truthChosen) {
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }

                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.play(SoundPlayer.TRUTH);
                            gameMode = 1;
                            this.revealImage = loadImage("/truthReveal.png");
                            this.frontImage = loadImage("/truth.png");
                        } else if (this.dareChosen) {
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }

                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.play(SoundPlayer.DARE);
                            gameMode = 2;
                            this.frontImage = loadImage("/dare.png");
                            this.revealImage = loadImage("/dareReveal.png");
                        } else if (this.bombChosen) {
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }

                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.play(SoundPlayer.BOMB);
                            DeviceControl.startVibra(50, 250L);
                            gameMode = 3;
                            subState = 0;
                            this.revealImage = loadImage("/bombReveal.png");
                            this.frontImage = loadImage("/bombStart.png");
                        } else if (this.wildChosen) {
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }

                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.play(SoundPlayer.WILD);
                            gameMode = 4;
                            this.revealImage = loadImage("/wildReveal.png");
                            this.frontImage = loadImage("/wild.png");
                        }
                        break;
                    case 1:
                    case 2:
                    case 4:
                        // First fire on a revealed card only starts the cover slide; the next fire
                        // after the slide has ended finishes the card.
                        if (!transitionDone) {
                            transitionDone = true;
                            transitioning = true;
                            return;
                        }

                        System.out.println("add reload bg...................");
                        this.frontImage = null;
                        this.revealImage = null;
                        // The card back is loaded again here because entering mode 0 released it.
                        this.cardBackImage = loadImage("/card.png");
                        transitionDone = false;
                        scrollY = 0;
                        // Removes the shown card by the index startRound chose; any exception from
                        // the removal is caught and only printed, and play continues.
                        if (this.removeOnUse) {
                            try {
                                if (gameMode == 1) {
                                    System.out.println("remove truth");
                                    if (this.truthList.size() > 1) {
                                        this.truthList.removeElementAt(this.chosenIndex);
                                    } else {
                                        this.truthList.removeElementAt(0);
                                    }
                                } else if (gameMode == 2) {
                                    System.out.println("remove dare");
                                    if (this.dareList.size() > 1) {
                                        this.dareList.removeElementAt(this.chosenIndex);
                                    } else {
                                        this.dareList.removeElementAt(0);
                                    }
                                }

                                // Either deck running out ends the game.
                                if (this.truthList.size() == 0 || this.dareList.size() == 0) {
                                    this.setState(30);
                                    return;
                                }
                            } catch (Exception e) {
                                System.out.println("Vector remove exception");
                            }
                        }

                        // The next round starts in waiting or on the card back, as at game start.
                        if (!this.optionFlags[0]) {
                            gameMode = 0;
                        } else {
                            gameMode = -1;
                        }

                        // Music restarts only for the waiting phase.
                        if (gameMode != 0) {
                            if (soundPlayer != null) {
                                soundPlayer.stop();
                            }

                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.playMusic(difficultyIndex, -1);
                            gameMusicActive = true;
                        }

                        // startRound rolls the next card, and with the timer on it restarts the
                        // wait.
                        this.startRound();
                        break;
                    case 3:
                        this.firstVisibleLine = 0;
                        this.scrollOffset = 0;
                        switch (subState) {
                            case 0:
                                System.out.println("bomb pass state...........");
                                // The bomb intro uses the same two-press cover slide as the other
                                // cards, then shows the task text on the bomb start image.
                                if (!transitionDone) {
                                    transitionDone = true;
                                    transitioning = true;
                                    return;
                                }

                                transitionDone = false;
                                scrollY = 0;
                                subState = 1;
                                this.frontImage = loadImage("/bombStart.png");
                                break;
                            // Starting the bomb loops the tick sound and gives a fixed 30 s
                            // countdown, checked by run() from timer.
                            case 1:
                                if (soundPlayer != null) {
                                    soundPlayer.release();
                                }

                                soundPlayer = new SoundPlayer(this.midlet);
                                soundPlayer.playEffectLoop(SoundPlayer.TICK, -1);
                                subState = 2;
                                this.timeLimit = 30;
                                this.timer = System.currentTimeMillis();
                                this.frontImage = loadImage("/bombTimer.png");
                                break;
                            // Fire before the countdown ends defuses the bomb; setting timer to 0
                            // stops run() from exploding it.
                            case 2:
                                if (soundPlayer != null) {
                                    soundPlayer.release();
                                }

                                soundPlayer = new SoundPlayer(this.midlet);
                                soundPlayer.play(SoundPlayer.DEFUSED);
                                this.thumbImage = loadImage("/thumb.png");
                                subState = 4;
                                this.timer = 0L;
                                break;
                            // After an explosion or a defuse, fire reloads the card back, resets
                            // the bomb state to 0 and rolls the next round, with music only if the
                            // timer option is on.
                            case 3:
                                this.frontImage = null;
                                this.revealImage = null;
                                this.cardBackImage = loadImage("/card.png");
                                if (!this.optionFlags[0]) {
                                    gameMode = 0;
                                } else {
                                    gameMode = -1;
                                }

                                if (gameMode != 0) {
                                    if (soundPlayer != null) {
                                        soundPlayer.stop();
                                    }

                                    soundPlayer = new SoundPlayer(this.midlet);
                                    soundPlayer.playMusic(difficultyIndex, -1);
                                    gameMusicActive = true;
                                }

                                this.angleValue = 0;
                                subState = 0;
                                this.startRound();
                                break;
                            case 4:
                                this.frontImage = null;
                                this.revealImage = null;
                                this.cardBackImage = loadImage("/card.png");
                                if (!this.optionFlags[0]) {
                                    gameMode = 0;
                                } else {
                                    gameMode = -1;
                                }

                                if (gameMode != 0) {
                                    if (soundPlayer != null) {
                                        soundPlayer.stop();
                                    }

                                    soundPlayer = new SoundPlayer(this.midlet);
                                    soundPlayer.playMusic(difficultyIndex, -1);
                                    gameMusicActive = true;
                                }

                                this.angleValue = 0;
                                subState = 0;
                                this.startRound();
                                break;
                            // During the explosion animation, fire is ignored until run() reaches
                            // subState 3.
                            case 5:
                                System.out.println("not scrollable - game");
                                this.scrollOffset = 0;
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Right soft on the pause screen returns to the remembered screen. A paused game goes through
     * resetTurn first; other screens restart the music if it was playing when the game was hidden.
     */
    public void handleResumeKey() {
        switch (this.keyAction) {
            case 2:
                System.out.println("resume state :" + this.savedState);
                // hideNotify may have cleared a running timer, so resetTurn puts the game on the
                // card back or bomb result instead of the exact point where it was paused.
                if (this.savedState == 10) {
                    this.resetTurn();
                    this.setState(this.savedState);
                    break;
                }
                this.setState(this.savedState);
                // hideNotify stops the player without clearing gameMusicActive, so this flag still
                // shows whether music was playing before the pause.
                if (gameMusicActive) {
                    soundPlayer = new SoundPlayer(this.midlet);
                    soundPlayer.playMusic(SoundPlayer.MUSIC, -1);
                    gameMusicActive = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Record layout, one UTF string per record: 0 is languageIndex, 1-6 are optionFlags[0..5] as
     * "true"/"false", and 7 is the index of the set difficultyFlags entry. loadRecords depends on
     * this order.
     */
    private void saveRecords() {
        RecordStore store = null;
        // languageIndex is saved even when it is -1, so a later loadRecords restores -1 and
        // hasSave stays false.
        saveData[0] = "" + languageIndex;

        int i;
        for (i = 1; i < 7; ++i) {
            saveData[i] = "" + this.optionFlags[i - 1];
        }

        // Saves the position of the first true difficulty flag; if none is set, record 7 keeps its
        // earlier value.
        for (i = 0; i < this.difficultyFlags.length; ++i) {
            if (this.difficultyFlags[i]) {
                saveData[7] = "" + i;
                break;
            }
        }

        try {
            // Deleting and recreating the store makes a new store, whose record ids start again at
            // 1 and follow saveData order. Failure to delete, for example when no store exists
            // yet, is ignored.
            RecordStore.deleteRecordStore("PTM");
            Thread.sleep(50L);
            Thread.yield();
        } catch (Exception e) {
        }

        try {
            store = RecordStore.openRecordStore("PTM", true);

            // Each string is written with writeUTF, a 2-byte length followed by modified UTF-8, so
            // loadRecords must read it back with readUTF.
            for (i = 0; i < saveData.length; ++i) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(saveData[i]);
                out.flush();
                byte[] record = bytes.toByteArray();
                store.addRecord(record, 0, record.length);
                out.close();
                bytes.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Reads the PTM records into saveData and parses them into languageIndex, optionFlags and
     * difficultyFlags. It returns false only when no store exists; other read errors are printed
     * and parsing goes on with whatever saveData holds.
     */
    private boolean loadRecords() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("PTM", false);

            // Record ids 1 to getNumRecords map to saveData[0] onward, which holds because
            // saveRecords always recreates the store before adding.
            for (int i = 1; i <= store.getNumRecords(); ++i) {
                ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(i));
                DataInputStream in = new DataInputStream(bytes);
                saveData[i - 1] = in.readUTF();
                in.close();
                bytes.close();
            }
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }

        }

        // A parse failure stops at that field: values parsed before it keep their new values, and
        // later ones keep their old values.
        try {
            languageIndex = Integer.parseInt(saveData[0]);

            for (int i = 1; i < 7; ++i) {
                // Any string other than "true", in any case, reads as false.
                if (saveData[i].equalsIgnoreCase("true")) {
                    this.optionFlags[i - 1] = true;
                } else {
                    this.optionFlags[i - 1] = false;
                }
            }

            // The saved index turns on one difficultyFlags entry. difficultyIndex is not set here,
            // so the settings sprite starts at its initial 0 until the player changes it.
            int savedDifficulty = Integer.parseInt(saveData[7]);

            for (int i = 0; i < this.difficultyFlags.length; ++i) {
                this.difficultyFlags[i] = false;
                if (savedDifficulty == i) {
                    this.difficultyFlags[i] = true;
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // languageIndex stays -1 until a language has been chosen. Only then does the splash skip the
        // language list.
        if (languageIndex != -1) {
            hasSave = true;
        }

        // Set even when nothing could be parsed, so updateLoading reads the store once.
        loaded = true;
        return true;
    }

    /**
     * Moves the highlight in the main menu and the language list, scrolling the window of
     * visibleCount rows, and on fire opens the row's target state or, in the language list, saves
     * the chosen language and opens the main menu.
     */
    private void handleMenuKey() {
        switch (this.keyAction) {
            case 3:
                --this.selectedItem;
                // selectedItem is a byte, and the clamps keep it within 0 to menuItems.length - 1.
                if (this.selectedItem < 0) {
                    this.selectedItem = 0;
                }

                if (this.selectedItem < scrollStart) {
                    scrollStart = this.selectedItem;
                }
                break;
            case 4:
                ++this.selectedItem;
                if (this.selectedItem > menuItems.length - 1) {
                    this.selectedItem = (byte) (menuItems.length - 1);
                }

                // Keeps the selection on the window's last row. With visibleCount 4, moving down
                // to row 4 gives scrollStart 4 - 4 + 1 = 1.
                if (this.selectedItem >= scrollStart + visibleCount - 1) {
                    scrollStart = this.selectedItem - visibleCount + 1;
                }
                break;
            case 7:
                // State 23 is the language list. The selected row becomes languageIndex and is saved
                // before the main menu opens.
                if (this.state != 23) {
                    // In the main menu, choosing row 1 while the timer option is on also rolls a
                    // new timeLimit of 5 to 30 s.
                    if (this.state == 2 && this.selectedItem == 1 && this.optionFlags[0]) {
                        this.timeLimit = this.timerRandom.nextInt(26) + 5;
                    }

                    // Cleared so that the setup screen wraps its info text again for the current
                    // language.
                    wrappedText = null;
                    this.setState(menuActions[this.selectedItem]);
                    break;
                }
                hasSave = true;
                languageIndex = this.selectedItem;
                this.saveRecords();
                this.setState(2);
                break;
            default:
                break;
        }

        // Only while the language list is still open does the heading follow the highlighted row,
        // showing the prompt in that row's language.
        if (this.state == 23) {
            subtitle = LANGUAGE_PROMPTS[this.selectedItem];
        }

    }

    /**
     * After the logo screen, waits until 4000 ms after splashStartTime, then opens the main menu
     * if a language is known or the language list otherwise.
     */
    private void updateSplash() {
        if (this.splashStartTime != 0L && System.currentTimeMillis() - this.splashStartTime > 4000L) {
            if (hasSave) {
                this.setState(2);
            } else {
                this.setState(23);
            }
        }

    }

    /**
     * During the first 2 s after the splash is painted, loads the saved settings once and reads
     * the X-GetMoreURL property; after 2 s it moves to the logo screen. hudLabels is first built
     * when the main menu opens, so this branch runs every frame here, each time with a 100 ms
     * pause.
     */
    private void updateLoading() {
        if (this.splashStartTime != 0L) {
            if (System.currentTimeMillis() - this.splashStartTime > 2000L) {
                this.setState(26);
            } else if (hudLabels == null) {
                if (!loaded) {
                    this.loadRecords();
                }

                try {
                    String url = this.midlet.getAppProperty("X-GetMoreURL");
                    // A missing property, or the value "GMGL", leaves getMoreUrl null, so the menu
                    // has no extra row.
                    if (url != null && !url.equals("GMGL")) {
                        getMoreUrl = url;
                    }

                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Changes screen in three steps: release what the old state held, reset shared menu and scroll
     * fields, then load what the new state needs. Whenever menuItems is set it finally rewraps the
     * rows and works out how many fit. It is synchronized with updateState, so a frame never sees
     * a half-changed screen.
     */
    protected synchronized void setState(int newState) {
        this.scrollOffset = 0;
        // release resources of the state being left
        switch (this.state) {
            // Leaving the loading splash loads the background, menu arrows and button images
            // shared by the menu screens; lineHeight is fixed here from FONT_TITLE.
            case 1:
                this.splashImage1 = null;
                this.splashImage = null;
                backgroundImage = loadImage("/background.png");
                this.font = FONT_TITLE;
                this.lineHeight = this.font.getHeight() + 4;

                for (int i = 0; i < arrowImages.length; ++i) {
                    arrowImages[i] = loadImage("/arrow" + i + ".png");
                }

                for (int i = 0; i < this.buttonImages.length; ++i) {
                    this.buttonImages[i] = loadImage("/but_" + (i + 1) + ".png");
                }
                break;
            case 2:
                this.font = FONT_NORMAL;
                break;
            case 10:
                this.frontImage = null;
                break;
            case 11:
                this.flagsImage = null;
                this.flagSprite = null;
                this.soundsImage = null;
                this.soundSprite = null;
                tickImage = null;
                crossImage = null;
                disabledTickImage = null;
                break;
            default:
                break;
        }

        // previousState is written here, but the shown code never reads it.
        this.previousState = this.state;
        System.gc();
        // Each new screen starts with its first row selected, the menu window at the top and no
        // heading.
        this.selectedItem = 0;
        scrollStart = 0;
        subtitle = null;
        this.scrollingText = false;
        // Hides both soft-key labels; new states that need one set it again below. Until hudLabels
        // exists this call has no effect.
        this.setSoftKeys(-1, -1);
        this.state = newState;
        switch (this.state) {
            // Opens getMoreUrl through the platform and then changes to state -1, which ends the
            // loop in run(); the nested call runs the shared resets again.
            case -99:
                try {
                    this.midlet.platformRequest(getMoreUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.setState(-1);
                break;
            case 1:
                this.splashImage1 = loadImage("/splash1.png");
                break;
            case 2:
                this.font = FONT_MENU;
                this.splashImage1 = null;
                this.splashImage = null;
                this.cardBackImage = null;
                this.revealImage = null;
                this.overlaySprite = null;
                this.continueImage = null;
                this.gameBackground = null;
                this.thumbImage = null;
                this.cardFaceImage = null;
                // hudLabels is rebuilt with the current languageIndex, which must be 0 or more by
                // the time the main menu opens.
                hudLabels = new String[] { "-", "-", "-", "-", "-", Texts.leftSoftLabel[languageIndex], Texts.rightSoftLabel[languageIndex] };
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/background.png");
                }
                subtitle = null;
                // The extra row exists only when a URL was read during loading; its action -99 is
                // handled above.
                if (getMoreUrl == null) {
                    menuItems = new String[] { Texts.menuPlay[languageIndex], Texts.menuSettings[languageIndex], Texts.menuHelp[languageIndex], Texts.menuAbout[languageIndex], Texts.menuExit[languageIndex] };
                    menuActions = new int[] { 28, 11, 12, 20, -1 };
                } else {
                    menuItems = new String[] { Texts.menuPlay[languageIndex], Texts.menuSettings[languageIndex], Texts.menuHelp[languageIndex], Texts.menuAbout[languageIndex], Texts.menuGetMore[languageIndex], Texts.menuExit[languageIndex] };
                    menuActions = new int[] { 28, 11, 12, 20, -99, -1 };
                }
                this.setSoftKeys(-1, -1);
                break;
            case 10:
                this.font = FONT_GAME;
                backgroundImage = null;
                this.cardBackImage = loadImage("/card.png");
                this.explosionImage = loadImage("/explosion.png");
                this.explosionSprite = new Sprite(this.explosionImage, screenWidth, screenHeight);
                this.explosionSprite.setPosition(0, 0);
                this.explosionSprite.setFrame(0);
                this.gameBackground = loadImage("/game_bg.png");
                this.cardFaceImage = loadImage("/card_face.png");
                break;
            case 11:
                try {
                    if (backgroundImage == null) {
                        backgroundImage = loadImage("/background.png");
                    }
                    leftArrowImage = Image.createImage("/left.png");
                    rightArrowImage = Image.createImage("/right.png");
                    tickImage = Image.createImage("/tick.png");
                    crossImage = Image.createImage("/cross.png");
                    disabledTickImage = loadImage("/disableTick.png");
                    this.flagsImage = Image.createImage("/flags.png");
                    this.soundsImage = Image.createImage("/sounds.png");
                    // Flag frames are 30 x 20 and are indexed by languageIndex.
                    this.flagSprite = new Sprite(this.flagsImage, 30, 20);
                    this.soundSprite = new Sprite(this.soundsImage, this.soundsImage.getWidth() >> 1, this.soundsImage.getHeight() >> 1);
                } catch (Exception e) {
                }
                this.selectedButton = 0;
                this.setSoftKeys(-1, 6);
                break;
            case 12:
            case 13:
            case 20:
                // An empty, non-null subtitle makes the availableHeight calculation below reserve
                // a heading line on these text screens.
                subtitle = "";
                menuItems = new String[1];
                switch (this.state) {
                    case 12:
                        menuItems[0] = Texts.helpIntro[languageIndex] + "^^<b>" + Texts.helpHeading1[languageIndex] + "<b/>^^"
                                + Texts.helpBody1[languageIndex] + "^^<b>" + Texts.helpHeading2[languageIndex] + "<b/>^^" + Texts.helpBody2[languageIndex]
                                + "^^" + Texts.helpBody3[languageIndex] + "^^" + Texts.helpBody4[languageIndex] + "^^"
                                + Texts.helpBody5[languageIndex] + "^^" + Texts.helpBody6[languageIndex] + "^^" + Texts.helpBody7[languageIndex]
                                + "^^" + Texts.helpBody8[languageIndex] + "^^" + Texts.helpBody9[languageIndex] + "^^"
                                + Texts.helpBody10[languageIndex] + "^^<b>" + Texts.helpHeading3[languageIndex] + "<b/>^^" + Texts.helpBody11[languageIndex];
                        break;
                    case 13:
                        menuItems[0] = "<b>" + Texts.helpHeading1[languageIndex] + "<b/>^^" + Texts.helpBody1[languageIndex];
                        break;
                    case 20:
                        this.scrollingText = true;
                        menuItems[0] = "<b>" + Texts.aboutTitle[languageIndex] + "<b/>^^" + Texts.aboutSubtitle[languageIndex]
                                + "^^" + "Copyright \u00a92009 Sample Games Inc." + "^^"
                                + Texts.aboutCredits1[languageIndex] + "^^" + Texts.aboutCredits2[languageIndex] + "^^" + Texts.aboutCredits3[languageIndex]
                                + "^^" + Texts.aboutCredits4[languageIndex] + "^^<b>" + "Sample Games" + "<b/>^^"
                                + "www.samplegames.example" + "^^" + Texts.aboutContact[languageIndex] + "^^"
                                + "v1.0.2";
                        break;
                    default:
                        break;
                }
                this.bodyLines = FONT_NORMAL.wrapText(menuItems[0], screenWidth - 20);
                // The body box is 320 - 35 - 100 = 185 px tall, so a 15 px font shows 12 lines.
                this.bodyHeight = screenHeight - 35 - 100;
                this.bodyVisibleLines = this.bodyHeight / FONT_NORMAL.getHeight();
                this.bodyScroll = 0;
                // Credits start one box height below the top, and the step is chosen so the text
                // takes about 160 steps of 100 ms to pass: 40 lines of 15 px give 600 / 160 = 3 px
                // per step.
                if (this.scrollingText) {
                    this.scrollPixel = -this.bodyHeight;
                    this.scrollTime = 0L;
                    this.scrollStep = this.bodyLines.length * FONT_NORMAL.getHeight() / 160;
                }
                this.setSoftKeys(-1, 6);
                break;
            case 23:
                // The language list uses LANGUAGE_NAMES as its rows and starts with the first
                // language's prompt as heading.
                subtitle = LANGUAGE_PROMPTS[0];
                menuItems = LANGUAGE_NAMES;
                this.setSoftKeys(-1, -1);
                break;
            case 26:
                this.splashImage = loadImage("/splash.png");
                break;
            case 27:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/background.png");
                }
                this.setSoftKeys(-1, -1);
                break;
            case 28:
                this.font = FONT_NORMAL;
                leftArrowImage = loadImage("/left.png");
                rightArrowImage = loadImage("/right.png");
                tickImage = loadImage("/tick.png");
                crossImage = loadImage("/cross.png");
                this.setSoftKeys(-1, 6);
                this.continueImage = loadImage("/continue.png");
                break;
            case 30:
                if (backgroundImage == null) {
                    backgroundImage = loadImage("/background.png");
                }
                this.setSoftKeys(-1, -1);
                break;
            default:
                break;
        }

        // menuItems is static and is not set back to null in the shown code, so after the first
        // menu every later state change rewraps the last list set.
        if (menuItems != null) {
            this.font = FONT_MENU;
            wrappedMenu = new String[menuItems.length][];
            this.maxTextWidth = this.measureMaxWidth(menuItems, FONT_TITLE, false) + 12;
            for (int i = 0; i < menuItems.length; ++i) {
                wrappedMenu[i] = this.font.wrapText(menuItems[i], screenWidth - 20);
            }
            if (subtitle != null) {
                // With a 20 px lineHeight and no heading, 320 - 100 - 20 = 200 px fit 200 / 30 = 6
                // rows; a heading takes another lineHeight.
                this.availableHeight = screenHeight - this.lineHeight - 100 - 20;
            } else {
                this.availableHeight = screenHeight - 100 - 20;
            }
            visibleCount = this.availableHeight / (this.lineHeight + 10);
        }
    }

    /**
     * Sets bold on the shared TextRenderer only while measuring and turns it off again before
     * returning.
     */
    private int measureMaxWidth(String[] texts, TextRenderer renderer, boolean bold) {
        int maxWidth = 0;
        TextRenderer.setBold(bold);
        for (int i = 0; i < texts.length; ++i) {
            int width = renderer.stringWidth(texts[i]);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        TextRenderer.setBold(false);
        return maxWidth;
    }

    /**
     * Draws the help or about text below the background: a scroll bar when lines overflow, then
     * the lines from bodyScroll down, clipped to the body box. In credits mode the text is centred
     * and shifted by single pixels.
     */
    private void drawBody(Graphics g, String title) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
        }

        this.font = FONT_NORMAL;
        int top = 100;
        int width = screenWidth;
        int boxHeight = this.bodyHeight + 10;
        int margin = 4;
        // The bar is at the right screen edge and sized like the one in drawScrollText, with the
        // thumb in proportion to bodyVisibleLines.
        if (this.bodyVisibleLines < this.bodyLines.length && !this.scrollingText) {
            g.setColor(0);
            int barX = width - margin - 2;
            int barY = top + margin + 1;
            int barHeight = boxHeight - margin * 2 - 3;
            g.drawRect(barX, barY, 4, barHeight);
            barHeight -= 4;
            barY += 2;
            int thumbHeight = barHeight * this.bodyVisibleLines / this.bodyLines.length;
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }

            int thumbY = this.bodyScroll * (barHeight - thumbHeight) / (this.bodyLines.length - this.bodyVisibleLines);
            g.drawLine(barX + 2, barY + thumbY, barX + 2, barY + thumbY + thumbHeight);
        }

        g.setColor(0);
        // Text starts 6 px below the top of the box at 100 and 8 px from the left.
        int lineY = 106;
        this.font = FONT_NORMAL;
        int textX = 8;
        g.setClip(textX, lineY, screenWidth - 9, this.bodyHeight);
        this.font.setTagColor(11147300);
        int extraLines = 0;
        int pixelOffset = 0;
        int anchor = Graphics.TOP | Graphics.LEFT;
        int i = 0;
        // credits mode: text scrolls upwards by pixels, centered
        if (this.scrollingText) {
            this.bodyScroll = this.scrollPixel / this.font.getHeight();
            pixelOffset = this.scrollPixel % this.font.getHeight();
            extraLines = 2;
            anchor = Graphics.HCENTER | Graphics.TOP;
            textX = screenWidth >> 1;
            if (this.bodyScroll < 0) {
                i = this.bodyScroll;
            }
        }

        // Two extra lines are drawn in credits mode so that partly visible lines at the bottom
        // appear while the text moves.
        for (; i < this.bodyLines.length && i < this.bodyScroll + this.bodyVisibleLines + extraLines; ++i) {
            if (i >= 0) {
                if (i < this.bodyScroll) {
                    if (this.bodyLines[i].endsWith("-")) {
                        this.font.skipChars(this.bodyLines[i].length() - 2);
                        continue;
                    }
                    this.font.skipChars(this.bodyLines[i].length());
                    continue;
                }
                this.font.drawString(this.bodyLines[i], textX, lineY - pixelOffset, anchor);
            }

            lineY += this.font.getHeight();
        }

        this.font.finishText();
    }

    /**
     * In credits mode it advances scrollPixel every 100 ms and wraps back below the box after the
     * last line passes; right soft leaves. Otherwise it applies new presses at once, repeats a
     * held key every third frame, and clamps bodyScroll.
     */
    private void updateBody() {
        System.out.println("in logic text...");
        if (this.scrollingText) {
            if (this.keyAction == 2) {
                this.setState(2);
            }

            // The credits have scrolled out once scrollPixel reaches the full text height, all
            // lines times the font height.
            if (this.scrollPixel < this.bodyLines.length * FONT_NORMAL.getHeight()) {
                if (this.scrollTime == 0L) {
                    this.scrollTime = System.currentTimeMillis();
                    return;
                }

                long now = System.currentTimeMillis();
                if (now - this.scrollTime > 100L) {
                    this.scrollPixel += this.scrollStep;
                    // This sets scrollTime to the old value plus 100, so steps stay on a 100 ms
                    // grid and a late frame catches up one step per frame.
                    this.scrollTime = now - (now - this.scrollTime - 100L);
                }
            } else {
                this.scrollPixel = -this.bodyHeight;
            }
        } else {
            // A new press acts at once, and the held-key repeat below waits for frameTick to come
            // back to 0.
            if (this.keyAction != -1) {
                switch (this.keyAction) {
                    case 2:
                        this.setState(2);
                        break;
                    case 3:
                        --this.bodyScroll;
                        break;
                    case 4:
                        ++this.bodyScroll;
                        break;
                    default:
                        break;
                }
            } else if (this.frameTick == 0) {
                // held key repeats every third frame
                switch (this.lastKeyAction) {
                    case 2:
                        this.setState(2);
                        break;
                    case 3:
                        --this.bodyScroll;
                        break;
                    case 4:
                        ++this.bodyScroll;
                        break;
                    default:
                        break;
                }
            }

            // Clamps into 0 to lines - visible; text shorter than the box always stays at 0.
            if (this.bodyLines.length < this.bodyVisibleLines) {
                this.bodyScroll = 0;
            }

            if (this.bodyScroll >= this.bodyLines.length - this.bodyVisibleLines) {
                this.bodyScroll = this.bodyLines.length - this.bodyVisibleLines;
            }

            if (this.bodyScroll < 0) {
                this.bodyScroll = 0;
            }

            ++this.frameTick;
            this.frameTick %= 3;
        }
    }

    /**
     * Adds a leading slash so the path names a resource at the root of the JAR, and returns null
     * instead of throwing when the image cannot be created.
     */
    private Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("loadImage() exception: " + path);
            return null;
        }
    }

    /**
     * Does nothing until hudLabels has been built, so calls made during the splash states leave
     * both labels hidden.
     */
    public final void setSoftKeys(int leftIndex, int rightIndex) {
        if (hudLabels == null) {
            return;
        }
        this.leftHudIndex = leftIndex;
        this.rightHudIndex = rightIndex;
    }

    /**
     * Records the mapped action for the next updateState. An unmapped key (action 0) does not
     * replace a press that is still pending, and lastKeyAction remembers the held key for repeat.
     */
    protected final synchronized void keyPressed(int keyCode) {
        try {
            this.lastKeyCode = keyCode;
            int action = this.mapKey(keyCode);
            if (this.keyAction == -1 || action != 0) {
                this.keyAction = action;
                this.lastKeyAction = action;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; repeats are made in updateBody from lastKeyAction instead.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Clears lastKeyAction when the released key maps to the same action, which ends held-key
     * repeat in updateBody.
     */
    protected final void keyReleased(int keyCode) {
        try {
            this.lastKeyCode = keyCode;
            int action = this.mapKey(keyCode);
            if (this.releaseAction == -1 || action != 0) {
                this.releaseAction = action;
                if (this.lastKeyAction == action) {
                    this.lastKeyAction = -1;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a key code into an action: 1 left soft (-6 or 6), 2 right soft (-7 or 7), 20 for -8, 3
     * up, 4 down, 5 left, 6 right, 7 fire, 8 star, 9 pound, and 10 plus the digit for other number
     * keys. Codes 6 and 7 cannot clash with digits, which are 48 to 57.
     */
    private int mapKey(int keyCode) {
        int leftSoftKey = -6;
        int rightSoftKey = -7;
        if (keyCode != leftSoftKey && keyCode != -leftSoftKey) {
            if (keyCode == -8) {
                return 20;
            }
            if (keyCode != rightSoftKey && -keyCode != rightSoftKey) {
                int action;
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        action = 3;
                        break;
                    case Canvas.LEFT:
                        action = 5;
                        break;
                    case Canvas.RIGHT:
                        action = 6;
                        break;
                    case Canvas.DOWN:
                        action = 4;
                        break;
                    case Canvas.FIRE:
                        action = 7;
                        break;
                    default:
                        action = 0;
                        break;
                }
                // Keys that are not game actions fall back to the keypad: 2, 4, 6 and 8 act as
                // directions and 5 as fire, so digit 5 gives 10 + 5 = 15, then 7; digit 3 stays
                // 13.
                if (action == 0) {
                    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                        action = 10 + (keyCode - Canvas.KEY_NUM0);
                        // 2, 4, 5, 6 and 8 act as directions and fire
                        switch (action) {
                            case 12:
                                action = 3;
                                break;
                            case 14:
                                action = 5;
                                break;
                            case 15:
                                action = 7;
                                break;
                            case 16:
                                action = 6;
                                break;
                            case 18:
                                action = 4;
                                break;
                            default:
                                break;
                        }
                    } else if (keyCode == Canvas.KEY_STAR) {
                        action = 8;
                    } else if (keyCode == Canvas.KEY_POUND) {
                        action = 9;
                    }
                }
                // rawAction ignores game actions for digits, star and pound, so digit 2 gives 12
                // here even if the device maps it to up.
                int rawAction = action;
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    rawAction = 10 + (keyCode - Canvas.KEY_NUM0);
                } else if (keyCode == Canvas.KEY_STAR) {
                    rawAction = 8;
                } else if (keyCode == Canvas.KEY_POUND) {
                    rawAction = 9;
                }
                if (this.useGameActions) {
                    return action;
                }
                return rawAction;
            }
            return 2;
        }
        return 1;
    }
}
