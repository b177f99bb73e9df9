/*
 * Runs a repeating device self-check for PeriodicCheckService on a java.util.Timer. start
 * schedules a CheckTask. Each run calls check, which writes tkey, PSAM, app and network readiness
 * flags into the static SelfCheckActivity.deviceStatus. It reads SelfCheckActivity.sdkInstance,
 * the service's "config_info" preferences and the connectivity service to do so. stop cancels the
 * timer, and a cancelled Timer cannot be scheduled again, so restarting needs a new scheduler.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android_serialport_api.card.util.DebugLog;

import cn.drabevo.tftpay.plugin.pos.response.BaseResponse;
import cn.drabevo.tftpay.plugin.pos.util.DeviceInfo;

import java.util.Timer;

class CheckScheduler {
    final PeriodicCheckService service;
    Timer timer;
    int period;

    public CheckScheduler(final PeriodicCheckService service, final int period) {
        super();
        // Overwritten by the constructor argument two lines below, so this one-day value never
        // takes effect.
        this.period = 24 * 60 * 60 * 1000;
        this.service = service;
        this.period = period;
        this.timer = new Timer();
    }

    public void start() {
        // Delay and period are both period, so with 60000 the first check runs one minute after
        // start, not at once.
        this.timer.schedule(new CheckTask(this), this.period, this.period);
    }

    /**
     * Refreshes deviceStatus's readiness flags on the timer thread. If either shared static is null,
     * the service stops itself instead.
     */
    protected void check() {
        if ((SelfCheckActivity.sdkInstance != null) && (SelfCheckActivity.deviceStatus != null)) {
            String key = SelfCheckActivity.sdkInstance.getKey();

            // A null or empty key marks the tkey as not ready.
            if ((key != null) && (!"".equals(key))) {
                SelfCheckActivity.deviceStatus.tkeyOk = true;
            } else {
                SelfCheckActivity.deviceStatus.tkeyOk = false;
            }

            SharedPreferences sp = this.service.getSharedPreferences("config_info", Context.MODE_PRIVATE);
            key = sp.getString("sn", "");
            DebugLog.debug(PeriodicCheckService.TAG, "keyCihper =" + key);
            // Only a stored "sn" that is non-blank after trim counts, so "  " gives psamOk false.
            if ((key != null) && (!"".equals(key.trim()))) {
                SelfCheckActivity.deviceStatus.psamOk = true;
            } else {
                SelfCheckActivity.deviceStatus.psamOk = false;
            }

            // The app flag needs the SDK GUID to equal the device GUID and the stored TermSeqId to
            // equal BaseResponse.termSeqId.
            String guidSDK = SelfCheckActivity.sdkInstance.getGuid();
            String GUID = DeviceInfo.getGuid(this.service.getApplicationContext());
            String SeqId = sp.getString("TermSeqId", "");

            // GUID and BaseResponse.termSeqId are the receivers and must be non-null. Both
            // comparisons ignore case.
            if ((GUID.equalsIgnoreCase(guidSDK)) && (BaseResponse.termSeqId.equalsIgnoreCase(SeqId))) {
                SelfCheckActivity.deviceStatus.appOk = true;
            } else {
                SelfCheckActivity.deviceStatus.appOk = false;
            }
            ConnectivityManager cm = (ConnectivityManager) this.service.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, clears netOk.
            if ((networkInfo != null) && (networkInfo.isConnected())) {
                SelfCheckActivity.deviceStatus.netOk = true;
            } else {
                SelfCheckActivity.deviceStatus.netOk = false;
            }
            DebugLog.debug(PeriodicCheckService.TAG, " check result =" + SelfCheckActivity.deviceStatus.isAllOk() + SelfCheckActivity.deviceStatus);
        } else {
            this.service.stopSelf();
        }
    }

    public void stop() {
        this.timer.cancel();
    }
}
