/*
 * Converts a fixed 40 dp to pixels for the current screen density, rounding to the nearest pixel.
 */
package cn.drabevo.tftpay.plugin.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    public static int dp2px(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds, for example density 1.5 gives 40*1.5+0.5 = 60.5,
        // truncated to 60.
        return (int) (40.0f * metrics.density + 0.5f);
    }
}
