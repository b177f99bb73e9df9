/*
 * Turns the codes from CertiButtonClickThread into UI actions on the main thread, after first
 * dismissing the progress dialog if it is showing. Codes 0, 2, 6 and 8 reset the shared
 * AppState.certPasswordErrors counter and move on to another screen or close this one. Code 1 adds
 * one to that counter and warns how many tries remain, and 7 reports the lock. Codes 3, 4, 5 and
 * 11 show toasts.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

final class CertiCheckPasswordHandler extends Handler {

    private CertiCheckPasswordActivity activity;

    CertiCheckPasswordHandler(CertiCheckPasswordActivity certiCheckPasswordActivity) {
        super();
        this.activity = certiCheckPasswordActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // progressDialog is read without a null check, so it must exist before any message
        // arrives.
        if (this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        switch (msg.what) {
            case 0:        //校验密码成功，显示证书
                // Clearing the counter on success lets the next failure start again from three
                // remaining tries.
                AppState.certPasswordErrors = 0;
                Intent i = new Intent(activity.context, ShowCerActivity.class);
                // finish after startActivity removes this password screen from the back stack, so
                // Back from the next screen does not return here.
                activity.startActivity(i);
                activity.finish();
                break;
            case 1:        //验证密码失败
                // AppState.certPasswordErrors counts wrong passwords, and the remaining tries are 3 minus that
                // count. For example, after the first wrong entry status is 1 and the dialog shows
                // 2.
                AppState.certPasswordErrors++;
                int k = 3 - AppState.certPasswordErrors;
                DialogUtils.createMessageDialog(
                        activity,
                        "密码输入错误，输入错误超过3次，"
                                + "密码将被锁定3小时，"
                                + "您还有" + k + "次机会，"
                                + "请慎重！", null, false);
                break;
            case 2:
                AppState.certPasswordErrors = 0;
                Intent j = new Intent(activity.context, CertiUpdateSuccessActivity.class);
                activity.startActivity(j);
                activity.finish();
                break;
            case 3:
                Toast.makeText(activity.context, "证书升级失败!", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(activity.context, R.string.certiNull, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(activity.context, R.string.certiMisstake, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                AppState.certPasswordErrors = 0;
                Intent certiCard = new Intent(activity.context, AddBankCardActivity.class);
                // The password that loadUserKey just accepted is handed on to the add-card screen.
                certiCard.putExtra("cfcapwd", activity.certiPassword);
                activity.startActivity(certiCard);
                activity.finish();
                break;
            case 7:
                // Code 7 leaves the counter as it is and only shows the lock message.
                DialogUtils.createMessageDialog(
                        activity,
                        "您的证书密码输入错误次数超过3次，已经被锁定3小时，请在3小时后再来支付！",
                        null, false);
                break;
            case 8:
                AppState.certPasswordErrors = 0;
                Toast.makeText(activity.context, "删除银行卡成功！", Toast.LENGTH_LONG).show();
                AppState.updateAvailable = true;
                activity.finish();
                break;
            case 11:
                // The thread sets cardEditResult before sending 11, because the text shown is read
                // from it.
                Toast.makeText(activity.context, activity.cardEditResult.returnMessage,
                        Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
