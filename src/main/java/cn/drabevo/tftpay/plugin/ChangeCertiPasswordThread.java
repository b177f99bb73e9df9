/*
 * Changes the certificate password off the UI thread in two steps. It first loads the user key
 * with oldPassword as a check, and only if that succeeds does it re-encrypt with confirmPassword.
 * Both results are stored on the activity before the handler is told: 0 means re-encryption
 * failed, 1 means success, 2 means a wrong old password and 3 means the lock code.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.pin.CertUtil;

final class ChangeCertiPasswordThread extends Thread {

    private ChangeCertiPasswordActivity activity;

    ChangeCertiPasswordThread(ChangeCertiPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.userKeyResult = CertUtil.loadUserKey(
                activity.context, activity.oldPassword);
        if ("0000000000".equals(activity.userKeyResult.errorCode)) {
            activity.reencryptResult =
                    CertUtil.reencryptCert(activity.context,
                            activity.oldPassword, activity.confirmPassword);
            if(!"0000000000".equals(activity.reencryptResult.errorCode)) {
                activity.handler.sendEmptyMessage(0);
            } else {
                activity.handler.sendEmptyMessage(1);
            }
        } else if("9000000022".equals(activity.userKeyResult.errorCode)) {
            activity.handler.sendEmptyMessage(3);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
