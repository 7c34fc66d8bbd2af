package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one-time guides: scene 24 opens over the map the first time the player enters map 4, and
 * any key closes it, back to the scene it opened over. Which guides were shown is kept for the
 * session only.
 */
public final class Intro {
    /** Bit i set: guide i has been shown. */
    private static int shown;

    public static final boolean isShown(int id) {
        // id must be 0..31: the shift uses only the low five bits, so id 32 reads guide 0's bit.
        return (shown & 1 << id) != 0;
    }

    public static final void markShown(int id) {
        shown |= 1 << id;
    }

    /** Draws the guide over the world: the key lines of the help text (Layout.helpText) in a box. */
    public static final void draw(Graphics g) {
        String text = Layout.helpText;
        // The help text needs two "&&" markers; with fewer, substring throws.
        ImageLoader.drawDialogBox(g, text.substring(text.indexOf("&&") + 2, text.lastIndexOf("&&")), null, null,
                16777215, -1);
    }

    /** The tick of scene 24. */
    public static final void tick() {
        if (InputState.anyPressed()) {
            // Clears the closing key so the scene returned to does not see it pressed.
            InputState.reset();
            Game.switchScene(Game.previousScene);
        }
    }
}
