/*
 * TimerTask that calls CheckScheduler.check on the timer's thread each time the schedule fires.
 */
package cn.drabevo.tftpay.plugin;

import java.util.TimerTask;

class CheckTask extends TimerTask {
    final CheckScheduler owner;

    CheckTask(final CheckScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.check();
    }
}
