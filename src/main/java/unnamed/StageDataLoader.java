/*
 * Reads the fyr.bin resource: one leading byte is dropped, then five tables are read back to back.
 * Each table starts with a signed short row count. Every row then has a short record count and
 * fixed-width records: three shorts, fourteen shorts with one angle converted, five shorts, or,
 * for the fourth table, twice the count as single bytes. The tables carry no offsets, so the read
 * order must match the stream exactly. Any exception is printed, and the stream is closed in
 * finally.
 */
package unnamed;

import java.io.DataInputStream;

public final class StageDataLoader {
    public static final void load() {
        DataInputStream in = null;

        try {
            in = ImageLoader.openStream("fyr.bin");
            in.readByte();

            readTripleTable(in);
            readRotatedTable(in);
            readFiveTable(in);
            readByteRows(in);
            readTripleTableLogged(in);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    private static short[][][] readTripleTable(DataInputStream in) throws Exception {
        short rowCount = in.readShort();
        // A negative row count throws NegativeArraySizeException, which load catches and prints.
        short[][][] rows = new short[rowCount][][];

        for (int i = 0; i < rowCount; i++) {
            short colCount = in.readShort();
            short[][] cols = new short[colCount][];

            for (int j = 0; j < colCount; j++) {
                short[] entry = new short[3];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                cols[j] = entry;
            }

            rows[i] = cols;
        }

        return rows;
    }

    private static short[][][] readRotatedTable(DataInputStream in) throws Exception {
        short rowCount = in.readShort();
        short[][][] rows = new short[rowCount][][];

        for (int i = 0; i < rowCount; i++) {
            short colCount = in.readShort();
            short[][] cols = new short[colCount][];

            for (int j = 0; j < colCount; j++) {
                short[] entry = new short[14];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                entry[3] = in.readShort();

                // Convert degrees to a 256-step angle
                entry[4] = in.readShort();
                if (entry[4] < 0) {
                    entry[4] += 360;
                }
                // Maps degrees to 256 steps, counted in reverse. 90 gives 256 - 64 = 192, -90
                // becomes 270 and gives 64, and 0 gives 256 rather than wrapping to 0.
                entry[4] = (short) (256 - entry[4] * 256 / 360);

                entry[5] = in.readShort();
                entry[6] = in.readShort();
                entry[7] = in.readShort();
                entry[8] = in.readShort();
                entry[9] = in.readShort();
                entry[10] = in.readShort();
                entry[11] = in.readShort();
                entry[12] = in.readShort();
                entry[13] = in.readShort();
                cols[j] = entry;
            }

            rows[i] = cols;
        }

        return rows;
    }

    private static short[][][] readFiveTable(DataInputStream in) throws Exception {
        short rowCount = in.readShort();
        short[][][] rows = new short[rowCount][][];

        for (int i = 0; i < rowCount; i++) {
            short colCount = in.readShort();
            short[][] cols = new short[colCount][];

            for (int j = 0; j < colCount; j++) {
                short[] entry = new short[5];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                entry[3] = in.readShort();
                entry[4] = in.readShort();
                cols[j] = entry;
            }

            rows[i] = cols;
        }

        return rows;
    }

    private static short[][] readByteRows(DataInputStream in) throws Exception {
        short rowCount = in.readShort();
        short[][] rows = new short[rowCount][];

        for (int i = 0; i < rowCount; i++) {
            // The stored count is doubled, so a count of 3 reads 6 bytes.
            int len = in.readShort() << 1;
            short[] row = new short[len];
            for (int j = 0; j < len; j++) {
                // Each byte is sign-extended into a short. The row is stored inside the loop, so a
                // row whose length is zero is left null.
                row[j] = (short) in.readByte();
                rows[i] = row;
            }
        }

        return rows;
    }

    private static short[][][] readTripleTableLogged(DataInputStream in) throws Exception {
        short rowCount = in.readShort();
        short[][][] rows = new short[rowCount][][];

        for (int i = 0; i < rowCount; i++) {
            short colCount = in.readShort();
            short[][] cols = new short[colCount][];

            for (int j = 0; j < colCount; j++) {
                // Prints an empty line for each record. The records themselves match
                // readTripleTable's three shorts.
                System.out.println("");
                short[] entry = new short[3];
                entry[0] = in.readShort();
                entry[1] = in.readShort();
                entry[2] = in.readShort();
                cols[j] = entry;
            }

            rows[i] = cols;
        }

        return rows;
    }
}
