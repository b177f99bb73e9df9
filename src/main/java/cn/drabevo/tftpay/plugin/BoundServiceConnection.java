/*
 * Binding callback for SelfCheckActivity that only logs. A connect is logged through DebugLog
 * under SelfCheckActivity.logTag and a disconnect through Log.e. Neither callback keeps the binder
 * or touches the owner.
 */
package cn.drabevo.tftpay.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import android_serialport_api.card.util.DebugLog;

class BoundServiceConnection implements ServiceConnection {
    final SelfCheckActivity owner;

    BoundServiceConnection(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    public void onServiceConnected(final ComponentName name, final IBinder service) {
        DebugLog.log(SelfCheckActivity.logTag, "-----ServiceConnection");
    }

    public void onServiceDisconnected(final ComponentName name) {
        Log.e("--------------serviceDisConnection", "-----onServiceDisconnected");
    }
}
