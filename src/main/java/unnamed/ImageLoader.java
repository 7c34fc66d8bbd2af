package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading of art and data files, text and fill drawing, random numbers and small geometry.
 * Images are /bin/NAME.png, data files /bin/NAME. Boxes are short[4] {left, top, right, bottom}.
 * Angles run 0..255 for a full turn (the units of Layout's tables), from +x towards +y.
 */
public final class ImageLoader {
    /**
     * One generator shared by randomBetween, pick and chance, so their draws come from a single
     * sequence.
     */
    private static final Random rnd = new Random();

    public static final Image loadImage(String name) {
        try {
            // A missing or unreadable image prints the stack trace and returns null rather than
            // throwing.
            return Image.createImage(new StringBuffer().append("/bin/").append(name).append(".png").toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final DataInputStream openStream(String name) {
        // getResourceAsStream gives null for a missing file, so the failure shows only at the
        // first read.
        return new DataInputStream(ImageLoader.class.getResourceAsStream("/bin/" + name));
    }

    /** Writes the length, then each value; read() takes back the same layout. */
    public static final void write(int[] values, DataOutputStream out) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    public static final int[] read(DataInputStream in) throws IOException {
        // A negative stored length throws NegativeArraySizeException before any value is read.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    /** outline is the colour drawn one pixel around the text, or -1 for none. */
    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        if (outline != -1) {
            Game.drawOutlined(g, text, x, y, outline, color, anchor);
            return;
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** The text centred in the box x, y, width, height. */
    public static final void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int color,
            int outline) {
        // Height 30 with a 14-pixel font puts the top of the text at y + 8.
        drawText(g, text, x + width / 2, y + (height - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP, color, outline);
    }

    /** One line every 20 pixels downwards from y. */
    public static final void drawTextLines(Graphics g, String[] lines, int x, int y, int color, int outline, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + 20 * i, anchor, color, outline);
        }
    }

    /**
     * A dialog box in the middle of the screen with the text and, at its lower corners, the
     * labels of the left and right soft keys (null for none).
     */
    public static final void drawDialogBox(Graphics g, String text, String leftLabel, String rightLabel, int color,
            int outline) {
        int lineHeight = g.getFont().getHeight() + 2;
        String[] lines = splitText(text, g.getFont(), Layout.dialogWidth - 16);
        // An extra line is kept below the text for the soft key labels. For example, 3 lines with
        // a 14-pixel font and a label give (3 + 1) * 16 + 16 = 80.
        int height = (leftLabel != null || rightLabel != null ? lines.length + 1 : lines.length) * lineHeight + 16;
        int left = Layout.centerX - Layout.dialogWidth / 2;
        int top = Layout.centerY - height / 2;
        // Alpha 0xc0 blends the black at 192/255 over what is behind it.
        fillRect(g, left, top, Layout.dialogWidth, height, 0xc0000000);
        g.setColor(color);
        // drawRect covers width + 1 pixels, so 1 is taken off to match the fill.
        g.drawRect(left, top, Layout.dialogWidth - 1, height - 1);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], Layout.centerX, top + 8 + lineHeight * i, Graphics.HCENTER | Graphics.TOP, color, outline);
        }
        if (leftLabel != null) {
            drawText(g, leftLabel, left + 6, top + height - 6, Graphics.LEFT | Graphics.BOTTOM, color, outline);
        }
        if (rightLabel != null) {
            drawText(g, rightLabel, left + Layout.dialogWidth - 6, top + height - 6, Graphics.RIGHT | Graphics.BOTTOM, color, outline);
        }
    }

    /** Breaks the text into lines no wider than width; '&' starts a new line. */
    public static final String[] splitText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // The last piece is always added, so an empty text gives one empty line and a trailing '&'
        // gives an empty last line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** color is ARGB: the alpha byte blends it over what is drawn (MIDP has no alpha fill). */
    public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        // Cut to the clip first: drawRGB on some hosts does not clip.
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
        // Nothing is drawn when the box lies outside the clip. An empty height leaves the loop
        // below with nothing to do.
        if (right <= left) {
            return;
        }
        int[] row = new int[right - left];
        for (int i = 0; i < row.length; i++) {
            row[i] = color;
        }
        for (int j = top; j < bottom; j++) {
            // processAlpha is true, so the alpha byte of color takes effect.
            g.drawRGB(row, 0, row.length, left, j, row.length, 1, true);
        }
    }

    /**
     * Draws the digits of text from a digit strip: an image cut into the given number of equal
     * cells, holding 0 to 9 from left to right, spaced gap pixels apart and placed by the Graphics
     * anchor.
     */
    public static final void drawNumber(Graphics g, Image digits, String text, int x, int y, int anchor, int cells,
            int gap) {
        int cellWidth = digits.getWidth() / cells;
        int cellHeight = digits.getHeight();
        // The gap comes only between digits. For example, a 100-pixel strip with 10 cells, 3
        // digits and gap 2 gives 3 * 12 - 2 = 34.
        int width = text.length() * (cellWidth + gap) - gap;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= cellHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cellHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            // The cell is the character minus '0', so text must hold only the digits 0 to 9.
            g.drawRegion(digits, (text.charAt(i) - '0') * cellWidth, 0, cellWidth, cellHeight, 0,
                    x + i * (cellWidth + gap), y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** From min to max, both included. */
    public static final int randomBetween(int min, int max) {
        // max must be at least min, or nextInt gets a bound of 0 or less and throws.
        return min + rnd.nextInt(max - min + 1);
    }

    public static final int pick(short[] values) {
        // An empty array throws, as nextInt(0) does.
        return values[rnd.nextInt(values.length)];
    }

    /** True with the given chance in percent. */
    public static final boolean chance(int percent) {
        // A percent of 0 or less is never true; 100 or more is always true.
        return randomBetween(0, 99) < percent;
    }

    /** Edges touching count as overlapping. */
    public static final boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static final int distance(int dx, int dy) {
        // The squares are taken in double to avoid int overflow, and the root is truncated. For
        // example, 3, 4 gives 5.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** Angle of the vector, looked up in Layout.tangentTable (nearest entry). */
    public static final int angleTo(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int angle;
        if (ax >= ay) {
            // This is the tangent in 4.12 fixed point; the long shift keeps a large ay from
            // overflowing. With ax >= ay the ratio is at most 4096, the first eighth of a turn.
            // The zero vector gives 0.
            angle = ax == 0 ? 0 : arcTan((int) (((long) ay << 12) / ax));
        } else {
            // A steep vector is mirrored across the diagonal: a quarter turn (64) minus the angle
            // of the cotangent.
            angle = 64 - arcTan((int) (((long) ax << 12) / ay));
        }
        if (dx < 0) {
            angle = 128 - angle;
        }
        if (dy < 0) {
            // Mirroring a negative dy can give 256, which the mask below turns into 0.
            angle = 256 - angle;
        }
        return angle & 255;
    }

    private static int arcTan(int tan) {
        int i = 0;
        // This moves on while tan is at or past the midpoint of entries i and i + 1, with both
        // sides doubled to avoid halving. It reads up to tangentTable[32] and returns 0 to 32.
        while (i < 32 && Layout.tangentTable[i] + Layout.tangentTable[i + 1] <= tan * 2) {
            i++;
        }
        return i;
    }

    /** value * sin(angle). */
    public static final int sinScaled(int value, int angle) {
        angle &= 255;
        int sin;
        if (angle <= 64) {
            // Only a quarter turn (0..64) is stored. The other quarters use sin(128 - a) = sin(a)
            // and sin(a + 128) = -sin(a).
            sin = Layout.sineTable[angle];
        } else if (angle <= 128) {
            sin = Layout.sineTable[128 - angle];
        } else if (angle <= 192) {
            sin = -Layout.sineTable[angle - 128];
        } else {
            sin = -Layout.sineTable[256 - angle];
        }
        // The table is 4.12 fixed point. The shift rounds towards negative infinity, so a product
        // of -1 gives -1, not 0.
        return value * sin >> 12;
    }

    /** value * cos(angle). */
    public static final int cosScaled(int value, int angle) {
        angle &= 255;
        int cos;
        if (angle <= 64) {
            cos = Layout.cosineTable[angle];
        } else if (angle <= 128) {
            // cos(128 - a) = -cos(a), and cos(256 - a) = cos(a) below.
            cos = -Layout.cosineTable[128 - angle];
        } else if (angle <= 192) {
            cos = -Layout.cosineTable[angle - 128];
        } else {
            cos = Layout.cosineTable[256 - angle];
        }
        return value * cos >> 12;
    }

    /** Sorts ascending, in place. */
    public static final void sortIndices(int[] values) {
        // Insertion sort on the values themselves.
        for (int i = 1; i < values.length; i++) {
            int v = values[i];
            int j = i - 1;
            while (j >= 0 && values[j] > v) {
                values[j + 1] = values[j];
                j--;
            }
            values[j + 1] = v;
        }
    }
}
