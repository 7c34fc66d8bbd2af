package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positioned actor drawn from one animation set; posX/posY are world coordinates when drawn
 * remapped, screen coordinates otherwise.
 */
public final class Animation extends Actor {
    public int posX;
    public int posY;

    public Animation(ResourceLoader animSet) {
        super(animSet);
    }

    public Animation(ResourceLoader animSet, int x, int y) {
        super(animSet);
        posX = x;
        posY = y;
    }

    public Animation(ResourceLoader animSet, int x, int y, int action) {
        super(animSet);
        posX = x;
        posY = y;
        setAction(action);
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void drawRemapped(Graphics g, short[] remap) {
        // A direction of -1 draws the frame mirrored.
        boolean mirror = direction == -1;

        // No action or frame selected yet, so nothing is drawn.
        if (actionId < 0 || frame < 0) {
            return;
        }

        // Position is drawn relative to the camera
        drawPosed(g, actionId, frame, posX - Camera.x, posY - Camera.y, mirror, remap);
    }

    public final void draw(Graphics g) {
        boolean mirror = direction == -1;

        if (actionId < 0 || frame < 0) {
            return;
        }

        // Draws at posX/posY as given, with no camera offset and no palette remap.
        drawPosed(g, actionId, frame, posX, posY, mirror, null);
    }
}
