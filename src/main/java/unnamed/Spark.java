/*
 * A spark loads image "spark" plus a number taken from imageNumbers, then asks for random values
 * within rect's spans.
 */
package unnamed;

public final class Spark {

	private static final short[] imageNumbers;

	public Spark(final short[] rect) {
		super();
		ImageLoader.loadImage(new StringBuffer().append("spark").append(ImageLoader.pick(Spark.imageNumbers)).toString());
		ImageLoader.randomBetween(rect[0], rect[0] + rect[2]);
		ImageLoader.randomBetween(rect[1], rect[1] + rect[3]);
	}

	static {
		imageNumbers = new short[]{1, 1, 1, 2, 2, 3, 4, 5};
	}
}
