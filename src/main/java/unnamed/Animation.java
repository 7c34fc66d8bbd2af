package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positioned actor drawn from one animation set; x/y are world coordinates when drawn
 * remapped, screen coordinates otherwise.
 */
public final class Animation extends Actor {
    public int x;
    public int y;

    public Animation(ResourceLoader animSet) {
        super(animSet);
    }

    public Animation(ResourceLoader animSet, int x, int y) {
        super(animSet);
        this.x = x;
        this.y = y;
    }

    public Animation(ResourceLoader animSet, int x, int y, int action) {
        super(animSet);
        this.x = x;
        this.y = y;
        setAction(action);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void drawFrame(Graphics g, short[] remap) {
        // A facing of -1 draws the frame mirrored.
        boolean mirror = facing == -1;

        // No action or frame selected yet, so nothing is drawn.
        if (actionId < 0 || frame < 0) {
            return;
        }

        // Position is drawn relative to the camera
        drawPosed(g, actionId, frame, x - Camera.x, y - Camera.y, mirror, remap);
    }

    public final void paint(Graphics g) {
        boolean mirror = facing == -1;

        if (actionId < 0 || frame < 0) {
            return;
        }

        // Draws at x/y as given, with no camera offset and no palette remap.
        drawPosed(g, actionId, frame, x, y, mirror, null);
    }
}
