/*
 * Clears the cached AccountManager.account and reloads it with init. Only after the reload does it
 * schedule code 0 two seconds ahead, so the success screen closes after the account is reloaded.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.util.AccountManager;

final class ChangeCertiSuccessDelayTask implements Runnable {

    private ChangeCertiSuccessActivity activity;

    ChangeCertiSuccessDelayTask(ChangeCertiSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AccountManager.account = null;
        AccountManager.init(activity.context);
        activity.handler.sendEmptyMessageDelayed(0, 2000);
    }
}
