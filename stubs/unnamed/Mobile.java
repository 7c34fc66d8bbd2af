package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stands in for the phone carrier's game-platform module, which can't be had. Game uses it when
 * flag 2 of /bin/80.bin is 1: mode 3 at start, 11 from the title's extra item, 7 on exit. This
 * stand-in shows the mode it was set to until a key is pressed; after mode 7 that key ends the
 * MIDlet through Game's own exit.
 */
public final class Mobile {
    private static short mode;
    private static boolean active;

    public static final void init(MIDlet midlet) {
    }

    public static final void setMode(short newMode) {
        mode = newMode;
        active = true;
    }

    public static final boolean isActive() {
        return active;
    }

    /** The key only closes the module; the game does not see it. */
    public static final void keyPressed(int keyCode) {
        active = false;
        InputState.reset();
        if (mode == 7) {
            Game.running = false;
        }
    }

    public static final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("Mobile mode " + mode, 120, 160, Graphics.HCENTER | Graphics.BASELINE);
    }
}
