/*
 * Broadcast receiver that logs and finishes its BaseActivity on any broadcast it receives; the
 * intent's action and extras are not checked.
 */
package cn.drabevo.tftpay.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
    final BaseActivity owner;

    FinishReceiver(final BaseActivity owner) {
        this.owner = owner;
    }

    public void onReceive(final Context context, final Intent intent) {
        this.owner.logger.log("finish--finish(" + this);
        this.owner.finish();
    }
}
