/*
 * BaseActivity registers this receiver for its exit broadcast; on each delivery it logs itself and
 * finishes the activity that owns it.
 */
package cn.drabevo.tftpay.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExitReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    ExitReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.logger.log("finish--finish(" + this);
        this.activity.finish();
    }
}
