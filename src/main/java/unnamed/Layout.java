/*
 * Holds screen geometry, fonts, anchor and color tables, fixed-point trig tables and help strings,
 * all as static fields. Geometry is fixed numbers: a 240 by 320 screen with a 30-pixel HUD. The
 * font-derived sizes are measured once at class load from the device's small system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Layout {
    public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
    /**
     * Half of the 240 x 320 screen. These are not derived from viewWidth, so change them
     * together.
     */
    public static int centerX = 120, centerY = 160;
    /**
     * Subtracted from the 320-pixel screen height to give viewHeight.
     */
    public static int hudHeight = 30;
    /**
     * Full screen width; Updatable divides it by 16 to count tile columns.
     */
    public static int viewWidth = 240;
    /**
     * 320 - 30 leaves 290 rows. It is computed once at class load, so later changes to hudHeight
     * do not carry over.
     */
    public static int viewHeight = 320 - hudHeight;

    /**
     * One extra pixel of spacing between lines of small text.
     */
    public static final int lineHeight = fontSmall.getHeight() + 1;

    /**
     * Width of a single CJK character in the small font, measured at class load.
     */
    public static final int cjkCharWidth = fontSmall.stringWidth("宽");
    private static final int baseline = fontSmall.getBaselinePosition();
    /**
     * Read as Graphics anchor bits, these are TOP|LEFT (16+4), BOTTOM|HCENTER (32+1) and
     * TOP|HCENTER (16+1).
     */
    public static final int[] anchors = {20, 33, 17};
    
    /**
     * Packed 0xRRGGBB values; for example, 16711680 is 0xFF0000 and 8421504 is 0x808080.
     */
    public static final int[] colors = {
        65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608,
        128, 8421376, 8388736, 16711680, 12632256, 32896, 6362122, 16776960,
    };

    // tan(i * PI / 128) in 1/4096 units, i = 0..32
    public static short[] tangentTable = {
        0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
        1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095,
    };
    // sin(i * PI / 128) in 1/4096 units, i = 0..64
    public static short[] sineTable = {
        0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
        1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034,
        3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889,
        3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096,
    };
    // cos(i * PI / 128) in 1/4096 units, i = 0..64
    public static short[] cosineTable = {
        4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
        3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896,
        2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474,
        1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0,
    };

    /**
     * Both widths are 210, 30 pixels narrower than viewWidth, and are literals rather than derived
     * from it.
     */
    public static int dialogWidth = 210;
    public static int helpWidth = 210;
    static {
        String[] softKeyLabels = new String[] {
                "确定",
                "返回"
        };
    }

    /**
     * Segments in this text are separated by '&' characters, sometimes doubled, and shortText ends
     * with the same marker.
     */
    public static String helpText = "\u6545\u4e8b\u80cc\u666f\uff1a\u4e00\u4e2a\u98ce\u548c\u65e5\u4e3d\u7684\u4e0b\u5348\uff0c\u65b0\u4eba\u6770\u514b\u548c\u827e\u4e3d\u6b63\u5728\u91ce\u5916\u4e3e\u884c\u5a5a\u793c\u3002\u6b63\u5f53\u4e24\u4eba\u4ea4\u6362\u6212\u6307\u7684\u65f6\u5019\uff0c\u9b54\u738b\u62c9\u66fc\u7a81\u7136\u51fa\u73b0\u4e86\uff0c\u4ed6\u5e26\u8d70\u4e86\u65b0\u5a18\uff0c\u6770\u514b\u88ab\u9b54\u738b\u53d8\u6210\u4e86\u4e00\u53ea\u5927\u5154\u5b50\u3002\u88ab\u9b54\u6cd5\u6240\u6539\u53d8\u4e86\u5f62\u6001\u7684\u6770\u514b\u867d\u7136\u53d8\u6210\u4e86\u4e00\u53ea\u5154\u5b50\uff0c\u4f46\u662f\u4ed6\u7684\u610f\u8bc6\u548c\u539f\u6765\u8fd8\u662f\u4e00\u6837\u7684\u3002\u8981\u60f3\u56de\u5230\u539f\u6765\u7684\u6837\u5b50\uff0c\u6770\u514b\u5fc5\u987b\u6253\u8d25\u9b54\u738b\uff0c\u8fd9\u6837\u624d\u53ef\u4ee5\u89e3\u9664\u9b54\u738b\u6240\u65bd\u7684\u9b54\u6cd5\uff0c\u6551\u56de\u827e\u4e3d.\u4f46\u662f\u6770\u514b\u539f\u6765\u5c31\u662f\u4e00\u4e2a\u666e\u901a\u7684\u519c\u592b\uff0c\u4ec0\u4e48\u6b66\u529f\u90fd\u4e0d\u4f1a,\u800c\u4e14\u73b0\u5728\u53c8\u53d8\u6210\u4e86\u4e00\u53ea\u5154\u5b50,\u6770\u514b\u5c06\u4f55\u53bb\u4f55\u4ece\u5462.......&&\u6309\u952e\u64cd\u4f5c\uff1a&\u65b9\u5411\u952e\u4e0a(\u62162\u952e)\uff1a\u8df3\u8dc3\u3002&\u65b9\u5411\u952e\u4e0b(\u62168\u952e)\uff1a\u8e72\u4e0b\u3002&\u65b9\u5411\u952e\u4e2d(\u62165\u952e)\uff1a\u5bf9\u8bdd\u6216\u653b\u51fb\u3002&\u65b9\u5411\u952e\u5de6(\u62164\u952e)\uff1a\u5411\u5de6\u79fb\u52a8\u3002&\u65b9\u5411\u952e\u53f3(\u62166\u952e)\uff1a\u5411\u53f3\u79fb\u52a8\u3002&\u7279\u6b8a\u952e9\uff1a\u653e\u7edd\u62db\u3002&\u7279\u6b8a\u952e7\uff1a\u89e3\u9664\u53d8\u8eab\u3002&\u7279\u6b8a\u952e0\uff1a\u653e\u98de\u9556\u3002&\u7279\u6b8a\u952e#\uff1a\u5f3a\u529b\u8df3\u8dc3\u3002&\u7279\u6b8a\u952e*\uff1a\u67e5\u770b\u4efb\u52a1\u83dc\u5355\u3002&&\u6e38\u620f\u4e2d\u5de6\u8f6f\u952e\uff1a\u6253\u5f00\u7cfb\u7edf\u83dc\u5355\u3002&\u6e38\u620f\u4e2d\u53f3\u8f6f\u952e\uff1a\u6253\u5f00\u80cc\u5305\u3002";

    public static String shortText = "关于：&";
}
