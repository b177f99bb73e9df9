/*
 * Broadcast receiver tied to one BaseActivity: each intent it receives is logged under the
 * "finish" tag with this receiver and then finishes that activity, ignoring the intent's contents.
 */
package cn.drabevo.tftpay.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 接收finish()命令广播的receiver
 * 
 * @see BaseActivity
 */
final class FinishActivityReceiver extends BroadcastReceiver {
    private BaseActivity activity;

    FinishActivityReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Log.i("finish", "finish(" + this);
        this.activity.finish();
    }

}
