/*
 * Service that runs a CheckScheduler for periodic device checks. Binding and starting both read
 * the "period" extra in milliseconds, stop any earlier scheduler and start a new one. onDestroy
 * and stopService stop the current scheduler.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import android_serialport_api.card.util.DebugLog;

public class PeriodicCheckService extends Service {

    private CheckScheduler checker;
    final static String TAG = PeriodicCheckService.class.getSimpleName();

    /**
     * One binder per service instance. It holds the service and adds no methods.
     */
    private ServiceBinder binder = new ServiceBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug(TAG, "onBind--");
        // An intent without "period" gets 86,400,000 ms, which is one day.
        int period = intent.getIntExtra("period", 24 * 60 * 60 * 1000);

        // Each bind or start stops the scheduler before it and puts a fresh one in this field,
        // which onDestroy or stopService stops.
        if (checker != null) {
            checker.stop();
        }
        checker = new CheckScheduler(this, period);
        checker.start();
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy--");
        if (checker != null) {
            checker.stop();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(TAG, "onStartCommand--");
        int period = intent.getIntExtra("period", 24 * 60 * 60 * 1000);

        if (checker != null) {
            checker.stop();
        }
        checker = new CheckScheduler(this, period);
        checker.start();

        // With START_NOT_STICKY the system does not recreate the service after killing it unless a
        // new start is pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        DebugLog.debug(TAG, "stopService--");
        if (checker != null) {
            checker.stop();
        }
        return super.stopService(name);
    }
}
