/*
 * Applies the results of the safety center's worker threads on the UI thread after dismissing any
 * showing progress dialog. Codes 0 and 1 open the two password recovery screens, and 2 shows the
 * request's error text. Codes 3 and 4 come from CertiQueryThread: 3 asks whether to update and 4
 * reports that there is no update.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

final class SafetyCenterHandler extends Handler {

    private SafetyCenterActivity activity;

    SafetyCenterHandler(SafetyCenterActivity safetyCenterActivity) {
        super();
        this.activity = safetyCenterActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (msg.what) {
            case 0://调用找回证书密码
                activity.startActivity(new Intent(
                        activity.context,
                        FindCertiPasswordActivity.class));
                break;
            case 1:
                Intent intent = new Intent(
                        activity.context,
                        FindCertiPasswordChildActivity.class);
                activity.startActivity(intent);
                break;
            case 2:
                //请求失败，显示返回的错误信息
                String message = activity.requestResult.returnMessage;
                if (message != null && !"".equals(message)) {
                    Toast.makeText(activity.context, message,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity.context, "了",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                // The dialog is kept in updateDialog, and its buttons go to updateClickListener.
                // CertiQueryThread stores updateUrl before sending 3.
                activity.updateDialog = DialogUtils.createMessageDialog(
                        activity,
                        "检查到新版本，是否立即更新？", activity.updateClickListener, true);
                break;
            case 4:
                Toast.makeText(activity.context,
                        R.string.noupdate, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
