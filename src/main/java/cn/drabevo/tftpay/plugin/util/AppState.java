/*
 * Mutable static flags and counters shared across the plugin's screens; they start at the shown
 * defaults and last as long as the process.
 */
package cn.drabevo.tftpay.plugin.util;

import java.util.ArrayList;
import java.util.List;

public final class AppState {

    public static List openedPhones = new ArrayList();
    
    public static boolean rebuildPayView = false;
    public static int certPasswordErrors = 0;
    
    private static boolean firstRun = true;
    
    public static boolean updateAvailable = false;
    public static String pageType = "";
    public static int requestCode;
    public static int payResult;

}
