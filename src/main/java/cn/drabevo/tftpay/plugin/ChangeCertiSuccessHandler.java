/*
 * Ends the password-change success screen. Any message, whatever its code, dismisses the progress
 * dialog if one exists and then finishes the activity.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

final class ChangeCertiSuccessHandler extends Handler {

    private ChangeCertiSuccessActivity activity;

    ChangeCertiSuccessHandler(ChangeCertiSuccessActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        activity.finish();
    }
}
