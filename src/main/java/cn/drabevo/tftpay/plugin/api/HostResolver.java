/*
 * Chooses where a request goes. getHost picks one of two fixed hosts from the application's
 * bank-card setting, and getPort picks one of two ports by business code. Both results then pass
 * through the tftpay.server system property, which can replace them.
 */
package cn.drabevo.tftpay.plugin.api;

import cn.drabevo.tftpay.plugin.TFT_Application;

import java.util.Arrays;

public class HostResolver {
    // business codes served on the alternate port
    private static final String[] specialCodes= {"580001","BNK0006","BNK0007"};
    
    public static String getHost(String code){    
        if(TFT_Application.getInstance().isBankCardEnabled()){
        	return host("203.0.113.10");
        } else {
        	return host("pay.server.example");
        }
    }
    
    public static int getPort(String code){    
        // Codes in specialCodes get 6678 and every other code, null included, gets 6677, before
        // port applies any remapping.
        return port(Arrays.asList(specialCodes).contains(code)?6678:6677);
    }

    // The setting tftpay.server = host[,codePort=realPort...] points the code's addresses at
    // another server; without it they stay.
    public static String host(String host){
        String s = System.getProperty("tftpay.server");
        return s == null ? host : s.split(",")[0];
    }

    public static int port(int port){
        String s = System.getProperty("tftpay.server");
        String[] parts = s == null ? new String[0] : s.split(",");
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=");
            // Example: with tftpay.server=h,6678=7000, port(6678) returns 7000 and port(6677)
            // returns 6677. An entry without '=' or with a non-numeric side throws instead.
            if (Integer.parseInt(kv[0].trim()) == port) {
                return Integer.parseInt(kv[1].trim());
            }
        }
        return port;
    }
}
