package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image part: an image under /bin and the modules (rectangles) cut from it, which animation
 * frames and map tiles draw by index. The image is loaded on first draw or by setActive(true), and
 * release() drops it until then.
 *
 * Record layout read by read() (one per part in amn.bin, uires.bin and map.bin, big-endian):
 * UTF image name (for ImageLoader.loadImage), short module count n, then n times
 * short x, short y, short width, short height of the module in the image.
 */
public final class ImagePart {
	private String name;
	private Image image;
	private short[] modules;
	// Module index that module 0 stands for; set by applyFrom.
	private int first;

	public static final ImagePart read(DataInputStream in) throws IOException {
		ImagePart part = new ImagePart();
		part.name = in.readUTF();
		// There are four shorts per module. A negative count throws.
		part.modules = new short[in.readShort() << 2];
		for (int i = 0; i < part.modules.length; i++) {
			part.modules[i] = in.readShort();
		}
		return part;
	}

	public final int getWidth(int module) {
		// + binds tighter than <<, so this is (first + module) * 4; offset 2 is the width and 3
		// the height.
		return modules[(first + module << 2) + 2];
	}

	public final int getHeight(int module) {
		return modules[(first + module << 2) + 3];
	}

	/**
	 * Makes this part stand in for base: base's module i is drawn as this part's module
	 * variant * (base's module count) + i, so a suit part holds its variants one after another.
	 */
	public final void applyFrom(ImagePart base, int variant) {
		// For example, a base with 5 modules and variant 2 gives first = 10, so module 3 is drawn
		// as module 13.
		first = variant * (base.modules.length >> 2);
	}

	public final void setActive(boolean active) {
		// true loads the image again even when it is already held.
		image = active ? ImageLoader.loadImage(name) : null;
	}

	public final void release() {
		image = null;
	}

	/** transform is ImageTransformer's index: 0 none, 1-3 rotations, 4 and 5 flips, 6 and 7 both. */
	public final void draw(Graphics g, int module, int x, int y, int anchor, int transform) {
		// When loading fails, image stays null and the load is tried again on each draw.
		if (image == null) {
			image = ImageLoader.loadImage(name);
		}
		int m = first + module << 2;
		Game.transformer.drawTransformed(g, image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], x, y,
				anchor, transform);
	}
}
