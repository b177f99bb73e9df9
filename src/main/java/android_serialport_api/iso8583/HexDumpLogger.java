/*
 * When the public enabled flag is set, logs a label, the byte count and each byte as two lowercase
 * hex digits plus a space; null data is logged as "null".
 */
package android_serialport_api.iso8583;

import android_serialport_api.card.util.DebugLog;

public class HexDumpLogger {
    private static final String TAG = HexDumpLogger.class.getSimpleName();

    /**
     * Turning this off skips building the string entirely.
     */
    public static boolean enabled = true;
    public static void dump(byte[] data, int offset, int len, String msg) {
        if (enabled) {
            StringBuffer SB = new StringBuffer();

            SB.append(msg + "[" + len + "]:");

            if ( null == data ) {
                SB.append("null");
            } else {
                int i;
                for ( i = 0; i < len; i++) {
                    int v = (data[i + offset] & 0xff);
                    if (v < 0x10) SB.append("0");
                    SB.append(Integer.toHexString(v) + " ");
                }
            }
            DebugLog.info(TAG, SB.toString());
        }
    }


}
