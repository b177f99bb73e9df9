/*
 * Converts between a list of field numbers 1–64 and the 8-byte bitmap that marks them, with field
 * 1 as the high bit of byte 0.
 */
package android_serialport_api.iso8583;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static int[] bitMasks = {
            0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
    };

    /**
     * Position p sets mask (p-1)%8 in byte (p-1)/8, e.g. 39 sets 0x02 in byte 4. The order of
     * positions and duplicates among them do not change the result.
     */
    public static byte[] toBitmap(byte[] positions) {
        byte[] arr = new byte[8];
        for (int i = 0; i < positions.length; i++) {
            int byteIdx = (positions[i] - 1) / 8;
            int bitIdx = (positions[i] - 1) % 8;
            arr[byteIdx] |= bitMasks[bitIdx];
        }
        return arr;
    }

    /**
     * Returns the set positions in ascending order.
     */
    public static byte[] toPositions(byte[] bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i <= 64; i++) {
            int byteIdx = (i - 1) / 8;
            int bitIdx = (i - 1) % 8;
            if ((bitmap[byteIdx] & bitMasks[bitIdx]) > 0)
                out.write(i);
        }
        return out.toByteArray();
    }
}
