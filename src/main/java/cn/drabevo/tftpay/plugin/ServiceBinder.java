/*
 * Binder returned by PeriodicCheckService.onBind that only keeps a reference to its service.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Binder;

class ServiceBinder extends Binder {
    final PeriodicCheckService owner;

    ServiceBinder(final PeriodicCheckService owner) {
        this.owner = owner;
    }
}
