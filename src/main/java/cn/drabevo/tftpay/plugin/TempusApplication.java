/*
 * Application subclass that stores a static reference to itself in onCreate, so getInstance()
 * returns null until then. It also holds a settable ServiceClient and at startup reads the
 * publickey and privatekey string resources into fields.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Application;

import cn.drabevo.tftpay.plugin.service.ServiceClient;

public class TempusApplication extends Application {
    private static TempusApplication instance;

    private ServiceClient serviceClient;

    private String publicKey;
    private String privateKey;
    
    public static TempusApplication getInstance() {
        return instance;
    }

    public final ServiceClient getServiceClient() {
        return this.serviceClient;
    }

    public final void setServiceClient(final ServiceClient serviceClient) {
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
