package cn.drabevo.tftpay.plugin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static fields shared across the whole process. Nothing here synchronizes access, so writes from
 * other threads need care.
 */
public final class AppState {

    public static List pendingItems = new ArrayList();
    
    public static boolean debugMode = false;
    public static int status = 0;
    
    private static boolean firstRun = true;
    
    public static boolean updateAvailable = false;
    public static String lastMessage = "";
    public static int retryCount;
    public static int maxRetryCount;

}
