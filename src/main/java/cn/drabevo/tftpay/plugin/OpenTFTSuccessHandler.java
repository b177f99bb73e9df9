/*
 * Ends the open-success screen. Any message, whatever its code, dismisses the progress dialog if
 * one exists and then opens ChangeCertiPasswordActivity, and finish removes this screen from the
 * back stack.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class OpenTFTSuccessHandler extends Handler {

    private OpenTFTSuccssActivity activity;

    OpenTFTSuccessHandler(OpenTFTSuccssActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
        //调用修改证书密码页面
        Intent intent = new Intent(this.activity.context,
                ChangeCertiPasswordActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
