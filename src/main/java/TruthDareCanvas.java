/*
 * Runs a full-screen truth-or-dare card game as one MIDP Canvas whose behaviour is keyed on an
 * integer state. run() is the game loop: each pass advances timers and sprite animations, calls
 * updateState to pass the latest mapped key to the handler for the current state, then repaints,
 * and paint switches on the same state to pick a drawing method. changeState is the only place the
 * state is assigned; it frees the images of the screen being left, resets menu selection and soft
 * keys, loads what the new screen needs and rewraps menuItems into wrappedLines for the list
 * drawer. keyPressed and keyReleased store mapKey codes in keyCode and heldKey, and updateState
 * resets keyCode to -1 after each dispatch so a press is handled once. Language, the six option
 * flags and the music level are written to the record store as eight UTF strings by saveRecords
 * and read back once at start-up by loadRecords.
 */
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

public class TruthDareCanvas extends Canvas implements Localization, Runnable {
    /**
     * Source of the application property read for moreUrl, the target of platformRequest, the
     * argument for every SoundPlayer, and the object told notifyDestroyed when run() ends.
     */
    public MainMidlet midlet;
    /**
     * Set to 176 by initScreen rather than read from the canvas; every layout constant in the draw
     * methods, such as the ribbon row near y 186, assumes this 176 by 208 area.
     */
    public static int screenWidth;
    public static int screenHeight;
    private int centerX;
    public static String moreUrl = null;
    /**
     * Current screen: 1 and 26 are the two timed splash images, 2 the main menu, 10 the game, 11
     * settings, 12, 13 and 20 scrolling texts, 23 the language list, 27 pause, 28 play setup and
     * 30 the end screen; -1 ends run()'s loop and -99 opens moreUrl. paint and updateState both
     * switch on it.
     */
    private int state = 0;
    private int previousState = 0;
    /**
     * Scratch slot for the current text renderer; most draw methods assign it before drawing,
     * while drawTitle and the ribbon widths measured by callers use whatever the caller left here.
     */
    private TextRenderer font = null;
    private static Image leftArrow = null;
    private static Image rightArrow = null;
    private Sprite flagSprite = null;
    private Sprite soundSprite = null;
    private Image flagsImage = null;
    private Image soundsImage = null;
    private static Image tickImage = null;
    private static Image crossImage = null;
    private static Image disabledTickImage = null;
    /**
     * Index into every localized array in MenuText, CardText and Localization; -1 until a save is
     * loaded or a language is chosen in state 23.
     */
    public static int languageIndex = -1;
    /**
     * Six settings read by index: 0 round timer, 1 truth cards, 2 dare cards, 3 bomb cards, 4 wild
     * cards, and 5 keeping answered cards (when false they are removed). Settings rows 1 to 6 flip
     * flag row - 1, and saveRecords writes them as records 2 to 7.
     */
    public boolean[] optionFlags = {true, true, true, true, true, false};
    /**
     * Seconds after timerStart before the timer expires: 5 to 30 for a timed round, a fixed 30 for
     * a bomb countdown.
     */
    private int timeLimit = 0;
    private static boolean pendingSave = false;
    /**
     * One-hot copy of levelIndex; saveRecords stores the index of its set entry and loadRecords
     * rebuilds it from that index.
     */
    public boolean[] levelFlags = {true, false, false, false};
    /**
     * Music level 0 to 3, also the frame of the sound sprite on the settings screen.
     */
    public static int levelIndex = 0;
    /**
     * First settings row shown; visibleRows rows of the eight are drawn from it.
     */
    public static int scrollTop = 0;
    public static int visibleRows = 5;
    /**
     * Menu row height: mediumFont line height plus 4, set when state 1 is left; menu rows are
     * drawn lineHeight + 6 apart.
     */
    private int lineHeight = 0;
    /**
     * Width of every menu button: the widest item plus 12 px, recomputed by changeState whenever
     * the lists are rewrapped.
     */
    private int maxTextWidth = 0;
    private int listAreaHeight = 0;
    private Image introImage = null;
    private Image splashImage = null;
    private long startTime = 0;
    /**
     * Highlighted menu row, stored as a byte, so row indexes above 127 cannot be held.
     */
    private byte selectedRow = 0;
    private Image background = null;
    private Image[] buttonImages = new Image[2];
    private Image explosionImage = null;
    private Sprite explosionSprite = null;
    /**
     * Step of the explosion animation that run() is on, 0 to 2; flipFrame likewise counts the
     * eight steps of the card flip.
     */
    private static int explosionFrame = 0;
    private static int flipFrame = 0;
    private boolean removeAnswered = false;
    /**
     * Game step within state 10: -1 timed wait, 0 card back, 5 flip, 1 truth, 2 dare, 3 bomb, 4
     * wild, and 6 after leaving a game. Being static it keeps its value across state changes, and
     * drawTextBox and handleTextBoxKeys also read it.
     */
    private static int phase = 6;
    /**
     * Bomb step while phase is 3: 0 reveal, 1 instructions, 2 countdown, 4 result after code 7 in
     * time, 5 explosion, 3 result after the explosion; drawTextBox and handleTextBoxKeys also read
     * it for layout and scrolling.
     */
    private static int subPhase = 1;
    /**
     * Chance in percent of each card kind; startRound recomputes all four before every pick, so
     * these starting values only match the case with every kind enabled.
     */
    private static int truthPercent = 39;
    private static int darePercent = 39;
    private static int bombPercent = 16;
    private static int wildPercent = 6;
    private static int basePercent;
    /**
     * Which kind startRound picked; it sets exactly one of the four, and run() reads them when the
     * flip animation ends.
     */
    private boolean truthPicked = false;
    private boolean darePicked = false;
    private boolean bombPicked = false;
    private boolean wildPicked = false;
    private Image cardFront = null;
    private Image continueImage = null;
    private Image gameBackground = null;
    private Image cardBack = null;
    private Image revealImage = null;
    private Image cardBase = null;
    private Image thumbImage = null;
    private Image cardFace = null;
    private Sprite flipSprite = null;
    public long timerStart = 0;
    /**
     * Rolls the card kind; it is created when a game starts in handlePlaySetupInput, and
     * startRound uses it.
     */
    private Random randomizer;
    Random picker;
    /**
     * Index of the drawn card in truthList or dareList, or of the bomb step in this language's
     * bombSteps.
     */
    int pickIndex;
    /**
     * Bomb time left in hundredths of a second and degrees taken off the pie, both updated by
     * run() during the countdown.
     */
    int hundredthsLeft = 0;
    int bombAngle = 0;
    /**
     * Card-text scroll state shared by drawTextBox, which sets lines and visibleLines, and
     * handleTextBoxKeys, which moves lineScroll within them.
     */
    int visibleLines = 0;
    int lineScroll = 0;
    String[] lines = {""};
    /**
     * Wrapped text of the card or help shown now; null makes the next draw wrap the text again.
     */
    private static String[] cachedLines = null;
    /**
     * Reveal-cover slide: animationPending marks that the first code 7 press was taken, and
     * animating stays true while the cover is sliding.
     */
    private static boolean animating = false;
    private static boolean animationPending = false;
    /**
     * Vertical offset of the reveal image; 0 covers the card, and drawGame adds 10 per frame while
     * sliding.
     */
    private static int slideOffset = 0;
    /**
     * Timing for the blinking title shown during phase -1.
     */
    private static long elapsedMs = 0;
    private static long lastTickTime = 0;
    private static boolean blinkOn = false;
    private static boolean flashing = false;
    /**
     * Marquee x and direction for drawScrollingText; the menus and the card back reset them to 10
     * and moving left.
     */
    public static int textScroll = 10;
    public static boolean scrollingRight = true;
    /**
     * Whether music was playing; handlePauseInput uses it to restart music after a pause.
     */
    public static boolean musicOn = false;
    public static boolean paused = false;
    /**
     * State to return to from the pause screen.
     */
    public int resumeState;
    /**
     * Settings row under the cursor, 0 to 7; row 0 is the language and row 7 the music level.
     */
    private int cursor = 0;
    Random rng = new Random();
    public static SoundPlayer soundPlayer = null;
    public static final String[] answerLabels = {"1", "2", "3", "X"};
    /**
     * Save slots in record order: [0] languageIndex, [1..6] optionFlags[0..5] as "true" or
     * "false", [7] the level index.
     */
    private static String[] savedFields = new String[8];
    /**
     * True once a language is known from a save or a choice; decides whether the second splash
     * leads to the menu or to the language list.
     */
    public static boolean hasSave = false;
    /**
     * Per-game copies of this language's truth and dare cards; answered cards are removed from
     * them, and an empty one ends the game.
     */
    private Vector truthList = null;
    private Vector dareList = null;
    public static boolean recordsLoaded = false;
    /**
     * Header drawn above the menu list; any non-null value also reserves a line in the list
     * geometry.
     */
    public static String currentText = null;
    /**
     * Items of the last list built; changeState rewraps them into wrappedLines after every state
     * change.
     */
    public static String[] menuItems = null;
    public static String[][] wrappedLines = null;
    /**
     * State to enter for each main-menu row, parallel to menuItems.
     */
    public static int[] menuTargets = null;
    public static Image[] arrowImages = new Image[2];
    /**
     * First list row shown and how many rows fit, from the geometry computed in changeState.
     */
    public static int menuTop = 0;
    public static int menuVisible = 0;
    /**
     * Set for the about text (state 20): it scrolls by itself pixel by pixel and no scrollbar is
     * drawn.
     */
    private boolean noScroll;
    /**
     * textLines is the wrapped rules or about text, textTop its first visible line, textBoxHeight
     * the 112 px box and textVisible the number of lines that fit in it.
     */
    private String[] textLines = null;
    private String[] spareLines = null;
    private int textTop = 0;
    private int textBoxHeight = 0;
    private int textVisible = 0;
    /**
     * Tick counter 0 to 2 that paces held-key scrolling in updateInfoText.
     */
    private int frameCounter = 0;
    /**
     * About-text scroll position in pixels; it starts negative so the text rises into the box, and
     * lastScrollTime and scrollStep pace it.
     */
    private int pixelScroll = 0;
    private long lastScrollTime = 0;
    private int scrollStep = 0;
    private int wrapWidth = 0;
    /**
     * Mapped code of the latest unhandled press, -1 after updateState consumes it.
     */
    public int keyCode;
    public int releaseCode;
    /**
     * Mapped code of the key held down, -1 once that key is released; it drives repeated scrolling
     * of the rules text.
     */
    public int heldKey;
    /**
     * Soft-key label texts indexed by leftSoftKey and rightSoftKey; null until the main menu is
     * first entered, with the localized labels in entries 5 and 6.
     */
    public static String[] softLabels = null;
    public static int[] softCodes = null;
    /**
     * Indexes into softLabels for the bottom-left and bottom-right corners, -1 for none.
     */
    private int leftSoftKey = -1;
    private int rightSoftKey = -1;
    /**
     * When true, mapKey returns game-action codes in preference to raw number-key codes.
     */
    protected boolean useGameActions = true;
    public int lastRawKey;

    /**
     * Only stores the midlet and fixes the layout size; images, fonts and soft-key labels are
     * loaded later by changeState as each screen is entered.
     */
    public TruthDareCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        initScreen();
    }

    /**
     * Full-screen mode is requested, yet the layout size is the constant 176 by 208 rather than
     * getWidth and getHeight, so on a larger display the game uses the top-left area; centerX
     * becomes 88 and wrapWidth 166.
     */
    private void initScreen() {
        setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 208;
        this.centerX = screenWidth >> 1;
        this.wrapWidth = screenWidth - 10;
        TextRenderer.setSize(screenWidth, screenHeight);
    }

    /**
     * Each frame starts from a black fill clipped to the 176 by 208 area, then draws the current
     * state's screen; states without a case here, such as -1, show only the fill and the soft
     * keys.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        TextRenderer.setGraphics(g);
        switch (this.state) {
            case 1:
                drawIntro(g);
                break;
            case 2:
            case 23:
                drawMenuList(g);
                break;
            case 10:
                drawGame(g);
                break;
            case 11:
                drawSettings(g);
                break;
            case 12:
            case 13:
            case 20:
                drawInfoText(g, currentText);
                break;
            case 26:
                drawSplash(g);
                break;
            case 27:
                drawPause(g);
                break;
            case 28:
                drawPlaySetup(g);
                break;
            case 30:
                drawEndScreen(g);
                break;
        }
        drawSoftKeys(g);
        // After the soft keys, the clip is widened by a quarter of the height and the 52 px band
        // from y 208 to 260 is filled black, covering the area just below the fixed game area on
        // taller screens.
        g.setClip(0, 0, screenWidth, screenHeight + (screenHeight >> 2));
        g.setColor(0);
        g.fillRect(0, screenHeight, screenWidth, screenHeight >> 2);
    }

    /**
     * Draws the eight settings rows from scrollTop, each as a label right-aligned at x 124 with
     * its control to the right: the flag sprite for the language, a tick or cross for
     * optionFlags[i-1], or the sound sprite for the music level. Arrows at x 130 and x 168 show
     * which way keys 5 and 6 can change the row, and the cursor row gets its own colour.
     */
    private void drawSettings(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        int firstY = 79;
        this.font = Localization.smallFont;
        int y = firstY;
        // Rows are one small-font line plus 8 px apart from y 79; with a 12 px line, for example,
        // rows land at 79, 99, 119 and so on.
        int spacing = this.font.getLineHeight() + 8;
        int baselineShift = 0;
        int labelOffset = 0;
        int valueOffset = 0;
        int arrowBase = 0;
        int arrowExtra = 0;
        int iconBaseY = 0;
        int iconX = 30;
        int iconOffsetX = 6;
        int centerValueX = 14;
        int labelWidth = 15;
        for (int i = 0; i < 8; i++) {
            // Rows above scrollTop are skipped and the loop stops at the first row past the
            // window, so only rows scrollTop to scrollTop + visibleRows - 1 are drawn.
            if (i >= scrollTop) {
                if (i == scrollTop + visibleRows) {
                    break;
                }
                int color = i == this.cursor ? 16777215 : 11147300;
                g.setColor(color);
                // The label is drawn twice, the second copy one pixel further right, which
                // thickens the same text.
                this.font.drawText(MenuText.optionLabels[i][languageIndex], 124, y, 24);
                int adjustedX = 124 + 1;
                this.font.drawText(MenuText.optionLabels[i][languageIndex], adjustedX, y, 24);
                if (i == 0) {
                    this.flagSprite.setFrame(languageIndex);
                    // Frame languageIndex of the flag sprite sits at x 139 (124 + 30 - 15), 5 px
                    // above the row's text.
                    this.flagSprite.setPosition(124 + iconX - labelWidth, y - 5);
                    this.flagSprite.paint(g);
                }
                // Rows 1 to 6 are option toggles; with eight labels in optionLabels, row 7 falls
                // through to the music branch below.
                if (i >= 1 && i < MenuText.optionLabels.length - 1) {
                    if (this.optionFlags[i - 1]) {
                        // Row 2 shows optionFlags[1] and row 3 optionFlags[2]; each shows the
                        // disabled tick while the other of the pair is off, matching
                        // handleSettingsInput, which turns one of the pair off only while the
                        // other is on.
                        boolean usePrimaryMark = (i == 2 && !this.optionFlags[i]) || (i == 3 && !this.optionFlags[i - 2]);
                        if (usePrimaryMark) {
                            g.drawImage(disabledTickImage, 124 + iconX - labelWidth, (y - 5) + iconBaseY, 20);
                        } else {
                            g.drawImage(tickImage, 124 + iconX - labelWidth, (y - 5) + iconBaseY, 20);
                        }
                    } else {
                        g.drawImage(crossImage, 124 + iconX - labelWidth, (y - 5) + iconBaseY, 20);
                    }
                    g.drawImage(rightArrow, 124 + iconX + centerValueX - (labelOffset * 3) - valueOffset + arrowExtra, y + baselineShift, 20);
                    g.drawImage(leftArrow, 124 + iconOffsetX - labelOffset + valueOffset + arrowBase, y + baselineShift, 20);
                } else if (i == 0) {
                    // The language row hides the left arrow at the first language and the right
                    // arrow at the last, matching the clamps in handleSettingsInput.
                    if (languageIndex > 0) {
                        g.drawImage(leftArrow, 124 + iconOffsetX - labelOffset + valueOffset + arrowBase, y + baselineShift, 20);
                    }
                    if (languageIndex < Localization.languageNames.length - 1) {
                        g.drawImage(rightArrow, 124 + iconX + centerValueX - (labelOffset * 3) - valueOffset + arrowExtra, y + baselineShift, 20);
                    }
                } else {
                    // Music row: the sound sprite frame is levelIndex, and the arrows follow its 0
                    // to 3 range, only right at 0, only left at 3, both in between.
                    this.soundSprite.setFrame(levelIndex);
                    this.soundSprite.setPosition(124 + iconX - labelWidth, (y - 5) + iconBaseY);
                    this.soundSprite.paint(g);
                    switch (levelIndex) {
                        case 0:
                            g.drawImage(rightArrow, 124 + iconX + centerValueX - (labelOffset * 3) - valueOffset + arrowExtra, y + baselineShift, 20);
                            break;
                        case 3:
                            g.drawImage(leftArrow, 124 + iconOffsetX - labelOffset + valueOffset + arrowBase, y + baselineShift, 20);
                            break;
                        default:
                            g.drawImage(leftArrow, 124 + iconOffsetX - labelOffset + valueOffset + arrowBase, y + baselineShift, 20);
                            g.drawImage(rightArrow, 124 + iconX + centerValueX - (labelOffset * 3) - valueOffset + arrowExtra, y + baselineShift, 20);
                            break;
                    }
                }
                y += spacing;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The down arrow shows while rows remain below the window; with visibleRows 5 the last
        // window starts at 3, so it hides once scrollTop reaches 3. The up arrow shows whenever
        // scrollTop is above 0.
        if (visibleRows < 8 && scrollTop != 8 - visibleRows) {
            g.drawImage(arrowImages[1], this.centerX, y - this.lineHeight + 4 + 14, 17);
        }
        if (visibleRows < 8 && scrollTop != 0) {
            g.drawImage(arrowImages[0], this.centerX, firstY - this.lineHeight - 4 + 10, 17);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws state 2 (main menu) and state 23 (language list) as centred buttons, one per
     * wrappedLines entry, below an optional currentText header. Only menuVisible rows from menuTop
     * are drawn, lineHeight + 6 px apart, and the selectedRow button uses the second button image
     * and a different text colour.
     */
    private void drawMenuList(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        int startY = 61;
        if (currentText != null) {
            g.setColor(0);
            this.font = Localization.bodyFont;
            this.font.drawText(currentText, this.centerX, startY, 17);
            startY += this.lineHeight;
        }
        // Painting a menu puts the marquee back at x 10 moving left, so the scrolling title in
        // drawGame starts from its left edge in the next game.
        textScroll = 10;
        scrollingRight = true;
        // The main menu gets an extra half line of gap under the header that the language list
        // does not.
        if (this.state == 2) {
            startY += this.lineHeight >> 1;
        }
        int y = startY + 18;
        int buttonWidth = this.maxTextWidth;
        this.font = Localization.bodyFont;
        int firstRowY = y;
        int itemStep = this.lineHeight + 6;
        for (int i = 0; i < wrappedLines.length; i++) {
            if (i >= menuTop) {
                if (i == menuTop + menuVisible) {
                    break;
                }
                int labelColor = 824278;
                boolean selected = false;
                if (i == this.selectedRow) {
                    labelColor = 11147300;
                    selected = true;
                } else {
                    this.font = Localization.bodyFont;
                }
                int rowY = y;
                drawButtonRow(g, y, labelColor, buttonWidth, this.lineHeight, selected);
                int textColor = 30142;
                g.setColor(textColor);
                if (i == this.selectedRow) {
                    g.setColor(16777215);
                }
                TextRenderer.setShadow(true);
                for (int lineIndex = 0; lineIndex < wrappedLines[i].length; lineIndex++) {
                    this.font.drawText(wrappedLines[i][lineIndex], this.centerX, y + 1, 3);
                }
                TextRenderer.setShadow(false);
                y = rowY + itemStep;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // Scroll arrows appear only when the list is longer than menuVisible: the down arrow until
        // the window reaches the last item, the up arrow once menuTop is above 0.
        if (menuVisible < wrappedLines.length && menuTop != wrappedLines.length - menuVisible) {
            g.drawImage(arrowImages[1], this.centerX, y - this.lineHeight + 4, 17);
        }
        if (menuVisible < wrappedLines.length && menuTop != 0) {
            g.drawImage(arrowImages[0], this.centerX, firstRowY - this.lineHeight - 4, 17);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Tiles the middle of the button image across the row, then draws its left cap.
    private void drawButtonRow(Graphics g, int y, int color, int width, int height, boolean selected) {
        // The button spans maxTextWidth centred on x 88. Each drawImage is placed 20 px left of
        // its clip, so the image's 20 px left cap stays hidden and only its middle shows; one
        // middle segment is the image width minus 40.
        int left = this.centerX - (width / 2);
        int index = selected ? 1 : 0;
        int segmentWidth = this.buttonImages[index].getWidth() - 40;
        int remainingWidth = width - 18;
        int x = left + 9;
        // The first piece absorbs the remainder so the rest are whole segments. With a 100 px
        // image and a 150 px button: segment 60, inner width 132, first piece 12, then one 60 px
        // piece, and the last 60 px becomes an 80 px step that takes in the right cap.
        int firstSegment = remainingWidth - ((remainingWidth / segmentWidth) * segmentWidth);
        if (firstSegment > 0) {
            g.setClip(x, 0, firstSegment, screenHeight);
            g.drawImage(this.buttonImages[index], x - 20, y, 6);
            x += firstSegment;
            remainingWidth -= firstSegment;
        }
        while (true) {
            int step = segmentWidth;
            // The final step adds 20 px so the clip reaches past the inner width and shows the
            // right cap; that pushes remainingWidth below zero and ends the loop, after which the
            // left cap is drawn unshifted at left - 11.
            if (remainingWidth <= segmentWidth) {
                step = remainingWidth + 20;
            }
            g.setClip(x, 0, step, screenHeight);
            g.drawImage(this.buttonImages[index], x - 20, y, 6);
            remainingWidth -= step;
            x += step;
            if (remainingWidth <= 0) {
                g.setClip(left - 11, 0, 20, screenHeight);
                g.drawImage(this.buttonImages[index], left - 11, y, 6);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }
        }
    }

    private void drawRibbon(Graphics g, int y, int width, int height) {
        // Same tiling as drawButtonRow with the continue image, but with 5 px margins and a 66 px
        // minimum, so a short label still gets a full ribbon: for a 40 px label, left becomes 55
        // and 56 px are tiled from x 60.
        if (width < 66) {
            width = 66;
        }
        int left = this.centerX - (width >> 1);
        int segmentWidth = this.continueImage.getWidth() - 40;
        int remainingWidth = width - 10;
        int x = left + 5;
        int firstSegment = remainingWidth - ((remainingWidth / segmentWidth) * segmentWidth);
        if (firstSegment > 0) {
            g.setClip(x, 0, firstSegment, screenHeight);
            g.drawImage(this.continueImage, x - 20, y, 6);
            x += firstSegment;
            remainingWidth -= firstSegment;
        }
        while (true) {
            int step = segmentWidth;
            if (remainingWidth <= segmentWidth) {
                step = remainingWidth + 20;
            }
            g.setClip(x, 0, step, screenHeight);
            g.drawImage(this.continueImage, x - 20, y, 6);
            remainingWidth -= step;
            x += step;
            if (remainingWidth <= 0) {
                g.setClip(left - 11, 0, 20, screenHeight);
                g.drawImage(this.continueImage, left - 11, y, 6);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }
        }
    }

    /**
     * Draws softLabels[leftSoftKey] at the bottom-left and softLabels[rightSoftKey] at the
     * bottom-right (anchors BOTTOM|LEFT and BOTTOM|RIGHT) with a 2 px margin; -1 leaves that
     * corner empty.
     */
    private void drawSoftKeys(Graphics g) {
        int width = screenWidth;
        int height = screenHeight;
        TextRenderer.setGraphics(g);
        g.setClip(0, 0, width, height);
        g.setColor(16777215);
        this.font = Localization.smallFont;
        if (this.leftSoftKey != -1) {
            this.font.drawText(softLabels[this.leftSoftKey], 2, height, 36);
        }
        if (this.rightSoftKey != -1) {
            this.font.drawText(softLabels[this.rightSoftKey], width - 2, height, 40);
        }
    }

    /**
     * startTime is taken on the first frame the image is actually drawn, so the 2000 ms timeout in
     * handleSplashTimer counts from when the image appears; while introImage is null it stays 0
     * and the timeout does not start.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.introImage != null) {
            g.drawImage(this.introImage, screenWidth >> 1, screenHeight >> 1, 3);
            if (this.startTime == 0) {
                this.startTime = System.currentTimeMillis();
            }
        }
    }

    private void drawSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.splashImage != null) {
            g.drawImage(this.splashImage, screenWidth >> 1, screenHeight >> 1, 3);
            // changeState does not reset startTime, so coming from state 1 it is already set here;
            // checkSplashTimeout's 4000 ms therefore runs from state 1's first frame, leaving this
            // image up for roughly the last 2 s.
            if (this.startTime == 0) {
                this.startTime = System.currentTimeMillis();
            }
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Draws wrapped card text in a box whose left edge is x and top is y, showing visibleLines
     * lines from lineScroll, plus a scrollbar when the text is longer than the box and noScroll is
     * off. It also stores newLines in lines and the computed visibleLines, which handleTextBoxKeys
     * then uses to clamp scrolling.
     */
    private void drawTextBox(Graphics g, String[] newLines, int x, int y, int maxWidth, int maxHeight) {
        int firstLineY;
        // Truth, dare and the bomb reveal (phase 1, 2, or 3 with subPhase 0) carry a drawTitle
        // heading at y 64, so their text starts one line plus 10 px lower and the box loses the
        // same height.
        if (phase != 1 && phase != 2 && (phase != 3 || subPhase != 0)) {
            firstLineY = y;
        } else {
            firstLineY = y + (1 * this.font.getLineHeight() + 10);
        }
        if (phase == 1 || phase == 2 || (phase == 3 && subPhase == 0)) {
            maxHeight -= 1 * this.font.getLineHeight() + 10;
        }
        int textX = x;
        this.lines = newLines;
        this.font = Localization.smallFont;
        int boxHeight = maxHeight;
        // Only whole lines count: a 104 px box with 13 px lines gives 8 visible lines.
        this.visibleLines = boxHeight / this.font.getLineHeight();
        int padding = 4;
        if (this.visibleLines < this.lines.length && !this.noScroll) {
            g.setColor(0);
            int barX;
            // The bar sits 14 px right of maxWidth (150 for the usual 136), 22 px right for the
            // wild card and the play-setup help, and 6 px further left in bomb subPhases 3 and 4,
            // whose text starts at x 30.
            if (phase != 4 && this.state != 28) {
                barX = maxWidth + padding + 10;
            } else {
                barX = maxWidth + padding + 18;
            }
            if (subPhase == 4 || subPhase == 3) {
                barX -= 6;
            }
            int barHeight = maxHeight - padding * 2 - 3;
            int barY;
            if (phase != 1 && phase != 2 && (phase != 3 || subPhase != 0)) {
                barY = y;
            } else {
                barY = y + (1 * this.font.getLineHeight() + 10);
            }
            g.drawRect(barX, barY, 4, barHeight);
            barHeight -= 4;
            barY += 2;
            // Thumb length is the visible share of the bar and its offset is proportional to
            // lineScroll. For the wild card (box 104) the bar is 93 px, 89 inside; with 5 of 10
            // lines visible the thumb is 44 px, and at lineScroll 5 it sits 45 px down, touching
            // the bottom.
            int thumbHeight = barHeight * this.visibleLines / this.lines.length;
            // The 5 px floor keeps the thumb visible for very long texts.
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }
            int thumbOffset = this.lineScroll * (barHeight - thumbHeight) / (this.lines.length - this.visibleLines);
            g.drawLine(barX + 2, barY + thumbOffset, barX + 2, barY + thumbOffset + thumbHeight);
        }
        g.setColor(0);
        int lineY = firstLineY;
        this.font = Localization.smallFont;
        int lineX = textX;
        // The clip cuts partly visible lines at the bottom of the box; its width runs to 9 px
        // short of the screen edge whatever maxWidth is.
        g.setClip(lineX, lineY, screenWidth - 9, boxHeight);
        this.font.setColor(11147300);
        int extraLines = 0;
        int yOffset = 0;
        int anchor = 20;
        for (int i = 0; i < this.lines.length && i < this.lineScroll + this.visibleLines + extraLines; i++) {
            if (i >= 0) {
                // lines above the scroll position only advance the renderer, not the y position
                if (i < this.lineScroll) {
                    if (this.lines[i].endsWith("-")) {
                        this.font.skipChars(this.lines[i].length() - 2);
                        continue;
                    }
                    this.font.skipChars(this.lines[i].length());
                    continue;
                }
                this.font.drawText(this.lines[i], lineX, lineY - yOffset, anchor);
            }
            lineY += this.font.getLineHeight();
        }
        this.font.endDraw();
    }

    /**
     * Moves lineScroll one line per press of code 3 (up) or 4 (down) and clamps it to 0 through
     * lines.length - visibleLines, using the lines and visibleLines left by the last drawTextBox.
     * Texts that fit, and screens without a scrollable text box, get lineScroll 0.
     */
    private void handleTextBoxKeys() {
        if (this.visibleLines < this.lines.length && !this.noScroll) {
            // With subPhase 2 or 5, or phase 0 or 5, no card text box is drawn, yet lines still
            // holds the last card's text, so scrolling is refused there.
            if (subPhase == 2 || subPhase == 5 || phase == 0 || phase == 5) {
                this.lineScroll = 0;
                return;
            }
            System.out.println(new StringBuffer().append("in logic text box. key pressed:").append(this.keyCode).append(" state:").append(subPhase).append(" : ").append(phase).toString());
            switch (this.keyCode) {
                case 3:
                    this.lineScroll--;
                    break;
                case 4:
                    this.lineScroll++;
                    break;
            }
            if (this.lines.length < this.visibleLines) {
                this.lineScroll = 0;
            }
            // The upper bound is applied before the lower one: with 10 lines and 8 visible,
            // lineScroll stays within 0 to 2.
            if (this.lineScroll >= this.lines.length - this.visibleLines) {
                this.lineScroll = this.lines.length - this.visibleLines;
            }
            if (this.lineScroll < 0) {
                this.lineScroll = 0;
                return;
            }
            return;
        }
        this.lineScroll = 0;
    }

    /**
     * Draws the title bold and centred at y 64 in whatever font the caller set, then a rule one
     * line below it, 20 px in from each edge; drawTextBox starts those cards' text 10 px under the
     * rule.
     */
    private void drawTitle(Graphics g, String title) {
        TextRenderer.setBold(true);
        this.font.drawText(title, screenWidth >> 1, 64, 17);
        TextRenderer.setBold(false);
        g.setColor(11184810);
        g.drawLine(20, 64 + this.font.getLineHeight(), screenWidth - 20, 64 + this.font.getLineHeight());
        g.setColor(0);
    }

    /**
     * Draws the state 10 screen for the current phase: -1 is the card back with a blinking title
     * while the round timer runs, 0 the card back with a continue ribbon, 5 the flip animation,
     * and 1, 2, 3 and 4 the drawn card with a reveal image over it. Bomb cards (phase 3) have
     * their own steps in subPhase.
     */
    private void drawGame(Graphics g) {
        // Running out of either card list ends the game from inside paint, before anything of this
        // frame is drawn.
        if (this.truthList.size() == 0 || this.dareList.size() == 0) {
            changeState(30);
            return;
        }
        g.setColor(0);
        this.font = Localization.smallFont;
        switch (phase) {
            case -1:
                // The title is on for about 800 ms and off for about 200 ms: once on, lastTickTime
                // is reset and it toggles off only after 800 ms; then, 200 ms later, the first
                // branch turns it back on.
                elapsedMs = System.currentTimeMillis() - lastTickTime;
                g.drawImage(this.cardBack, 0, 0, 20);
                if (elapsedMs < 800) {
                    if (elapsedMs > 200 && !blinkOn) {
                        lastTickTime = System.currentTimeMillis();
                        blinkOn = true;
                    }
                } else {
                    lastTickTime = System.currentTimeMillis();
                    blinkOn = !blinkOn;
                }
                if (blinkOn) {
                    this.font = Localization.mediumFont;
                    g.setColor(0);
                    TextRenderer.setBold(true);
                    drawScrollingText(g, MenuText.timeUpTitles[languageIndex], 4);
                    TextRenderer.setBold(false);
                }
                this.font = Localization.smallFont;
                g.setColor(16777215);
                // paint draws the soft keys too, but changeState(10) clears both, so softLabels[6]
                // is drawn directly in the bottom-right here.
                this.font.drawText(softLabels[6], screenWidth - 2, screenHeight, 40);
                break;
            case 0:
                g.drawImage(this.cardBack, 0, 0, 20);
                // The ribbon rows rely on continueImage, which is loaded on entering state 28 and
                // set to null on entering state 2.
                drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                g.setColor(30142);
                TextRenderer.setBold(true);
                this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                TextRenderer.setBold(false);
                this.font = Localization.mediumFont;
                g.setColor(0);
                TextRenderer.setBold(true);
                this.font.drawText(MenuText.categoryTitles[languageIndex], screenWidth >> 1, 4, 17);
                TextRenderer.setBold(false);
                // The card back resets the marquee so the next blinking title starts from x 10.
                textScroll = 10;
                scrollingRight = true;
                break;
            case 1:
                g.drawImage(this.cardFront, 0, 0, 20);
                drawTitle(g, CardText.truthTitles[languageIndex]);
                TextRenderer.setBold(true);
                // The card text is wrapped once to 126 px and cached; handleGameKeys and
                // resetRound null cachedLines when the text must change. With a one-card list
                // pickIndex is 1, so element 0 is used instead.
                if (cachedLines == null) {
                    if (this.truthList.size() > 1) {
                        cachedLines = this.font.wrapText((String) this.truthList.elementAt(this.pickIndex), 126);
                    } else {
                        cachedLines = this.font.wrapText((String) this.truthList.elementAt(0), 126);
                    }
                }
                drawTextBox(g, cachedLines, 20, 64, 136, 104);
                TextRenderer.setBold(false);
                drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                g.setColor(30142);
                TextRenderer.setBold(true);
                this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                TextRenderer.setBold(false);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The reveal image is drawn over the card, pushed down by slideOffset: at 0 it
                // hides the card, and as slideOffset grows it slides off the bottom. MIDP treats
                // anchor 0 as TOP|LEFT.
                g.drawImage(this.revealImage, 0, slideOffset, 0);
                // The ribbon is drawn again on top of the reveal image except while the cover
                // slides, so the continue prompt shows both before the first press and after the
                // slide ends.
                if (!animating) {
                    drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                    TextRenderer.setBold(false);
                }
                break;
            case 2:
                g.drawImage(this.cardFront, 0, 0, 20);
                drawTitle(g, CardText.dareTitles[languageIndex]);
                TextRenderer.setBold(true);
                if (cachedLines == null) {
                    if (this.dareList.size() > 1) {
                        cachedLines = this.font.wrapText((String) this.dareList.elementAt(this.pickIndex), 126);
                    } else {
                        cachedLines = this.font.wrapText((String) this.dareList.elementAt(0), 126);
                    }
                }
                drawTextBox(g, cachedLines, 20, 64, 136, 104);
                TextRenderer.setBold(false);
                drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                g.setColor(30142);
                TextRenderer.setBold(true);
                this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                TextRenderer.setBold(false);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(this.revealImage, 0, slideOffset, 0);
                if (!animating) {
                    drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                    TextRenderer.setBold(false);
                }
                break;
            case 3:
                switch (subPhase) {
                    case 0:
                        g.drawImage(this.cardFront, 0, 0, 20);
                        drawTitle(g, CardText.bombTitles[languageIndex]);
                        TextRenderer.setBold(true);
                        if (cachedLines == null) {
                            cachedLines = this.font.wrapText(CardText.bombTexts[languageIndex], 126);
                        }
                        drawTextBox(g, cachedLines, 20, 64, 136, 104);
                        TextRenderer.setBold(false);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawImage(this.revealImage, 0, slideOffset, 0);
                        // The bomb reveal also redraws the ribbon while slideOffset is 0, which
                        // covers the first frame after the press, before the slide has moved.
                        if (slideOffset == 0) {
                            drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                            TextRenderer.setBold(false);
                        } else if (!animating) {
                            drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                            g.setColor(30142);
                            TextRenderer.setBold(true);
                            this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                            TextRenderer.setBold(false);
                        }
                        break;
                    case 1:
                        g.drawImage(this.cardFront, 0, 0, 20);
                        TextRenderer.setBold(true);
                        if (cachedLines == null) {
                            // The bomb instruction text is the shared subtitle followed by step
                            // pickIndex, chosen in startRound from this language's bombSteps,
                            // joined with "^^" as the rules and about texts are.
                            cachedLines = this.font.wrapText(CardText.bombSubtitles[languageIndex] + "^^" + CardText.bombSteps[languageIndex][this.pickIndex], 126);
                        }
                        drawTextBox(g, cachedLines, 20, 64, 136, 104);
                        TextRenderer.setBold(false);
                        drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.startLabels[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawText(MenuText.startLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                        TextRenderer.setBold(false);
                        break;
                    case 2:
                        g.drawImage(this.cardFront, 0, 0, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        // The pie starts at 12 o'clock (90 degrees) and loses bombAngle degrees:
                        // bombAngle is elapsed ms / 84, so 12350 ms removes 147 degrees and 30000
                        // ms removes 357, leaving a sliver as the 30 s bomb expires.
                        g.fillArc(42, 100, 84, 74, 90, 360 - this.bombAngle);
                        g.setColor(16777215);
                        g.drawArc(42, 100, 84, 74, 90, 360 - this.bombAngle);
                        // Shows hundredthsLeft as "00.SS.hh", with both parts padded to two digits.
                        // 1765 gives "00.17.65" and 705 gives "00.07.05".
                        this.font.drawText(new StringBuffer()
                                .append(this.hundredthsLeft / 100 >= 10
                                        ? new StringBuffer().append("00.").append(this.hundredthsLeft / 100).toString()
                                        : new StringBuffer().append("00.0").append(this.hundredthsLeft / 100).toString())
                                .append(this.hundredthsLeft % 100 >= 10
                                        ? new StringBuffer().append(".").append(this.hundredthsLeft % 100).toString()
                                        : new StringBuffer().append(".0").append(this.hundredthsLeft % 100).toString()).toString(), 84, 137, 17);
                        drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.bombLabels[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawText(MenuText.bombLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                        TextRenderer.setBold(false);
                        break;
                    case 3:
                        // After the bomb ends, the card base, card face and thumb image are
                        // layered (thumbDown.png after an explosion, thumb.png after code 7 in
                        // time), with text at x 30 wrapped to 112 px.
                        g.drawImage(this.cardBase, 0, 0, 20);
                        g.drawImage(this.cardFace, 0, 0, 20);
                        g.drawImage(this.thumbImage, 0, 0, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        TextRenderer.setBold(true);
                        if (cachedLines == null) {
                            cachedLines = this.font.wrapText(CardText.bombHintTexts[languageIndex], 112);
                        }
                        drawTextBox(g, cachedLines, 30, 44, 136, 124);
                        TextRenderer.setBold(false);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                        TextRenderer.setBold(false);
                        break;
                    case 4:
                        g.drawImage(this.cardBase, 0, 0, 20);
                        g.drawImage(this.cardFace, 0, 0, 20);
                        g.drawImage(this.thumbImage, 0, 0, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        TextRenderer.setBold(true);
                        if (cachedLines == null) {
                            cachedLines = this.font.wrapText(CardText.bombResultTexts[languageIndex], 112);
                        }
                        drawTextBox(g, cachedLines, 30, 44, 136, 124);
                        TextRenderer.setBold(false);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                        g.setColor(30142);
                        TextRenderer.setBold(true);
                        this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                        TextRenderer.setBold(false);
                        break;
                    case 5:
                        // The explosion step loads bombTimer.png on every frame it paints and
                        // draws the explosion sprite, whose frame run() advances every 200 ms.
                        g.drawImage(loadImage("/bombTimer.png"), 0, 0, 20);
                        this.explosionSprite.paint(g);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                g.drawImage(this.cardFront, 0, 0, 20);
                TextRenderer.setBold(true);
                if (cachedLines == null) {
                    cachedLines = this.font.wrapText(CardText.wildTexts[languageIndex], 136);
                }
                drawTextBox(g, cachedLines, 20, 64, 136, 104);
                TextRenderer.setBold(false);
                drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                g.setColor(30142);
                TextRenderer.setBold(true);
                this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                TextRenderer.setBold(false);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(this.revealImage, 0, slideOffset, 0);
                if (!animating) {
                    drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
                    g.setColor(30142);
                    TextRenderer.setBold(true);
                    this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
                    TextRenderer.setBold(false);
                }
                break;
            case 5:
                // The flip animation draws flipSprite over the game background; run() steps its
                // frames and, after the last, sets phase to the picked card.
                g.drawImage(this.gameBackground, 0, 0, 20);
                this.flipSprite.paint(g);
                break;
            default:
                break;
        }
        // slides the reveal cover off the card
        if (animating && animationPending) {
            // At 10 px per painted frame the cover needs 21 frames, about 0.84 s at 40 ms a frame,
            // to pass y 208.
            slideOffset += 10;
        }
        // Once the cover is past the bottom, animating goes false, which lets code 7 through in
        // handleGameKeys again.
        if (slideOffset >= screenHeight) {
            animating = false;
        }
    }

    /**
     * Text wider than 176 px slides 1 px per call between x 10 and 10 px past its overflow,
     * reversing at each end; a 236 px title travels from 10 down to -70 and back. Narrower text is
     * centred. The font is forced to mediumFont whatever the caller set.
     */
    public void drawScrollingText(Graphics g, String text, int y) {
        this.font = Localization.mediumFont;
        g.setColor(0);
        TextRenderer.setBold(true);
        if (this.font.textWidth(text) > screenWidth) {
            if (scrollingRight) {
                textScroll--;
            } else {
                textScroll++;
            }
            if (textScroll <= (-(this.font.textWidth(text) - screenWidth)) - 10) {
                scrollingRight = false;
            }
            if (textScroll >= 10) {
                scrollingRight = true;
            }
            this.font.drawText(text, textScroll, y, 20);
        } else {
            this.font.drawText(text, screenWidth >> 1, y, 17);
        }
        TextRenderer.setBold(false);
    }

    /**
     * Shown in state 30 once the truth or dare list is empty; codes 1 and 7 return to the menu
     * through handleEndInput.
     */
    public void drawEndScreen(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        this.font = Localization.mediumFont;
        g.setColor(0);
        TextRenderer.setBold(true);
        this.font.drawText(MenuText.endText[languageIndex], screenWidth >> 1, screenHeight >> 1, 17);
        TextRenderer.setBold(false);
        drawRibbon(g, 186 + (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.continueLabels[languageIndex]), 24);
        g.setColor(30142);
        this.font = Localization.smallFont;
        TextRenderer.setBold(true);
        this.font.drawText(MenuText.continueLabels[languageIndex], screenWidth >> 1, 186 + (this.continueImage.getHeight() >> 2), 17);
        TextRenderer.setBold(false);
    }

    /**
     * Play-setup screen: the help text box at the top, a timer row with a tick or cross for
     * optionFlags[0] and arrows for keys 5 and 6, and a start ribbon above y 186. The help text is
     * wrapped once into cachedLines, which handleMenuInput clears before this state is entered.
     */
    public void drawPlaySetup(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        this.font = Localization.smallFont;
        // The box top is 41 plus two small-font lines, e.g. 65 with 12 px lines.
        int y = 61 + (this.font.getLineHeight() * 2) - 20;
        g.setColor(0);
        if (cachedLines == null) {
            cachedLines = this.font.wrapText(CardText.playSetupHelp[languageIndex], screenWidth - 40);
        }
        drawTextBox(g, cachedLines, 20, y, screenWidth - 40, 70);
        g.setClip(0, 0, screenWidth, screenHeight);
        // The timer row sits at 126 plus one line height (104 + 52 - 30); the arrows go 10 px
        // outside the combined label-and-icon width, centred on x 88.
        int centerY = (screenHeight >> 1) + (screenHeight >> 2) + this.font.getLineHeight() - 30;
        int musicTotalWidth = this.font.textWidth(new StringBuffer().append(MenuText.timerLabels[languageIndex]).append(": ").toString()) + tickImage.getWidth();
        if (this.optionFlags[0]) {
            this.font.drawText(new StringBuffer().append(MenuText.timerLabels[languageIndex]).append(": ").toString(), (this.centerX - (tickImage.getWidth() >> 1)) + 6, centerY, 17);
            g.drawImage(tickImage, (this.centerX - (tickImage.getWidth() >> 1)) + (this.font.textWidth(new StringBuffer().append(MenuText.timerLabels[languageIndex]).append(": ").toString()) >> 1), centerY - 5, 20);
        } else {
            this.font.drawText(new StringBuffer().append(MenuText.timerLabels[languageIndex]).append(": ").toString(), (this.centerX - (crossImage.getWidth() >> 1)) + 6, centerY, 17);
            g.drawImage(crossImage, (this.centerX - (crossImage.getWidth() >> 1)) + (this.font.textWidth(new StringBuffer().append(MenuText.timerLabels[languageIndex]).append(": ").toString()) >> 1), centerY - 5, 20);
        }
        g.drawImage(leftArrow, ((screenWidth >> 1) - (musicTotalWidth >> 1)) - 10, centerY, 20);
        g.drawImage(rightArrow, (screenWidth >> 1) + (musicTotalWidth >> 1) + 10, centerY, 24);
        g.setClip(0, 0, screenWidth, screenHeight);
        // Here the ribbon is centred half an image height above 186, higher than on the game
        // screens.
        drawRibbon(g, 186 - (this.continueImage.getHeight() >> 1), this.font.textWidth(MenuText.startLabels[languageIndex]), 24);
        g.setColor(30142);
        TextRenderer.setBold(true);
        this.font.drawText(MenuText.startLabels[languageIndex], screenWidth >> 1, 186 - ((this.continueImage.getHeight() >> 1) + (this.continueImage.getHeight() >> 2)), 17);
        TextRenderer.setBold(false);
    }

    /**
     * Pause screen: the pause text centred, and the resume label drawn directly in the
     * bottom-right because changeState(27) hides both soft keys; code 2 in handlePauseInput
     * resumes.
     */
    public void drawPause(Graphics g) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        g.setColor(0);
        this.font = Localization.mediumFont;
        TextRenderer.setBold(true);
        // languageIndex is -1 until a language is picked. A pause before that uses the first
        // language's texts.
        if (languageIndex < 0) {
            this.font.drawText(MenuText.pauseText[0], this.centerX, screenHeight >> 1, 17);
        } else {
            this.font.drawText(MenuText.pauseText[languageIndex], this.centerX, screenHeight >> 1, 17);
        }
        TextRenderer.setBold(false);
        this.font = Localization.smallFont;
        g.setColor(16777215);
        if (languageIndex < 0) {
            this.font.drawText(MenuText.resumeLabels[0], screenWidth - 2, screenHeight, 40);
        } else {
            this.font.drawText(MenuText.resumeLabels[languageIndex], screenWidth - 2, screenHeight, 40);
        }
    }

    /**
     * Runs when the canvas is hidden. The paused flag makes repeated calls do nothing until
     * showNotify clears it; the current state goes into resumeState unless already in pause, so
     * resumeState is not set to 27 here, and sound is stopped and released.
     */
    protected synchronized void hideNotify() {
        if (!paused) {
            paused = true;
            // Clearing timerStart stops the round or bomb timer, so it cannot expire while hidden.
            // Resuming into state 10 calls resetRound.
            if (getState() == 10 && (phase == -1 || subPhase == 2)) {
                this.timerStart = 0L;
            }
            this.resumeState = getState() == 27 ? this.resumeState : getState();
            changeState(27);
            if (soundPlayer != null) {
                soundPlayer.stop();
                soundPlayer.release();
            }
        }
    }

    /**
     * Only clears the flag; the game stays in state 27 until code 2 is pressed, so play does not
     * resume by itself.
     */
    protected void showNotify() {
        if (paused) {
            paused = false;
        }
    }

    /**
     * Game loop: each pass handles timers and the explosion and flip animations, then runs
     * updateState, repaint and serviceRepaints, and sleeps to fill a 40 ms frame. Setting state -1
     * ends the loop and destroys the midlet.
     */
    public void run() {
        changeState(1);
        while (this.state != -1) {
            // Phase -1 ends only through the timer expiry below, and with the timer option off no
            // timer runs, so the phase is moved to 0 here.
            if (!this.optionFlags[0] && phase == -1) {
                phase = 0;
            } else if (this.state == 10) {
                // timerStart holds the start time in ms of the running timer, and 0 means no timer.
                // The timer expires timeLimit seconds later; with timeLimit 30 that is 30000 ms
                // after timerStart was set.
                if (this.timerStart > 0 && System.currentTimeMillis() - this.timerStart >= this.timeLimit * 1000) {
                    // A bomb that runs out plays the bomb sound and moves to the explosion step; a
                    // round timer that runs out releases the music and turns to the card back,
                    // phase 0, where code 7 flips it.
                    if (subPhase == 2) {
                        if (soundPlayer != null) {
                            soundPlayer.stop();
                        }
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.play(SoundPlayer.BOMB);
                        subPhase = 5;
                    } else {
                        if (soundPlayer != null) {
                            soundPlayer.release();
                            musicOn = false;
                        }
                        phase = 0;
                    }
                    // Clearing timerStart stops this expiry check from firing again.
                    this.timerStart = 0L;
                } else if (subPhase == 2) {
                    // Countdown numbers for the bomb screen: with timeLimit 30 and 4720 ms
                    // elapsed, hundredthsLeft is (30000 - 4720) / 10 = 2528 and bombAngle is 4720
                    // / 84 = 56.
                    this.hundredthsLeft = (int) ((this.timeLimit * 1000) - (System.currentTimeMillis() - this.timerStart)) / 10;
                    this.bombAngle = (int) ((System.currentTimeMillis() - this.timerStart) / 84);
                }
            }
            try {
                // The explosion takes three loop passes with a 200 ms sleep each: frames 1, 2,
                // then back to 0, after which thumbDown.png is loaded and subPhase 3 shows the
                // result. The first pass repaints before sleeping so its frame shows at once.
                if (subPhase == 5) {
                    switch (explosionFrame) {
                        case 0:
                            repaint();
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(1);
                            explosionFrame = 1;
                            break;
                        case 1:
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(2);
                            explosionFrame = 2;
                            break;
                        case 2:
                            Thread.sleep(200L);
                            this.explosionSprite.setFrame(0);
                            explosionFrame = 0;
                            this.thumbImage = loadImage("/thumbDown.png");
                            subPhase = 3;
                            break;
                    }
                }
            } catch (Exception e) {
            }
            try {
                // The flip takes eight passes of 50 ms: frames 1 to 7, then back to 0, when
                // slideOffset is reset and the picked flag from startRound sets the next phase
                // with its sound, reveal image and card image; bomb cards also start at subPhase
                // 0.
                if (phase == 5) {
                    soundPlayer = new SoundPlayer(this.midlet);
                    switch (flipFrame) {
                        case 0:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(1);
                            flipFrame = 1;
                            break;
                        case 1:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(2);
                            flipFrame = 2;
                            break;
                        case 2:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(3);
                            flipFrame = 3;
                            break;
                        case 3:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(4);
                            flipFrame = 4;
                            break;
                        case 4:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(5);
                            flipFrame = 5;
                            break;
                        case 5:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(6);
                            flipFrame = 6;
                            break;
                        case 6:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(7);
                            flipFrame = 7;
                            break;
                        case 7:
                            Thread.sleep(50L);
                            this.flipSprite.setFrame(0);
                            slideOffset = 0;
                            if (this.truthPicked) {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                System.out.println("play truth");
                                soundPlayer.play(SoundPlayer.TRUTH);
                                phase = 1;
                                this.revealImage = loadImage("/truthReveal.png");
                                this.cardFront = loadImage("/truth.png");
                            } else if (this.darePicked) {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                soundPlayer.play(SoundPlayer.DARE);
                                phase = 2;
                                this.revealImage = loadImage("/dareReveal.png");
                                this.cardFront = loadImage("/dare.png");
                            } else if (this.bombPicked) {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                soundPlayer.play(SoundPlayer.BOMB);
                                phase = 3;
                                subPhase = 0;
                                this.revealImage = loadImage("/bombReveal.png");
                                this.cardFront = loadImage("/bombStart.png");
                            } else if (this.wildPicked) {
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                soundPlayer.play(SoundPlayer.WILD);
                                phase = 4;
                                this.revealImage = loadImage("/wildReveal.png");
                                this.cardFront = loadImage("/wild.png");
                            }
                            // The sprite is dropped after the flip; handleGameKeys builds a new
                            // one for the next flip.
                            this.flipSprite = null;
                            break;
                    }
                }
            } catch (Exception e) {
            }
            // Frame pacing: a pass that took 15 ms sleeps 25, and one that took 40 ms or more
            // still sleeps 5.
            long start = System.currentTimeMillis();
            updateState();
            repaint();
            serviceRepaints();
            long elapsed = System.currentTimeMillis() - start;
            try {
                if (elapsed >= 40) {
                    Thread.sleep(5L);
                } else {
                    Thread.sleep(40 - elapsed);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        this.midlet.notifyDestroyed();
    }

    /**
     * Dispatches the pending key to the current state's handler, then consumes it by setting
     * keyCode to -1. Being synchronized like keyPressed, no press can land between the dispatch
     * and the reset and be lost.
     */
    protected synchronized void updateState() {
        switch (this.state) {
            case 0:
                handleIntroInput();
                break;
            case 1:
                handleSplashTimer();
                break;
            case 2:
            case 23:
                handleMenuInput();
                break;
            case 10:
                handleGameKeys();
                break;
            case 11:
                handleSettingsInput();
                break;
            case 12:
            case 13:
            case 20:
                updateInfoText();
                break;
            case 26:
                checkSplashTimeout();
                break;
            case 27:
                handlePauseInput();
                break;
            case 28:
                handlePlaySetupInput();
                break;
            case 30:
                handleEndInput();
                break;
        }
        this.keyCode = -1;
    }

    /**
     * Settings keys: code 2 saves and leaves for the menu, 3 and 4 move the cursor over the eight
     * rows, and 5 and 6 change the value on the cursor row.
     */
    private void handleSettingsInput() {
        switch (this.keyCode) {
            case 2:
                saveRecords();
                changeState(2);
                if (soundPlayer != null) {
                    soundPlayer.release();
                    musicOn = false;
                }
                // The arrow images are dropped here; state 28 and state 11 load them again on
                // entry.
                leftArrow = null;
                rightArrow = null;
                scrollTop = 0;
                break;
            case 3:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = 0;
                }
                // Scrolling keeps the cursor inside the window: moving up past the top pulls
                // scrollTop to the cursor.
                if (this.cursor < scrollTop) {
                    scrollTop = this.cursor;
                    break;
                }
                break;
            case 4:
                this.cursor++;
                if (this.cursor > MenuText.optionLabels.length - 1) {
                    this.cursor = MenuText.optionLabels.length - 1;
                }
                // Moving down keeps the cursor on the bottom visible row: with visibleRows 5,
                // cursor 5 gives scrollTop 1 and cursor 7 gives 3, the last window.
                if (this.cursor >= (scrollTop + visibleRows) - 1) {
                    scrollTop = (this.cursor - visibleRows) + 1;
                    break;
                }
                break;
            case 5:
                switch (this.cursor) {
                    case 0:
                        if (languageIndex > 0) {
                            languageIndex--;
                        }
                        // The soft-key labels are rebuilt so the localized entries 5 and 6 follow
                        // the new language at once; entries 0 to 4 are dashes.
                        softLabels = new String[]{"-", "-", "-", "-", "-", MenuText.leftKeyLabels[languageIndex], MenuText.rightKeyLabels[languageIndex]};
                        break;
                    case 1:
                        // Rows 1 to 6 flip optionFlags[row - 1], except that rows 2 and 3 may turn
                        // their flag off only while the partner (optionFlags[2] for row 2,
                        // optionFlags[1] for row 3) is on; otherwise the flag is forced on.
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 2:
                        if (this.optionFlags[this.cursor]) {
                            this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                            break;
                        } else {
                            this.optionFlags[this.cursor - 1] = true;
                            break;
                        }
                    case 3:
                        if (this.optionFlags[this.cursor - 2]) {
                            this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                            break;
                        } else {
                            this.optionFlags[this.cursor - 1] = true;
                            break;
                        }
                    case 4:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 5:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 6:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 7:
                        // The music row steps levelIndex within 0 to 3, makes levelFlags one-hot
                        // on it, and starts playMusic for that level as a preview.
                        if (levelIndex > 0) {
                            levelIndex--;
                        }
                        for (int i = 0; i < this.levelFlags.length; i++) {
                            if (levelIndex == i) {
                                this.levelFlags[i] = true;
                            } else {
                                this.levelFlags[i] = false;
                            }
                        }
                        if (soundPlayer != null) {
                            soundPlayer.release();
                        }
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.playMusic(levelIndex, -1);
                        musicOn = true;
                        break;
                }
                break;
            case 6:
                switch (this.cursor) {
                    case 0:
                        if (languageIndex < Localization.languageNames.length - 1) {
                            languageIndex++;
                        }
                        softLabels = new String[]{"-", "-", "-", "-", "-", MenuText.leftKeyLabels[languageIndex], MenuText.rightKeyLabels[languageIndex]};
                        break;
                    case 1:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 2:
                        if (this.optionFlags[this.cursor]) {
                            this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                            break;
                        } else {
                            this.optionFlags[this.cursor - 1] = true;
                            break;
                        }
                    case 3:
                        if (this.optionFlags[this.cursor - 2]) {
                            this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                            break;
                        } else {
                            this.optionFlags[this.cursor - 1] = true;
                            break;
                        }
                    case 4:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 5:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 6:
                        this.optionFlags[this.cursor - 1] = !this.optionFlags[this.cursor - 1];
                        break;
                    case 7:
                        if (levelIndex < this.levelFlags.length - 1) {
                            levelIndex++;
                        }
                        for (int i = 0; i < this.levelFlags.length; i++) {
                            if (levelIndex == i) {
                                this.levelFlags[i] = true;
                            } else {
                                this.levelFlags[i] = false;
                            }
                        }
                        if (soundPlayer != null) {
                            soundPlayer.release();
                        }
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.playMusic(levelIndex, -1);
                        musicOn = true;
                        break;
                }
                break;
        }
        // Every tick with the cursor off row 7 releases the sound player, so the music preview
        // plays only while the music row is selected.
        if (this.cursor != 7 && soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * State 0 dispatches here; code 2 goes to the menu.
     */
    private void handleIntroInput() {
        switch (this.keyCode) {
            case 2:
                changeState(2);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the next card. The chance table is rebuilt from the options each time: bomb 16 and
     * wild 6 percent when enabled, the rest split between truth and dare or given to the one still
     * enabled. A roll of 1 to 100 falls into cumulative ranges; with everything on, 1-39 is truth,
     * 40-78 dare, 79-94 bomb and 95-100 wild.
     */
    private void startRound() {
        if (this.truthList.size() == 0 || this.dareList.size() == 0) {
            changeState(30);
            return;
        }
        this.visibleLines = 0;
        this.lineScroll = 0;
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
        basePercent = 100 - bombPercent - wildPercent;
        // With dare only and bomb off, the base is 94, so a roll of 1-94 is dare and 95-100 wild.
        if (!this.optionFlags[1]) {
            darePercent = basePercent;
            truthPercent = 0;
        } else if (!this.optionFlags[2]) {
            truthPercent = basePercent;
            darePercent = 0;
        } else {
            truthPercent = darePercent = basePercent >> 1;
        }
        int pick = this.randomizer.nextInt(100) + 1;
        if (pick <= truthPercent) {
            this.truthPicked = true;
            this.darePicked = false;
            this.bombPicked = false;
            this.wildPicked = false;
            // pickIndex is a uniform index into the remaining list; for a one-card list it is set
            // to 1, and the draw and removal code use element 0 whenever the list has one card.
            this.picker = new Random();
            if (this.truthList.size() > 1) {
                this.pickIndex = this.picker.nextInt(this.truthList.size());
            } else if (this.truthList.size() == 1) {
                this.pickIndex = 1;
            } else {
                changeState(2);
            }
        } else if (pick <= truthPercent + darePercent) {
            this.darePicked = true;
            this.truthPicked = false;
            this.bombPicked = false;
            this.wildPicked = false;
            this.picker = new Random();
            if (this.dareList.size() > 1) {
                this.pickIndex = this.picker.nextInt(this.dareList.size());
            } else if (this.dareList.size() == 1) {
                this.pickIndex = 1;
            } else {
                changeState(2);
            }
        } else if (pick <= truthPercent + darePercent + bombPercent) {
            this.bombPicked = true;
            this.truthPicked = false;
            this.darePicked = false;
            this.wildPicked = false;
            this.picker = new Random();
            // Bomb cards index this language's bombSteps instead; wild cards leave pickIndex as it
            // was.
            this.pickIndex = this.picker.nextInt(CardText.bombSteps[languageIndex].length);
        } else {
            this.wildPicked = true;
            this.truthPicked = false;
            this.darePicked = false;
            this.bombPicked = false;
        }
        // With the timer option on, the round timer runs 5 to 30 s (nextInt(26) + 5) from now;
        // otherwise timerStart 0 means no timer runs.
        if (this.optionFlags[0]) {
            this.timeLimit = this.rng.nextInt(26) + 5;
            this.timerStart = System.currentTimeMillis();
            return;
        }
        this.timerStart = 0L;
    }

    public void handleEndInput() {
        switch (this.keyCode) {
            case 1:
            case 7:
                changeState(2);
                return;
            default:
                return;
        }
    }

    /**
     * Play-setup keys. Code 1 or 7 starts a game: it saves the settings, copies this language's
     * card arrays into fresh Vectors so removals leave CardText untouched, resets the card flags
     * and animation state, then calls startRound and enters state 10.
     */
    private void handlePlaySetupInput() {
        switch (this.keyCode) {
            case 1:
            case 7:
                saveRecords();
                // lastTickTime starts the blink timing used in phase -1.
                lastTickTime = System.currentTimeMillis();
                this.randomizer = new Random();
                // optionFlags[5] off means answered cards are removed from the lists.
                this.removeAnswered = !this.optionFlags[5];
                this.truthList = new Vector();
                this.dareList = new Vector();
                for (int i = 0; i < CardText.truthCards[languageIndex].length; i++) {
                    this.truthList.addElement(CardText.truthCards[languageIndex][i]);
                }
                for (int i = 0; i < CardText.dareCards[languageIndex].length; i++) {
                    this.dareList.addElement(CardText.dareCards[languageIndex][i]);
                }
                // A timed game begins in phase -1, which only the timer ends; an untimed one
                // starts on the card back at phase 0.
                if (!this.optionFlags[0]) {
                    phase = 0;
                } else {
                    phase = -1;
                }
                this.darePicked = false;
                this.truthPicked = false;
                this.bombPicked = false;
                this.wildPicked = false;
                flipFrame = 0;
                subPhase = 1;
                slideOffset = 0;
                animating = false;
                animationPending = false;
                startRound();
                changeState(10);
                // Music plays during the timed wait; untimed games start without it.
                if (phase == -1 && this.state == 10) {
                    if (soundPlayer != null) {
                        soundPlayer.release();
                    }
                    soundPlayer = new SoundPlayer(this.midlet);
                    soundPlayer.playMusic(levelIndex, -1);
                    musicOn = true;
                    return;
                }
                return;
            case 2:
                changeState(2);
                // continueImage is dropped when backing out; state 28 reloads it on entry.
                this.continueImage = null;
                return;
            case 3:
            case 4:
                if (animating) {
                    this.lineScroll = 0;
                    return;
                } else {
                    handleTextBoxKeys();
                    return;
                }
            case 5:
            case 6:
                // Left and right both flip the timer option; it is saved when the game starts.
                this.optionFlags[0] = !this.optionFlags[0];
                return;
            default:
                return;
        }
    }

    /**
     * Restores a playable game after a pause: timers and the flip or reveal slide are reset and
     * the card back (phase 0) is shown, except that a bomb past its countdown (subPhase 3, 4 or 5)
     * keeps phase 3 so its result or explosion continues. The picked card is kept, so flipping
     * again shows it, and cachedLines is cleared so its text is rewrapped.
     */
    private void resetRound() {
        if (soundPlayer != null) {
            soundPlayer.release();
            musicOn = false;
        }
        phase = 0;
        this.visibleLines = 0;
        this.lineScroll = 0;
        if (subPhase == 4 || subPhase == 3 || subPhase == 5) {
            phase = 3;
        }
        flipFrame = 0;
        slideOffset = 0;
        animating = false;
        animationPending = false;
        this.bombAngle = 0;
        cachedLines = null;
    }

    /**
     * Game keys. Codes 1 and 2 abandon the game for the menu, 3 and 4 scroll the card text, and 7
     * advances the current phase. Code 7 is ignored while the cover slides, and phases -1 and 5
     * have no case for it.
     */
    private void handleGameKeys() {
        switch (this.keyCode) {
            case 1:
            case 2:
                if (soundPlayer != null) {
                    soundPlayer.release();
                    soundPlayer.stop();
                    musicOn = false;
                }
                // Phase 6 and subPhase 0 park the game; handlePlaySetupInput sets both again when
                // the next game starts.
                phase = 6;
                this.visibleLines = 0;
                this.lineScroll = 0;
                this.bombAngle = 0;
                subPhase = 0;
                changeState(2);
                return;
            case 3:
            case 4:
                if (animating) {
                    this.lineScroll = 0;
                    return;
                } else {
                    handleTextBoxKeys();
                    return;
                }
            case 7:
                if (animating) {
                    this.lineScroll = 0;
                    return;
                }
                // Clearing cachedLines makes drawGame rewrap whatever text the next phase shows.
                cachedLines = null;
                switch (phase) {
                    case 0:
                        // Starting the flip: the card back is released and flip.png is cut into
                        // screen-sized frames for flipSprite, which run() steps through.
                        this.cardBack = null;
                        this.visibleLines = 0;
                        this.lineScroll = 0;
                        phase = 5;
                        flipFrame = 0;
                        this.cardFront = loadImage("/flip.png");
                        this.flipSprite = new Sprite(this.cardFront, screenWidth, screenHeight);
                        this.flipSprite.setFrame(0);
                        this.flipSprite.setPosition(0, 0);
                        return;
                    case 1:
                    case 2:
                    case 4:
                        // Two presses per card: the first starts the cover sliding off, and the
                        // next accepted press, after animating clears, finishes the card.
                        if (!animationPending) {
                            animationPending = true;
                            animating = true;
                            return;
                        }
                        System.out.println("add reload bg...................");
                        this.cardFront = null;
                        this.revealImage = null;
                        this.cardBack = loadImage("/card.png");
                        animationPending = false;
                        slideOffset = 0;
                        // Removal uses the index the card was drawn with: pickIndex, or 0 for a
                        // one-card list. Wild cards remove nothing.
                        if (this.removeAnswered) {
                            try {
                                if (phase == 1) {
                                    System.out.println("remove truth");
                                    if (this.truthList.size() > 1) {
                                        this.truthList.removeElementAt(this.pickIndex);
                                    } else {
                                        this.truthList.removeElementAt(0);
                                    }
                                } else if (phase == 2) {
                                    System.out.println("remove dare");
                                    if (this.dareList.size() > 1) {
                                        this.dareList.removeElementAt(this.pickIndex);
                                    } else {
                                        this.dareList.removeElementAt(0);
                                    }
                                }
                                // An empty list ends the game at once, before another round is
                                // picked.
                                if (this.truthList.size() == 0 || this.dareList.size() == 0) {
                                    changeState(30);
                                    return;
                                }
                            } catch (Exception e) {
                                System.out.println("Vector remove exception");
                            }
                        }
                        // The next round starts timed in phase -1 with music, or untimed on the
                        // card back.
                        if (!this.optionFlags[0]) {
                            phase = 0;
                        } else {
                            phase = -1;
                        }
                        if (phase != 0) {
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }
                            soundPlayer = new SoundPlayer(this.midlet);
                            soundPlayer.playMusic(levelIndex, -1);
                            musicOn = true;
                        }
                        startRound();
                        return;
                    case 3:
                        this.visibleLines = 0;
                        this.lineScroll = 0;
                        System.out.println(new StringBuffer().append("bomb state: ").append(subPhase).toString());
                        switch (subPhase) {
                            case 0:
                                System.out.println("bomb pass state...........");
                                // The bomb reveal uses the same two-press slide, then shows the
                                // instruction step on bombStart.png.
                                if (!animationPending) {
                                    animationPending = true;
                                    animating = true;
                                    return;
                                }
                                animationPending = false;
                                slideOffset = 0;
                                subPhase = 1;
                                this.cardFront = loadImage("/bombStart.png");
                                return;
                            // Code 7 on the instructions starts a fixed 30 s bomb countdown with
                            // the timer sound; run() computes the numbers and the pie and triggers
                            // the explosion when it expires.
                            case 1:
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                soundPlayer = new SoundPlayer(this.midlet);
                                soundPlayer.playLoop(SoundPlayer.TIMER, -1);
                                subPhase = 2;
                                this.timeLimit = 30;
                                this.timerStart = System.currentTimeMillis();
                                this.cardFront = loadImage("/bombTimer.png");
                                return;
                            // Code 7 during the countdown ends it before expiry: the explosion
                            // sound plays, thumb.png is loaded and the timer is cleared so run()
                            // cannot expire it.
                            case 2:
                                if (soundPlayer != null) {
                                    soundPlayer.stop();
                                }
                                soundPlayer = new SoundPlayer(this.midlet);
                                soundPlayer.play(SoundPlayer.EXPLOSION);
                                this.thumbImage = loadImage("/thumb.png");
                                subPhase = 4;
                                this.timerStart = 0L;
                                return;
                            // Both result screens return to the card back, reset the pie and
                            // subPhase, and pick a new round; bomb cards are not removed from any
                            // list.
                            case 3:
                                this.cardFront = null;
                                this.revealImage = null;
                                this.cardBack = loadImage("/card.png");
                                if (!this.optionFlags[0]) {
                                    phase = 0;
                                } else {
                                    phase = -1;
                                }
                                if (phase != 0) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundPlayer = new SoundPlayer(this.midlet);
                                    soundPlayer.playMusic(levelIndex, -1);
                                    musicOn = true;
                                }
                                this.bombAngle = 0;
                                subPhase = 0;
                                startRound();
                                return;
                            case 4:
                                this.cardFront = null;
                                this.revealImage = null;
                                this.cardBack = loadImage("/card.png");
                                if (!this.optionFlags[0]) {
                                    phase = 0;
                                } else {
                                    phase = -1;
                                }
                                if (phase != 0) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundPlayer = new SoundPlayer(this.midlet);
                                    soundPlayer.playMusic(levelIndex, -1);
                                    musicOn = true;
                                }
                                this.bombAngle = 0;
                                subPhase = 0;
                                startRound();
                                return;
                            // During the explosion animation code 7 does nothing but keep the text
                            // at the top.
                            case 5:
                                System.out.println("not scrollable - game");
                                this.lineScroll = 0;
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Code 2 leaves the pause screen. Re-entering the game goes through resetRound because
     * hideNotify stopped its timers; any other screen is re-entered through changeState, which
     * reruns its setup and resets menu selection, and music restarts with the RESUME track if
     * musicOn is still set.
     */
    public void handlePauseInput() {
        switch (this.keyCode) {
            case 2:
                System.out.println(new StringBuffer().append("resume state :").append(this.resumeState).toString());
                if (this.resumeState == 10) {
                    resetRound();
                    changeState(this.resumeState);
                    return;
                } else {
                    changeState(this.resumeState);
                    if (musicOn) {
                        soundPlayer = new SoundPlayer(this.midlet);
                        soundPlayer.playMusic(SoundPlayer.RESUME, -1);
                        musicOn = true;
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Saves settings as eight UTF strings: languageIndex, the six option flags as "true" or
     * "false", and the index of the set level flag. The store is deleted and recreated so the
     * records get IDs 1 to 8 in this order, the order loadRecords reads them back in.
     */
    private void saveRecords() {
        RecordStore recordStore = null;
        savedFields[0] = new StringBuffer().append("").append(languageIndex).toString();
        for (int i = 1; i < 7; i++) {
            savedFields[i] = new StringBuffer().append("").append(this.optionFlags[i - 1]).toString();
        }
        int level = 0;
        // Takes the first set level flag; if none were set, savedFields[7] would keep its earlier
        // value.
        while (true) {
            if (level >= this.levelFlags.length) {
                break;
            } else if (this.levelFlags[level]) {
                savedFields[7] = new StringBuffer().append("").append(level).toString();
                break;
            } else {
                level++;
            }
        }
        try {
            // With no store yet, deleteRecordStore throws; that is ignored and the store is
            // created below.
            RecordStore.deleteRecordStore("PTM");
            Thread.sleep(50L);
            Thread.yield();
        } catch (Exception e) {
        }
        try {
            recordStore = RecordStore.openRecordStore("PTM", true);
            for (int i = 0; i < savedFields.length; i++) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeUTF(savedFields[i]);
                dataStream.flush();
                byte[] recordBytes = byteStream.toByteArray();
                recordStore.addRecord(recordBytes, 0, recordBytes.length);
                dataStream.close();
                byteStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the saved settings once at start-up. A missing store returns false and leaves the
     * defaults with hasSave false, which sends the first run to the language list. Records 1 to n
     * fill savedFields[0] to [n-1]; the fields are then parsed in order, and the first one that
     * fails to parse stops the rest.
     */
    private boolean loadRecords() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("PTM", false);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(i));
                DataInputStream dataStream = new DataInputStream(byteStream);
                savedFields[i - 1] = dataStream.readUTF();
                dataStream.close();
                byteStream.close();
            }
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        try {
            languageIndex = Integer.parseInt(savedFields[0]);
            for (int i = 1; i < 7; i++) {
                // Any text other than "true", in any letter case, reads as false.
                if (savedFields[i].equalsIgnoreCase("true")) {
                    this.optionFlags[i - 1] = true;
                } else {
                    this.optionFlags[i - 1] = false;
                }
            }
            int level = Integer.parseInt(savedFields[7]);
            levelIndex = level;
            for (int i = 0; i < this.levelFlags.length; i++) {
                this.levelFlags[i] = false;
                if (level == i) {
                    this.levelFlags[i] = true;
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        // languageIndex starts at -1, so a save counts only if a language index was read.
        if (languageIndex != -1) {
            hasSave = true;
        }
        // recordsLoaded stops handleSplashTimer from loading again; true is returned even when
        // reading or parsing failed.
        recordsLoaded = true;
        return true;
    }

    /**
     * Menu keys for state 2 and the language list (state 23): 3 and 4 move selectedRow with the
     * same window scrolling as settings, and 7 acts on the row.
     */
    private void handleMenuInput() {
        switch (this.keyCode) {
            case 3:
                this.selectedRow = (byte) (this.selectedRow - 1);
                if (this.selectedRow < 0) {
                    this.selectedRow = (byte) 0;
                }
                if (this.selectedRow < menuTop) {
                    menuTop = this.selectedRow;
                    break;
                }
                break;
            case 4:
                this.selectedRow = (byte) (this.selectedRow + 1);
                if (this.selectedRow > menuItems.length - 1) {
                    this.selectedRow = (byte) (menuItems.length - 1);
                }
                if (this.selectedRow >= (menuTop + menuVisible) - 1) {
                    menuTop = (this.selectedRow - menuVisible) + 1;
                    break;
                }
                break;
            case 7:
                if (this.state != 23) {
                    // Opening row 1 with the timer on rerolls timeLimit to 5 to 30 s; startRound
                    // sets its own value when a game begins.
                    if (this.state == 2 && this.selectedRow == 1 && this.optionFlags[0]) {
                        this.timeLimit = this.rng.nextInt(26) + 5;
                    }
                    // Clearing cachedLines lets the play-setup screen wrap its help text afresh
                    // for the current language.
                    cachedLines = null;
                    changeState(menuTargets[this.selectedRow]);
                    break;
                } else {
                    // In the language list the row number is the language index; it is saved at
                    // once and hasSave set, so later start-ups skip this list.
                    hasSave = true;
                    languageIndex = this.selectedRow;
                    saveRecords();
                    changeState(2);
                    break;
                }
        }
        // The header follows the highlighted row, showing that row's entry of languageTitles
        // before the choice is confirmed.
        if (this.state == 23) {
            currentText = Localization.languageTitles[this.selectedRow];
        }
    }

    /**
     * Leaves the second splash 4000 ms after startTime: to the menu when a language is known, else
     * to the language list for a first choice.
     */
    private void checkSplashTimeout() {
        if (this.startTime != 0 && System.currentTimeMillis() - this.startTime > 4000) {
            if (hasSave) {
                changeState(2);
            } else {
                changeState(23);
            }
        }
    }

    /**
     * After 2000 ms from the first drawn frame, state 1 moves to state 26. Until then, while
     * softLabels is null (it is first built on entering state 2), the saved settings are loaded
     * once and the X-GetMoreURL application property is read; a value other than the literal
     * compared here becomes moreUrl, which adds a row to the main menu.
     */
    private void handleSplashTimer() {
        if (this.startTime != 0) {
            if (System.currentTimeMillis() - this.startTime > 2000) {
                changeState(26);
            } else if (softLabels == null) {
                if (!recordsLoaded) {
                    loadRecords();
                }
                try {
                    String getMore = this.midlet.getAppProperty("X-GetMoreURL");
                    if (getMore != null && !getMore.equals("GMGL")) {
                        moreUrl = getMore;
                    }
                    Thread.sleep(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Switches screens in three steps: release what the old state loaded, reset shared menu state
     * and soft keys, then load what the new state needs. Afterwards, because menuItems stays set
     * once any list has been built, the items are rewrapped into wrappedLines and the list
     * geometry is recomputed.
     */
    protected synchronized void changeState(int newState) {
        this.lineScroll = 0;
        switch (this.state) {
            // Leaving state 1 loads what all later screens share: the menu background, the two
            // scroll-arrow images, the two button images, and lineHeight from mediumFont plus 4.
            case 1:
                this.introImage = null;
                this.splashImage = null;
                this.background = loadImage("/background.png");
                this.font = Localization.mediumFont;
                this.lineHeight = this.font.getLineHeight() + 4;
                for (int i = 0; i < arrowImages.length; i++) {
                    arrowImages[i] = loadImage(new StringBuffer().append("/arrow").append(i).append(".png").toString());
                }
                for (int i = 0; i < this.buttonImages.length; i++) {
                    this.buttonImages[i] = loadImage(new StringBuffer().append("/but_").append(i + 1).append(".png").toString());
                }
                break;
            case 2:
                this.font = Localization.smallFont;
                break;
            case 10:
                this.cardFront = null;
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
        }
        this.previousState = this.state;
        // System.gc runs after the old state's references are dropped and before the new state
        // loads its images.
        System.gc();
        // Every state starts with row 0 selected, the list at its top and no header; lineScroll
        // was reset at entry as well.
        this.selectedRow = (byte) 0;
        menuTop = 0;
        currentText = null;
        this.noScroll = false;
        setSoftKeys(-1, -1);
        this.state = newState;
        switch (this.state) {
            // platformRequest opens moreUrl, then changeState(-1) ends run()'s loop so the midlet
            // is destroyed.
            case -99:
                try {
                    this.midlet.platformRequest(moreUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changeState(-1);
                break;
            case 1:
                this.introImage = loadImage("/splash1.png");
                break;
            case 2:
                this.font = Localization.bodyFont;
                this.introImage = null;
                this.splashImage = null;
                this.gameBackground = null;
                this.cardBack = null;
                this.revealImage = null;
                this.flipSprite = null;
                this.continueImage = null;
                this.cardBase = null;
                this.thumbImage = null;
                this.cardFace = null;
                // Requires languageIndex 0 or above: from the splash, state 2 follows only when a
                // language is known, and the language list enters it after a choice.
                softLabels = new String[]{"-", "-", "-", "-", "-", MenuText.leftKeyLabels[languageIndex], MenuText.rightKeyLabels[languageIndex]};
                if (this.background == null) {
                    this.background = loadImage("/background.png");
                }
                currentText = null;
                if (moreUrl == null) {
                    // menuTargets runs parallel to menuItems: play setup, settings, rules, about,
                    // then -99 for the extra row when moreUrl is set, and -1 to exit.
                    menuItems = new String[]{MenuText.playLabels[languageIndex], MenuText.settingsLabels[languageIndex], MenuText.rulesLabels[languageIndex], MenuText.aboutLabels[languageIndex], MenuText.exitLabels[languageIndex]};
                    menuTargets = new int[]{28, 11, 12, 20, -1};
                } else {
                    menuItems = new String[]{MenuText.playLabels[languageIndex], MenuText.settingsLabels[languageIndex], MenuText.rulesLabels[languageIndex], MenuText.aboutLabels[languageIndex], Localization.moreGamesLabels[languageIndex], MenuText.exitLabels[languageIndex]};
                    menuTargets = new int[]{28, 11, 12, 20, -99, -1};
                }
                setSoftKeys(-1, -1);
                break;
            case 10:
                this.font = Localization.largeFont;
                // The game screens draw their own backgrounds, so the menu background is released.
                this.background = null;
                this.gameBackground = loadImage("/game_bg.png");
                this.cardBack = loadImage("/card.png");
                this.explosionImage = loadImage("/explosion.png");
                this.explosionSprite = new Sprite(this.explosionImage, screenWidth, screenHeight);
                this.explosionSprite.setPosition(0, 0);
                this.explosionSprite.setFrame(0);
                this.cardBase = loadImage("/game_bg.png");
                this.cardFace = loadImage("/card_face.png");
                break;
            case 11:
                try {
                    if (this.background == null) {
                        this.background = loadImage("/background.png");
                    }
                    // Everything here is loaded inside one try, so a resource that fails to load
                    // leaves the images after it null.
                    leftArrow = Image.createImage("/left.png");
                    rightArrow = Image.createImage("/right.png");
                    tickImage = Image.createImage("/tick.png");
                    crossImage = Image.createImage("/cross.png");
                    disabledTickImage = loadImage("/disableTick.png");
                    this.flagsImage = Image.createImage("/flags.png");
                    this.soundsImage = Image.createImage("/sounds.png");
                    // Flag frames are 25 by 17 px and indexed by languageIndex, so flags.png needs
                    // one frame per language.
                    this.flagSprite = new Sprite(this.flagsImage, 25, 17);
                    // sounds.png is cut into a 2 by 2 grid of half-size frames, four in all, one
                    // per levelIndex 0 to 3.
                    this.soundSprite = new Sprite(this.soundsImage, this.soundsImage.getWidth() >> 1, this.soundsImage.getHeight() >> 1);
                } catch (Exception e) {
                }
                this.cursor = 0;
                setSoftKeys(-1, 6);
                break;
            case 12:
            case 13:
            case 20:
                // An empty, non-null currentText makes the list geometry below reserve a header
                // line for these text screens.
                currentText = "";
                menuItems = new String[1];
                switch (this.state) {
                    case 12:
                        menuItems[0] = new StringBuffer().append(MenuText.rulesTitle[languageIndex]).append("^^<b>").append(MenuText.rulesSubtitle[languageIndex]).append("<b/>^^").append(MenuText.rulesBody1[languageIndex]).append("^^<b>").append(MenuText.rulesSubtitle2[languageIndex]).append("<b/>^^").append(MenuText.rulesBody2[languageIndex]).append("^^").append(MenuText.rulesBody3[languageIndex]).append("^^").append(MenuText.rulesBody4[languageIndex]).append("^^").append(MenuText.rulesBody5[languageIndex]).append("^^").append(MenuText.rulesBody6[languageIndex]).append("^^").append(MenuText.rulesBody7[languageIndex]).append("^^").append(MenuText.rulesBody8[languageIndex]).append("^^").append(MenuText.rulesBody9[languageIndex]).append("^^").append(MenuText.rulesBody10[languageIndex]).append("^^<b>").append(MenuText.rulesSubtitle3[languageIndex]).append("<b/>^^").append(MenuText.rulesBody11[languageIndex]).toString();
                        break;
                    case 13:
                        menuItems[0] = new StringBuffer().append("<b>").append(MenuText.rulesSubtitle[languageIndex]).append("<b/>^^").append(MenuText.rulesBody1[languageIndex]).toString();
                        break;
                    case 20:
                        // the about text scrolls by itself
                        this.noScroll = true;
                        menuItems[0] = new StringBuffer().append("<b>").append(MenuText.aboutTitle[languageIndex]).append("<b/>^^").append(MenuText.aboutText1[languageIndex])
                                .append("^^").append("Copyright \u00a92009 Sample Studio").append("^^")
                                .append(MenuText.aboutText2[languageIndex]).append("^^").append(MenuText.aboutText3[languageIndex]).append("^^").append(MenuText.aboutText4[languageIndex])
                                .append("^^").append(MenuText.aboutText5[languageIndex]).append("^^<b>").append("Sample Studio").append("<b/>^^")
                                .append("www.studio.example").append("^^").append(MenuText.aboutText6[languageIndex]).append("^^")
                                .append("v1.0.2").toString();
                        break;
                }
                // The text is wrapped to 166 px into textLines; the box is 112 px tall (208 - 35 -
                // 61), so textVisible is 112 divided by the small-font line height.
                this.textLines = Localization.smallFont.wrapText(menuItems[0], screenWidth - 10);
                this.textBoxHeight = screenHeight - 35 - 61;
                this.textVisible = this.textBoxHeight / Localization.smallFont.getLineHeight();
                this.textTop = 0;
                // Auto-scroll starts one box height below the rest position so the text rises in
                // from the bottom; scrollStep is the full text height over 160, so 80 lines of 14
                // px give 7 px per 100 ms step, 17.6 s to move 1232 px.
                if (this.noScroll) {
                    this.pixelScroll = -this.textBoxHeight;
                    this.lastScrollTime = 0;
                    this.scrollStep = this.textLines.length * Localization.smallFont.getLineHeight() / 160;
                }
                setSoftKeys(-1, 6);
                break;
            case 23:
                currentText = Localization.languageTitles[0];
                // The language list's items are the language names, so selectedRow equals the
                // language index.
                menuItems = Localization.languageNames;
                setSoftKeys(-1, -1);
                break;
            case 26:
                this.splashImage = loadImage("/splash.png");
                break;
            case 27:
                if (this.background == null) {
                    this.background = loadImage("/background.png");
                }
                setSoftKeys(-1, -1);
                break;
            case 28:
                this.font = Localization.smallFont;
                leftArrow = loadImage("/left.png");
                rightArrow = loadImage("/right.png");
                tickImage = loadImage("/tick.png");
                crossImage = loadImage("/cross.png");
                setSoftKeys(-1, 6);
                this.continueImage = loadImage("/continue.png");
                break;
            case 30:
                if (this.background == null) {
                    this.background = loadImage("/background.png");
                }
                setSoftKeys(-1, -1);
                break;
        }
        // The button width is the widest item measured in mediumFont plus 12 px, and each item is
        // wrapped to 156 px in bodyFont.
        if (menuItems != null) {
            this.font = Localization.bodyFont;
            wrappedLines = new String[menuItems.length][];
            this.maxTextWidth = measureWidth(menuItems, Localization.mediumFont, false) + 12;
            for (int i = 0; i < menuItems.length; i++) {
                wrappedLines[i] = this.font.wrapText(menuItems[i], screenWidth - 20);
            }
            // A header takes one lineHeight from the list area: with lineHeight 18 and a header
            // the area is 109 px and holds 4 rows of 24 px; without one, 127 px holds 5.
            if (currentText != null) {
                this.listAreaHeight = ((screenHeight - this.lineHeight) - 61) - 20;
            } else {
                this.listAreaHeight = (screenHeight - 61) - 20;
            }
            menuVisible = this.listAreaHeight / (this.lineHeight + 6);
        }
    }

    /**
     * Returns the widest text width among items, measured bold if asked, and turns bold off
     * afterwards.
     */
    private int measureWidth(String[] items, TextRenderer renderer, boolean bold) {
        int maxWidth = 0;
        TextRenderer.setBold(bold);
        for (int i = 0; i < items.length; i++) {
            int width = renderer.textWidth(items[i]);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        TextRenderer.setBold(false);
        return maxWidth;
    }

    /**
     * Draws the rules and about texts: a scrollbar at x 170 for manual scrolling, then textLines
     * from textTop in a box starting at y 67, 112 px tall.
     */
    private void drawInfoText(Graphics g, String text) {
        if (this.background != null) {
            g.drawImage(this.background, screenWidth >> 1, 0, 17);
        }
        this.font = Localization.smallFont;
        int top = 61;
        int width = screenWidth;
        int boxHeight = this.textBoxHeight + 10;
        int boxPadding = 4;
        // The scrollbar maths match drawTextBox, with textTop and textVisible in place of
        // lineScroll and visibleLines.
        if (this.textVisible < this.textLines.length && !this.noScroll) {
            g.setColor(0);
            int barX = width - boxPadding - 2;
            int barY = top + boxPadding + 1;
            int barHeight = boxHeight - boxPadding * 2 - 3;
            g.drawRect(barX, barY, 4, barHeight);
            barHeight -= 4;
            barY += 2;
            int thumbHeight = barHeight * this.textVisible / this.textLines.length;
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }
            int thumbOffset = this.textTop * (barHeight - thumbHeight) / (this.textLines.length - this.textVisible);
            g.drawLine(barX + 2, barY + thumbOffset, barX + 2, barY + thumbOffset + thumbHeight);
        }
        g.setColor(0);
        int lineY = 67;
        this.font = Localization.smallFont;
        int x = 3;
        g.setClip(x, lineY, screenWidth - 9, this.textBoxHeight);
        this.font.setColor(11147300);
        int extraLines = 0;
        int yOffset = 0;
        int anchor = 20;
        int firstLine = 0;
        if (this.noScroll) {
            this.textTop = this.pixelScroll / this.font.getLineHeight();
            yOffset = this.pixelScroll % this.font.getLineHeight();
            extraLines = 2;
            anchor = 17;
            x = screenWidth >> 1;
            if (this.textTop < 0) {
                firstLine = this.textTop;
            }
        }
        for (int i = firstLine; i < this.textLines.length && i < this.textTop + this.textVisible + extraLines; i++) {
            if (i >= 0) {
                // lines above the scroll position only advance the renderer, not the y position
                if (i < this.textTop) {
                    if (this.textLines[i].endsWith("-")) {
                        this.font.skipChars(this.textLines[i].length() - 2);
                        continue;
                    }
                    this.font.skipChars(this.textLines[i].length());
                    continue;
                }
                this.font.drawText(this.textLines[i], x, lineY - yOffset, anchor);
            }
            lineY += this.font.getLineHeight();
        }
        this.font.endDraw();
    }

    /**
     * Logic for states 12, 13 and 20. The about text (noScroll) scrolls itself and only listens
     * for code 2; the others move one line per press and, while a key stays down, one line every
     * third tick.
     */
    private void updateInfoText() {
        System.out.println("in logic text...");
        if (this.noScroll) {
            if (this.keyCode == 2) {
                changeState(2);
            }
            // While text remains, pixelScroll grows by scrollStep every 100 ms; once it passes the
            // full text height the scroll restarts from below the box.
            if (this.pixelScroll < this.textLines.length * Localization.smallFont.getLineHeight()) {
                if (this.lastScrollTime == 0) {
                    this.lastScrollTime = System.currentTimeMillis();
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - this.lastScrollTime > 100) {
                    this.pixelScroll += this.scrollStep;
                    // Carrying the overshoot keeps steps on a 100 ms grid: with lastScrollTime
                    // 1000 and now 1130 it becomes 1100, so the next step is due at 1200, not
                    // 1230.
                    this.lastScrollTime = now - ((now - this.lastScrollTime) - 100);
                    return;
                }
                return;
            }
            this.pixelScroll = -this.textBoxHeight;
            return;
        }
        if (this.keyCode != -1) {
            switch (this.keyCode) {
                case 2:
                    changeState(2);
                    break;
                case 3:
                    this.textTop--;
                    break;
                case 4:
                    this.textTop++;
                    break;
            }
        } else if (this.frameCounter == 0) {
            // With no fresh press, heldKey repeats the move on every third tick, about every 120
            // ms, while the key stays down.
            switch (this.heldKey) {
                case 2:
                    changeState(2);
                    break;
                case 3:
                    this.textTop--;
                    break;
                case 4:
                    this.textTop++;
                    break;
            }
        }
        // Clamped as in handleTextBoxKeys: at most lines minus visible, and not below 0.
        if (this.textLines.length < this.textVisible) {
            this.textTop = 0;
        }
        if (this.textTop >= this.textLines.length - this.textVisible) {
            this.textTop = this.textLines.length - this.textVisible;
        }
        if (this.textTop < 0) {
            this.textTop = 0;
        }
        this.frameCounter++;
        this.frameCounter %= 3;
    }

    /**
     * Adds a leading "/" so names resolve from the root of the jar, and returns null after logging
     * when the image cannot be created, so a missing resource does not interrupt a state change.
     */
    private Image loadImage(String resource) {
        if (resource == null) {
            return null;
        }
        if (!resource.startsWith("/")) {
            resource = new StringBuffer().append("/").append(resource).toString();
        }
        try {
            return Image.createImage(resource);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("loadImage() exception: ").append(resource).toString());
            return null;
        }
    }

    /**
     * Until softLabels exists (first built on entering state 2) the call is ignored, so the
     * earlier screens keep -1 in both slots and show no labels.
     */
    public final void setSoftKeys(int leftIndex, int rightIndex) {
        if (softLabels == null) {
            return;
        }
        this.leftSoftKey = leftIndex;
        this.rightSoftKey = rightIndex;
    }

    /**
     * Stores the mapped code for updateState and as heldKey. A key that maps to 0 replaces nothing
     * while an earlier press is still pending, whereas a mapped key replaces a pending one.
     */
    protected final synchronized void keyPressed(int keyCode) {
        // MIDP's getGameAction, called in mapKey, throws IllegalArgumentException for a key code
        // the device does not define; catching it drops that key.
        try {
            this.lastRawKey = keyCode;
            int mapped = mapKey(keyCode);
            if (this.keyCode == -1 || mapped != 0) {
                this.keyCode = mapped;
                this.heldKey = mapped;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key repeats are not used; updateInfoText repeats by polling heldKey instead.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * heldKey is cleared only when the released key is the one being held. Releasing a different
     * key keeps the repeat in updateInfoText going.
     */
    protected final void keyReleased(int keyCode) {
        try {
            this.lastRawKey = keyCode;
            int mapped = mapKey(keyCode);
            // releaseCode records the last mapped release under the same rule keyPressed applies
            // to keyCode.
            if (this.releaseCode == -1 || mapped != 0) {
                this.releaseCode = mapped;
                if (this.heldKey == mapped) {
                    this.heldKey = -1;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a raw key code into the game's codes: 1 for -6 or 6, 2 for -7 or 7, 20 for -8, then 3
     * up, 4 down, 5 left, 6 right, 7 fire, 8 star, 9 pound, and 10 plus the digit for other number
     * keys. Those raw codes are matched before getGameAction is called.
     */
    private int mapKey(int keyCode) {
        int leftKeyCode = -6;
        int rightKeyCode = -7;
        if (keyCode == leftKeyCode || keyCode == -leftKeyCode) {
            return 1;
        }
        if (keyCode == -8) {
            return 20;
        }
        if (keyCode == rightKeyCode || -keyCode == rightKeyCode) {
            return 2;
        }
        int result;
        // Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE become 3, 5, 6, 4 and 7.
        // getGameAction gives 0 for a key with no action, which leaves result at 0.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                result = 3;
                break;
            case Canvas.LEFT:
                result = 5;
                break;
            case Canvas.RIGHT:
                result = 6;
                break;
            case Canvas.DOWN:
                result = 4;
                break;
            case Canvas.FIRE:
                result = 7;
                break;
            default:
                result = 0;
                break;
        }
        if (result == 0) {
            // Number keys 2, 4, 5, 6 and 8 stand in for up, left, fire, right and down when the
            // device gives them no game action: KEY_NUM2 becomes 12 and then 3. Other digits keep
            // 10 plus the digit, such as 11 for 1.
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                result = (keyCode - Canvas.KEY_NUM0) + 10;
                switch (result) {
                    case 12:
                        result = 3;
                        break;
                    case 14:
                        result = 5;
                        break;
                    case 15:
                        result = 7;
                        break;
                    case 16:
                        result = 6;
                        break;
                    case 18:
                        result = 4;
                        break;
                }
            } else if (keyCode == Canvas.KEY_STAR) {
                result = 8;
            } else if (keyCode == Canvas.KEY_POUND) {
                result = 9;
            }
        }
        // plainResult ignores game actions for number, star and pound keys, so key 2 stays 12; it
        // is returned only when useGameActions is false.
        int plainResult = result;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            plainResult = (keyCode - Canvas.KEY_NUM0) + 10;
        } else if (keyCode == Canvas.KEY_STAR) {
            plainResult = 8;
        } else if (keyCode == Canvas.KEY_POUND) {
            plainResult = 9;
        }
        return this.useGameActions ? result : plainResult;
    }
}
