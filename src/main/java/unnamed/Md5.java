/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters. digest resets
 * the state and feeds the string's bytes through update. update buffers partial 64-byte blocks and
 * passes each full block to transform; digest then pads, appends the bit length and encodes the
 * four state words. Each 32-bit word is held in a long, but only its low 32 bits matter, because
 * the round helpers cast to int and encodeLongs writes just four bytes per word. hash runs this on
 * a fresh instance for each call.
 */
package unnamed;

public final class Md5
{
    /**
     * Four chaining words, which can carry stray high bits because transform adds to them without
     * masking.
     */
    private long[] state = new long[4];
    /**
     * Message length in bits, low word first, then high word; shifting right by 3 in update and
     * digest turns it back into a byte offset.
     */
    private long[] count = new long[2];
    /**
     * Holds the bytes of a block that is not yet full. count says how many are valid, so reset
     * need not clear it.
     */
    private byte[] buffer = new byte[0x40];
    private static byte[] PADDING;
    private String result;
    private byte[] digest = new byte[0x10];
    static {
        final char[] hexChars = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        byte[] padding = new byte[0x40];
        // 0x80 followed by 63 zero bytes. padLen in digest is always 1..64, so this one array
        // covers every case.
        padding[0] = -128;
        Md5.PADDING = padding;
    }
    
    public final String digest(final String value) {
        reset();
        // getBytes uses the platform default encoding, so the hash of a non-ASCII string depends
        // on that encoding.
        final byte[] bytes = value.getBytes();
        update(bytes, bytes.length);
        final byte[] bits = new byte[8];
        // The length must be captured before padding, because the padding update grows count.
        encodeLongs(bits, this.count, 8);
        final int index = (int)(this.count[0] >>> 3) & 0x3F;
        // Pads until the buffered length reaches 56 mod 64, leaving room for the 8-byte length.
        // For a 3-byte string, index is 3 and padLen is 53, giving one 64-byte block. For 60
        // bytes, index is 60 and padLen is 60, giving 120 + 8 = 128 bytes, or two blocks.
        final int padLen = (index < 56) ? (56 - index) : (120 - index);
        update(Md5.PADDING, padLen);
        update(bits, 8);
        encodeLongs(this.digest, this.state, 16);
        String s = "";
        for (int i = 0; i < 16; ++i) {
            final byte value2 = this.digest[i];
            final char[] hexDigits = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f' };
            final char[] pair = new char[2];
            // The byte sign-extends to int, but masking after the unsigned shift still gives its
            // high nibble: -1 yields 0x0FFFFFFF & 0xF = 15, which is 'f'.
            pair[0] = hexDigits[value2 >>> 4 & 0xF];
            pair[1] = hexDigits[value2 & 0xF];
            s = new StringBuffer(s).append(new String(pair)).toString();
        }
        this.result = s;
        return this.result;
    }
    
    public Md5() {
        reset();
    }
    
    private void reset() {
        this.count[0] = 0L;
        this.count[1] = 0L;
        this.state[0] = 1732584193L;
        this.state[1] = 4023233417L;
        this.state[2] = 2562383102L;
        this.state[3] = 271733878L;
    }
    
    private long roundF(final long a, final long b, final long c, final long d, final long x, final long s, final long ac) {
        return rotateLeft((int)(a + ((b & c) | (~b & d)) + x + ac), (int)s) + b;
    }
    
    private long roundG(final long a, final long b, final long c, final long d, final long x, final long s, final long ac) {
        return rotateLeft((int)(a + ((b & d) | (c & ~d)) + x + ac), (int)s) + b;
    }
    
    private long roundH(final long a, final long b, final long c, final long d, final long x, final long s, final long ac) {
        return rotateLeft((int)(a + ((b ^ c ^ d)) + x + ac), (int)s) + b;
    }
    
    private long roundI(final long a, final long b, final long c, final long d, final long x, final long s, final long ac) {
        return rotateLeft((int)(a + ((c ^ (b | ~d))) + x + ac), (int)s) + b;
    }
    
    private void update(final byte[] input, final int inputLen) {
        byte[] block = new byte[0x40];
        int index = (int)(count[0] >>> 3) & 0x3f;
        count[0] += (inputLen << 3);
        if (count[0] < inputLen << 3) {
            final long[] array = count;
            final int n = 1;
            ++array[n];
        }
        // Adds the bits of inputLen << 3 that overflow 32 bits into the high word.
        count[1] += inputLen >>> 29;
        final int partLen = 64 - index;
        int i = 0;
        // Example: with 10 bytes buffered and 100 arriving, partLen is 54. Those 54 bytes complete
        // the buffer, which is transformed. No further full block fits, since 54 + 63 is not below
        // 100, so the last 46 bytes land at buffer[0].
        if (inputLen >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transform(buffer);
            for (i = partLen; i + 63 < inputLen; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }
            index = 0;
        }
        copyBytes(buffer, input, index, i, inputLen - i);
    }

    private static void copyBytes(byte[] dst, byte[] src, int dstoff, int srcoff, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstoff + i] = src[srcoff + i];
        }
    }
    
    private void transform(final byte[] block) {
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];
        long[] x = new long[16];
        int i = 0;
        for (int j = 0; j < 64; j += 4) {
            // Assembles each 32-bit word little-endian from four bytes; toUnsigned keeps negative
            // bytes from spreading 1-bits across the word.
            x[i] = (toUnsigned(block[j]) | toUnsigned(block[j + 1]) << 8 | toUnsigned(block[j + 2]) << 16 | toUnsigned(block[j + 3]) << 24);
            ++i;
        }
        // Four rounds of sixteen steps, each round with its own mixing function, word order, shift
        // amounts and constants. The rotation of a, b, c and d between lines is part of the
        // algorithm, so the step order must be kept.
        a = roundF(a, b, c, d, x[0], 7L, 3614090360L);
        d = roundF(d, a, b, c, x[1], 12L, 3905402710L);
        c = roundF(c, d, a, b, x[2], 17L, 606105819L);
        b = roundF(b, c, d, a, x[3], 22L, 3250441966L);
        a = roundF(a, b, c, d, x[4], 7L, 4118548399L);
        d = roundF(d, a, b, c, x[5], 12L, 1200080426L);
        c = roundF(c, d, a, b, x[6], 17L, 2821735955L);
        b = roundF(b, c, d, a, x[7], 22L, 4249261313L);
        a = roundF(a, b, c, d, x[8], 7L, 1770035416L);
        d = roundF(d, a, b, c, x[9], 12L, 2336552879L);
        c = roundF(c, d, a, b, x[10], 17L, 4294925233L);
        b = roundF(b, c, d, a, x[11], 22L, 2304563134L);
        a = roundF(a, b, c, d, x[12], 7L, 1804603682L);
        d = roundF(d, a, b, c, x[13], 12L, 4254626195L);
        c = roundF(c, d, a, b, x[14], 17L, 2792965006L);
        b = roundF(b, c, d, a, x[15], 22L, 1236535329L);
        a = roundG(a, b, c, d, x[1], 5L, 4129170786L);
        d = roundG(d, a, b, c, x[6], 9L, 3225465664L);
        c = roundG(c, d, a, b, x[11], 14L, 643717713L);
        b = roundG(b, c, d, a, x[0], 20L, 3921069994L);
        a = roundG(a, b, c, d, x[5], 5L, 3593408605L);
        d = roundG(d, a, b, c, x[10], 9L, 38016083L);
        c = roundG(c, d, a, b, x[15], 14L, 3634488961L);
        b = roundG(b, c, d, a, x[4], 20L, 3889429448L);
        a = roundG(a, b, c, d, x[9], 5L, 568446438L);
        d = roundG(d, a, b, c, x[14], 9L, 3275163606L);
        c = roundG(c, d, a, b, x[3], 14L, 4107603335L);
        b = roundG(b, c, d, a, x[8], 20L, 1163531501L);
        a = roundG(a, b, c, d, x[13], 5L, 2850285829L);
        d = roundG(d, a, b, c, x[2], 9L, 4243563512L);
        c = roundG(c, d, a, b, x[7], 14L, 1735328473L);
        b = roundG(b, c, d, a, x[12], 20L, 2368359562L);
        a = roundH(a, b, c, d, x[5], 4L, 4294588738L);
        d = roundH(d, a, b, c, x[8], 11L, 2272392833L);
        c = roundH(c, d, a, b, x[11], 16L, 1839030562L);
        b = roundH(b, c, d, a, x[14], 23L, 4259657740L);
        a = roundH(a, b, c, d, x[1], 4L, 2763975236L);
        d = roundH(d, a, b, c, x[4], 11L, 1272893353L);
        c = roundH(c, d, a, b, x[7], 16L, 4139469664L);
        b = roundH(b, c, d, a, x[10], 23L, 3200236656L);
        a = roundH(a, b, c, d, x[13], 4L, 681279174L);
        d = roundH(d, a, b, c, x[0], 11L, 3936430074L);
        c = roundH(c, d, a, b, x[3], 16L, 3572445317L);
        b = roundH(b, c, d, a, x[6], 23L, 76029189L);
        a = roundH(a, b, c, d, x[9], 4L, 3654602809L);
        d = roundH(d, a, b, c, x[12], 11L, 3873151461L);
        c = roundH(c, d, a, b, x[15], 16L, 530742520L);
        b = roundH(b, c, d, a, x[2], 23L, 3299628645L);
        a = roundI(a, b, c, d, x[0], 6L, 4096336452L);
        d = roundI(d, a, b, c, x[7], 10L, 1126891415L);
        c = roundI(c, d, a, b, x[14], 15L, 2878612391L);
        b = roundI(b, c, d, a, x[5], 21L, 4237533241L);
        a = roundI(a, b, c, d, x[12], 6L, 1700485571L);
        d = roundI(d, a, b, c, x[3], 10L, 2399980690L);
        c = roundI(c, d, a, b, x[10], 15L, 4293915773L);
        b = roundI(b, c, d, a, x[1], 21L, 2240044497L);
        a = roundI(a, b, c, d, x[8], 6L, 1873313359L);
        d = roundI(d, a, b, c, x[15], 10L, 4264355552L);
        c = roundI(c, d, a, b, x[6], 15L, 2734768916L);
        b = roundI(b, c, d, a, x[13], 21L, 1309151649L);
        a = roundI(a, b, c, d, x[4], 6L, 4149444226L);
        d = roundI(d, a, b, c, x[11], 10L, 3174756917L);
        c = roundI(c, d, a, b, x[2], 15L, 718787259L);
        b = roundI(b, c, d, a, x[9], 21L, 3951481745L);
        // The results are added to the prior state rather than stored over it, so the next block
        // chains from this one.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }
    
    private static void encodeLongs(final byte[] output, final long[] input, final int len) {
        int j = 0;
        for (int i = 0; i < len; i += 4) {
            // Writes each word little-endian, low byte first; len counts output bytes, four per
            // input word.
            output[i] = (byte)(input[j] & 0xFFL);
            output[i + 1] = (byte)(input[j] >>> 8 & 0xFFL);
            output[i + 2] = (byte)(input[j] >>> 16 & 0xFFL);
            output[i + 3] = (byte)(input[j] >>> 24 & 0xFFL);
            ++j;
        }
    }
    
    private static long rotateLeft(final int x, final int n) {
        // Rotates the int as a 32-bit value. The int result then widens to long with sign
        // extension, giving high bits that the rest of the class ignores.
        return x << n | x >>> 32 - n;
    }
    
    private static long toUnsigned(final byte param) {
        if (param >= 0) {
            return param;
        }
        // Maps -128..-1 to 128..255.
        return 0xFF & param;
    }
    
    public static final String hash(final String param) {
        // A new instance for each call means no state is kept between hashes.
        Md5 md5 = new Md5();
        return md5.digest(param);
    }
}
