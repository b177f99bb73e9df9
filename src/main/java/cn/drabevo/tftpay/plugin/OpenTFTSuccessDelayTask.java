/*
 * Schedules code 0 three seconds ahead and then clears and reloads AccountManager.account. The
 * three seconds therefore start counting before the reload, unlike in ChangeCertiSuccessDelayTask.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.util.AccountManager;

final class OpenTFTSuccessDelayTask implements Runnable {

    private OpenTFTSuccssActivity activity;

    OpenTFTSuccessDelayTask(OpenTFTSuccssActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.handler.sendEmptyMessageDelayed(0, 3000);
        AccountManager.account = null;
        AccountManager.init(this.activity.context);
    }
}
