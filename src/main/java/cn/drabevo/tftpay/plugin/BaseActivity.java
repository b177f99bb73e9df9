/*
 * Base activity for the plugin's screens. On creation it hides the title bar and records the
 * display size, both on itself and in the shared ScreenConfig fields. It also registers an
 * ExitReceiver for the "com.drabevo.app.exit" broadcast, so that one broadcast finishes each live
 * subclass. On destruction it dismisses the progress and alert dialogs that subclasses and their
 * handlers keep in the protected fields, then unregisters the receiver.
 */
package cn.drabevo.tftpay.plugin;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

import cn.drabevo.tftpay.plugin.config.ScreenConfig;
import cn.drabevo.tftpay.plugin.util.Logger;

public class BaseActivity extends ActivityGroup {
    protected Context context;
    protected Logger logger = new Logger();
    protected int screenWidth;
    protected int screenHeight;
    protected Dialog progressDialog;
    protected Dialog alertDialog;
    protected boolean pending;
    private BroadcastReceiver exitReceiver = new ExitReceiver(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before a content view is set, and subclasses set theirs after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // ScreenConfig is static, so the last activity created sets the size; LoadingDialog reads
        // screenWidth from it.
        ScreenConfig.screenWidth = this.screenWidth;
        ScreenConfig.screenHeight = this.screenHeight;
        logger.log("screenWeight---" + ScreenConfig.screenWidth + "screenHeight---" + ScreenConfig.screenHeight);
        IntentFilter filter = new IntentFilter("com.drabevo.app.exit");
        registerReceiver(this.exitReceiver, filter);
    }

    protected void onDestroy() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        // This pairs with the registerReceiver call in onCreate, and Android throws when
        // unregistering a receiver that was never registered.
        this.unregisterReceiver(this.exitReceiver);
        super.onDestroy();
    }
}
