import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws every word of the game on a MIDP font. Text between "<b>" and "<b/>" is marked: it is
 * drawn bold, and in the block colour while a text block is open (setColor to endDraw). The marks
 * are never drawn and take no width. Inside a block the renderer follows its place in the text
 * it wrapped last, line by line, so a mark opened on an earlier line still holds on the next.
 */
public class TextRenderer {
    private static final String MARK_ON = "<b>";
    private static final String MARK_OFF = "<b/>";
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static Graphics graphics = null;
    private static boolean bold = false;
    private static boolean shadow = false;
    /**
     * Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE.
     */
    private int fontSize;
    /**
     * The text wrapped last. Lines are pieces of it; each line break takes one character of it
     * (a space or '^'), except after a word split with '-'.
     */
    private String source = null;
    private int position = 0;
    private boolean marked = false;
    /**
     * Colour of marked text in the open block, -1 when no block is open.
     */
    private int blockColor = -1;

    /**
     * size is the wanted text height in pixels: up to 12 gets the small font, up to 16 the medium
     * one, anything larger the large one.
     */
    public TextRenderer(int size) {
        if (size <= 12) {
            this.fontSize = Font.SIZE_SMALL;
        } else if (size <= 16) {
            this.fontSize = Font.SIZE_MEDIUM;
        } else {
            this.fontSize = Font.SIZE_LARGE;
        }
    }

    /**
     * The layout that text is drawn in. Text that falls wholly outside it is not drawn.
     */
    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    public static void setBold(boolean on) {
        bold = on;
    }

    /**
     * While on, text gets a black shadow one pixel down and to the right.
     */
    public static void setShadow(boolean on) {
        shadow = on;
    }

    private Font getFont(boolean strong) {
        return Font.getFont(Font.FACE_PROPORTIONAL, strong ? Font.STYLE_BOLD : Font.STYLE_PLAIN, this.fontSize);
    }

    public int getLineHeight() {
        return getFont(false).getHeight();
    }

    public int textWidth(String text) {
        return drawRun(null, text, 0, 0, false);
    }

    /**
     * Draws text in the Graphics' current colour, placed by anchor (LEFT, HCENTER or RIGHT with
     * TOP, VCENTER or BOTTOM). The renderer places the text itself, so VCENTER works too.
     */
    public void drawText(String text, int x, int y, int anchor) {
        int width = drawRun(null, text, 0, 0, this.marked);
        int height = getLineHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        if (graphics != null && x < screenWidth && x + width > 0 && y < screenHeight && y + height > 0) {
            int color = graphics.getColor();
            if (shadow) {
                graphics.setColor(0);
                drawRun(graphics, text, x + 1, y + 1, this.marked);
                graphics.setColor(color);
            }
            drawRun(graphics, text, x, y, this.marked);
            graphics.setColor(color);
        }
        this.marked = markedAfter(text, text.length(), this.marked);
        this.position += text.endsWith("-") ? text.length() - 1 : text.length() + 1;
    }

    /**
     * Draws text from x at top y when g is not null, starting in the given mark state. Returns the
     * x where the text ends.
     */
    private int drawRun(Graphics g, String text, int x, int y, boolean strong) {
        int color = g == null ? 0 : g.getColor();
        int start = 0;
        while (start < text.length()) {
            int end = nextMark(text, start);
            if (end > start) {
                Font f = getFont(bold || strong);
                if (g != null) {
                    g.setFont(f);
                    g.setColor(strong && this.blockColor != -1 ? this.blockColor : color);
                    g.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
                }
                x += f.substringWidth(text, start, end - start);
            }
            if (end < text.length()) {
                strong = text.startsWith(MARK_ON, end);
                start = end + (strong ? MARK_ON.length() : MARK_OFF.length());
            } else {
                start = end;
            }
        }
        return x;
    }

    private static int nextMark(String text, int from) {
        for (int i = text.indexOf('<', from); i >= 0; i = text.indexOf('<', i + 1)) {
            if (text.startsWith(MARK_ON, i) || text.startsWith(MARK_OFF, i)) {
                return i;
            }
        }
        return text.length();
    }

    private static boolean markedAfter(String text, int end, boolean strong) {
        for (int i = nextMark(text, 0); i < end; i = nextMark(text, i + 1)) {
            strong = text.startsWith(MARK_ON, i);
        }
        return strong;
    }

    /**
     * Opens a text block: its marked text is drawn in rgb.
     */
    public void setColor(int rgb) {
        this.blockColor = rgb;
        this.position = 0;
        this.marked = false;
    }

    public void endDraw() {
        this.blockColor = -1;
        this.position = 0;
        this.marked = false;
    }

    /**
     * Passes over a line of count characters without drawing it, as drawing it would. A line
     * split with '-' is passed over as its length less 2.
     */
    public void skipChars(int count) {
        this.position += count + 1;
        if (this.source != null) {
            this.marked = markedAfter(this.source, this.position, false);
        }
    }

    /**
     * Breaks text into the lines that fit width, at spaces. '^' ends a line, so "^^" leaves an
     * empty line. A word wider than a line is split, with '-' at the end of each piece but the
     * last.
     */
    public String[] wrapText(String text, int width) {
        this.source = text;
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            boolean strong = markedAfter(text, start, false);
            int end = start;
            int next = start;
            boolean split = false;
            while (true) {
                int wordEnd = next;
                while (wordEnd < text.length() && text.charAt(wordEnd) != ' ' && text.charAt(wordEnd) != '^') {
                    wordEnd++;
                }
                if (drawRun(null, text.substring(start, wordEnd), 0, 0, strong) > width) {
                    split = end == start;
                    if (split) {
                        end = splitWord(text, start, wordEnd, width, strong);
                    }
                    break;
                }
                end = wordEnd;
                if (end == text.length() || text.charAt(end) == '^') {
                    break;
                }
                next = end + 1;
            }
            if (split) {
                lines.addElement(text.substring(start, end) + "-");
                start = end;
            } else {
                lines.addElement(text.substring(start, end));
                if (end >= text.length()) {
                    break;
                }
                start = end + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The end of the longest piece of the word from start that fits width with a '-' after it:
     * at least one character, and never inside a mark.
     */
    private int splitWord(String text, int start, int wordEnd, int width, boolean strong) {
        int end = start;
        while (end < wordEnd) {
            int step = 1;
            if (nextMark(text, end) == end) {
                step = text.startsWith(MARK_ON, end) ? MARK_ON.length() : MARK_OFF.length();
            }
            if (end > start && drawRun(null, text.substring(start, end + step) + "-", 0, 0, strong) > width) {
                break;
            }
            end += step;
        }
        return end;
    }
}
