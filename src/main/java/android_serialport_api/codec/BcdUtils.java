/*
 * Converts between integers, packed BCD bytes and hex text. BCD uses two decimal digits per byte
 * and hex text uses two lowercase characters per byte. The BCD decoder uses pow for each digit's
 * place value, and hexToBytes uses the charToNibble table that the static initializer fills before
 * any call.
 */
package android_serialport_api.codec;

public class BcdUtils {
    /**
     * Reads bcdlength bytes from offset as 2×bcdlength digits, most significant first. The high
     * nibble is weighted by 10^(len-1) and the low nibble by a tenth of that, and len drops by two
     * per byte. Example: 0x12 0x34 gives 1000+200, then 30+4, for a total of 1234.
     */
    public static int bcdToInt(byte[] data, int offset, int bcdlength)
    {
        int total;
        int len = bcdlength * 2;
        int power = 1;

        total = 0;
        for ( int i = 0; i < bcdlength; i++)
        {
            // Maps the signed byte to 0–255 so the split by 16 works for bytes above 0x7F.
            int v = (data[offset + i] >= 0 ? data[offset + i] : 256 + data[offset + i]);
            total += (v / 16) * (power = pow(10, (len - 1))) + ((v % 16) * power / 10);
            len -= 2;

        }
        return total;
    }

    public static String bytesToHex(byte[] bytes) {
        return BcdUtils.toHexRange(bytes, 0, bytes.length);
    }

    /**
     * Indexed by ASCII code; entries other than 0-9, a-f and A-F stay 0, so any other character
     * below 128 decodes as nibble 0.
     */
    static byte[] charToNibble = new byte[128];
    private static void initLookup() {
        for (int i = 0; i <= '9' - '0'; i += 1)
            charToNibble['0' + i] = (byte) (i);

        for (int i = 0; i <= 'f' - 'a'; i += 1)
            charToNibble['a' + i] = (byte) (i + 10);

        for (int i = 0; i <= 'F' - 'A'; i += 1)
            charToNibble['A' + i] = (byte) (i + 10);
    }
    static {
        initLookup();
    }

    private static byte nibbleOf(char ch) {
        return charToNibble[ch];
    }


    /**
     * Fills bytes from the last one backward, two decimal digits each, and stops once the
     * remaining value is zero, leaving the leading bytes 0. Example: 1234 with length 2 puts 0x34
     * in byte 1, then i=12 puts 0x12 in byte 0. Digits that do not fit in bcdlength bytes are
     * dropped.
     */
    public static byte[] intToBcd(int i, int bcdlength)
    {
        byte[] result;
        int v, r;

        result = new byte[bcdlength];

        for (int n = 1; n <= bcdlength; n++)
        {
            r = i % 100;

            result[bcdlength - n] = (byte)(((r / 10) << 4) + r % 10);
            v = (i - r);
            if (v == 0) break;

            i = v / 100;
        }

        return result;
    }


    public static byte[] hexToBytes(String s) {
        // An odd-length string is padded with 'f' so the last character gets a low nibble, e.g.
        // "1a2" becomes 0x1a 0x2f.
        s = s + (s.length() % 2 != 0 ? "f" : "");
        byte[] b = new byte[s.length() / 2];
        char[] c = s.toCharArray();
        for (int i = 0; i < b.length; i++) {
            int pos = i * 2;
            b[i] = (byte) (nibbleOf(c[pos]) << 4 | nibbleOf(c[pos + 1]));
        }
        return b;
    }



    /**
     * Multiplies i1 by itself i2-1 times; for i2 of 1 or less the loop does not run and i1 itself
     * is returned.
     */
    static public int pow(int i1, int i2)
    {
        int v;

        v = i1;
        for (int i = 1; i < i2; i++)
            v *= i1;

        return v;
    }


    static public String toHexRange(byte[] data, int offset, int length)
    {
        StringBuffer Result;
        int i;

        Result = new StringBuffer();

        for (i = 0; i < length; i++)
        {
            // Masks the byte to 0–255 and pads with "0" so each byte always yields two lowercase
            // digits.
            int v = (data[i + offset] & 0xff);
            if (v < 0x10) Result.append("0");
            Result.append(Integer.toHexString(v));
        }

        return Result.toString();
    }

    static byte hexDigits[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String byteToHex(byte b) {
        return toHexRange(new byte[] { b }, 0, 1);
    }

    // 2-byte big-endian binary length, as BitmapMessage.readMessage decodes it
    public static byte[] lengthToBytes(int len) {
        return new byte[] { (byte) (len >> 8), (byte) len };
    }

    /**
     * Only the low byte of b is decoded, as two BCD digits.
     */
    public static int bcdToInt(int b) {
        return bcdToInt(new byte[] { (byte) b }, 0, 1);
    }

    /**
     * Splits s into two big-endian bytes and reads them as four BCD digits, e.g. 0x1234 gives
     * 1234.
     */
    public static int bcdToInt(short s) {
        return bcdToInt(lengthToBytes(s), 0, 2);
    }

    /**
     * Fixed at two bytes, so values above 9999 lose their high digits.
     */
    public static byte[] intToBcd(int i) {
        return intToBcd(i, 2);
    }
}
