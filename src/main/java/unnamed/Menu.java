package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The panels Game opens over the map and the screen effects it drives. Colours carry alpha in
 * the top byte and are filled through ImageLoader.fillRect.
 */
public class Menu {
    public static int[] mainMenu;
    public static int[] subMenu;
    public static int[] rewardMenu;
    /**
     * Alpha 0xb0 in the top byte; the lower three bytes are the RGB colour.
     */
    public static int panelColor = 0xb0102040;
    /** True when at least one panel is open and every open panel has finished growing. */
    public static boolean menuVisible;
    public static int shakeTime;
    public static int shakePower;
    private static int shakeX;
    private static int shakeY;
    public static long timestamp;
    private static byte fadeType;
    private static int fadeColor;
    private static long fadeStart;
    private static int fadeTime;
    /**
     * Starts at 3, so the bars stay out until setCinemaMode(0).
     */
    private static int cinemaMode = 3;
    private static int barHeight;
    public static boolean spotlight;
    public static boolean slowScript;
    private static int[] weatherX;
    private static int[] weatherY;
    private static Vector panels = new Vector();

    /**
     * A panel is {x, y, width, height, steps, color, border, progress, closing}: it grows from its
     * middle line over steps frames and has a border of that many opaque lines in its colour.
     */
    public static int[] createMenu(int x, int y, int width, int height, int steps, int color, int border) {
        // Progress starts at 0 and closing at 0. steps must be at least 1, since drawOverlay
        // divides by it.
        int[] panel = {x, y, width, height, steps, color, border, 0, 0};
        panels.addElement(panel);
        return panel;
    }

    public static void closeMenu(int[] panel) {
        // Removes the panel at once, without shrinking; the match is by array identity.
        panels.removeElement(panel);
    }

    /** Shrinks the panel back to its middle line, then removes it. */
    public static void hideMenu(int[] panel) {
        // The shrink starts from the current progress; a panel still at 0 goes on the next update.
        panel[8] = 1;
    }

    public static void reset() {
        panels.removeAllElements();
        menuVisible = false;
    }

    public static void clear() {
        reset();
        clearEffects();
    }

    public static void clearEffects() {
        fadeType = 0;
        cinemaMode = 3;
        barHeight = 0;
        shakeTime = 0;
    }

    /** Mode 0 is plain play, 1 darkens the map behind the creatures, 2 runs scripts at a third of their speed. */
    public static void setState(byte mode) {
        spotlight = mode == 1;
        slowScript = mode == 2;
    }

    /** Mode 0 brings the black bars in at the top and bottom, mode 3 takes them out. */
    public static void setCinemaMode(int mode) {
        cinemaMode = mode;
    }

    /** Type 1 covers the screen with color, its alpha rising to opaque over time ms. */
    public static void startFade(byte type, int color, int time) {
        fadeType = type;
        fadeColor = color;
        fadeTime = time;
        fadeStart = timestamp;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void releaseResources() {
        weatherX = null;
        weatherY = null;
    }

    /**
     * Once per drawn frame, before the world: the shake moves the camera by up to shakePower
     * pixels (drawEffects moves it back), the bars slide and the panels grow or shrink.
     */
    public static void update() {
        if (shakeTime > 0) {
            shakeTime--;
            // A fresh offset every frame: drawEffects must take it back the same frame, or the
            // camera drifts.
            shakeX = ImageLoader.randomBetween(-shakePower, shakePower);
            shakeY = ImageLoader.randomBetween(-shakePower, shakePower);
            Camera.x += shakeX;
            Camera.y += shakeY;
        }
        if (cinemaMode == 0) {
            if (barHeight < 30) {
                // In steps of 5 the bars stop at exactly 30 and 0, six frames each way.
                barHeight += 5;
            }
        } else if (barHeight > 0) {
            barHeight -= 5;
        }
        int open = 0;
        int ready = 0;
        // Walks backwards so removeElementAt does not skip the panel after the one removed.
        for (int i = panels.size() - 1; i >= 0; i--) {
            int[] panel = (int[]) panels.elementAt(i);
            if (panel[8] != 0) {
                if (--panel[7] <= 0) {
                    panels.removeElementAt(i);
                }
            } else {
                if (panel[7] < panel[4]) {
                    panel[7]++;
                }
                open++;
                if (panel[7] == panel[4]) {
                    ready++;
                }
            }
        }
        // Closing panels count as neither open nor ready.
        menuVisible = open > 0 && ready == open;
    }

    /** With spotlight on, darkens the map under the actors. */
    public static void drawBackground(Graphics g) {
        if (spotlight) {
            ImageLoader.fillRect(g, 0, 0, 240, 320, 0xb0000000);
        }
    }

    public static void drawEffects(Graphics g) {
        Camera.x -= shakeX;
        Camera.y -= shakeY;
        shakeX = 0;
        shakeY = 0;
        if (fadeType != 0) {
            long elapsed = timestamp - fadeStart;
            // Alpha rises linearly: 500 ms into a 1000 ms fade gives 127. Once elapsed reaches
            // fadeTime, a fadeTime of 0 included, it is 255 without dividing. Any non-zero type
            // draws this way.
            int alpha = elapsed >= fadeTime ? 255 : (int) (elapsed * 255 / fadeTime);
            g.setClip(0, 0, 240, 320);
            ImageLoader.fillRect(g, 0, 0, 240, 320, alpha << 24 | fadeColor & 0xffffff);
        }
    }

    /** The cinema bars, then the panels. */
    public static void drawOverlay(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (barHeight > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, barHeight);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
        }
        for (int i = 0; i < panels.size(); i++) {
            int[] panel = (int[]) panels.elementAt(i);
            // A panel 100 high at step 3 of 10 is 30 high, drawn 35 below its top.
            int h = panel[3] * panel[7] / panel[4];
            int y = panel[1] + (panel[3] - h) / 2;
            ImageLoader.fillRect(g, panel[0], y, panel[2], h, panel[5]);
            g.setColor(panel[5] & 0xffffff);
            // Stops before the border lines meet, so a short panel draws fewer of them.
            for (int j = 0; j < panel[6] && 2 * j < h; j++) {
                g.drawRect(panel[0] + j, y + j, panel[2] - 1 - 2 * j, h - 1 - 2 * j);
            }
        }
    }

    /** Snow: white flakes falling at three speeds, back at the top once past the bottom. */
    public static void drawWeather(Graphics g) {
        // Scattered on first draw; after releaseResources the next draw scatters new flakes.
        if (weatherX == null) {
            weatherX = new int[40];
            weatherY = new int[40];
            for (int i = 0; i < 40; i++) {
                weatherX[i] = ImageLoader.randomBetween(0, 239);
                weatherY[i] = ImageLoader.randomBetween(0, 319);
            }
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0xffffff);
        for (int i = 0; i < 40; i++) {
            weatherY[i] += 1 + i % 3;
            if (weatherY[i] >= 320) {
                weatherY[i] = 0;
                weatherX[i] = ImageLoader.randomBetween(0, 239);
            }
            g.fillRect(weatherX[i], weatherY[i], 2, 2);
        }
    }
}
