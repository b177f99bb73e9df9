package cn.drabevo.tftpay.plugin;

import android.app.Application;

import cn.drabevo.tftpay.plugin.callback.PayCallback;

public class TempusApplication extends Application {
    private static TempusApplication instance;

    private PayCallback serviceClient;

    private String publicKey;
    private String privateKey;
    
    public static TempusApplication getInstance() {
        return instance;
    }

    public final PayCallback getServiceClient() {
        return this.serviceClient;
    }

    public final void setServiceClient(final PayCallback serviceClient) {
        this.serviceClient = serviceClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.publicKey = getString(R.string.publickey);
        this.privateKey = getString(R.string.privatekey);
    }

}
