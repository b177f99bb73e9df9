package cn.drabevo.tftpay.plugin.api;

import cn.drabevo.tftpay.plugin.TFT_Application;

import java.util.Arrays;

public class HostResolver {
    // business codes served on the alternate port
    private static final String[] specialCodes= {"580001","BNK0006","BNK0007"};
    
    public static String getHost(String code){    
        if(TFT_Application.getInstance().isBankCardEnabled()){
        	return "203.0.113.10";
        } else {
        	return "pay.server.example";
        }
    }
    
    public static int getPort(String code){    
        return Arrays.asList(specialCodes).contains(code)?6678:6677;
    }
}
