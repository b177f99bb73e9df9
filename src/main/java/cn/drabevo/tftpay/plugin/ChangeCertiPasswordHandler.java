/*
 * Applies the codes from ChangeCertiPasswordThread on the UI thread after dismissing any showing
 * progress dialog. Code 0 shows the re-encryption error text, 1 resets AppState.certPasswordErrors
 * and opens the success screen, 2 counts a wrong old password and warns, and 3 reports the lock.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

final class ChangeCertiPasswordHandler extends Handler {

    private ChangeCertiPasswordActivity activity;

    ChangeCertiPasswordHandler(ChangeCertiPasswordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Unlike CertiCheckPasswordHandler, this handler tolerates a progressDialog that was never
        // created.
        if (activity.progressDialog != null
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (msg.what) {
            case 0:
                // Shows the text from reencryptResult, which ChangeCertiPasswordThread sets
                // before sending 0.
                Toast.makeText(activity.context,
                        activity.reencryptResult.returnMessage, Toast.LENGTH_LONG).show();
                break;
            case 1:
                //赋初值让证书状态为0
                AppState.certPasswordErrors = 0;
                Intent i = new Intent(activity.context,
                        ChangeCertiSuccessActivity.class);
                activity.startActivity(i);
                activity.finish();
                break;
            case 2:
                // This screen shares the counter with the certificate check screen. For example,
                // one wrong entry there followed by one here makes the count 2, and the dialog
                // shows 1 remaining try.
                AppState.certPasswordErrors++;
                int k = 3 - AppState.certPasswordErrors;
                DialogUtils.createMessageDialog(
                        activity,
                        "密码输入错误，输入错误超过3次，" + "密码将被锁定3小时，" + "您还有"
                                + k + "次机会，" + "请慎重！", null, false);
                break;
            case 3:
                DialogUtils.createMessageDialog(
                        activity,
                        "您的证书密码输入错误次数超过3次，"
                                + "已经被锁定3小时，"
                                + "请在3小时后再来支付！", null, false);
                break;

            default:
                break;
        }
    }
}
