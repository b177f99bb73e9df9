/*
 * Main-thread handler for the registration screen, covering three flows. The SMS code request uses
 * 10001 for a toast and 10002 for an error dialog. The resend countdown fed by CountdownRunnable
 * uses 20001 for each tick and 20002 for the reset. The registration result uses 30001 for a
 * success dialog and 30002 for an error dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class RegisterHandler extends Handler {
    final TFT_RigisterTFT activity;

    RegisterHandler(TFT_RigisterTFT registerActivity) {
        this.activity = registerActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001:
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, R.string.applySMSSucess, 0).show();
                break;
            case 10002:
                String defaultMsg = this.activity.getString(R.string.applySMSFailure);
                // A non-null obj must be a String, and it replaces the default failure text.
                if (msg.obj != null) {
                    defaultMsg = (String) msg.obj;
                }

                DialogUtils.createMessageDialog(this.activity, defaultMsg, null, false);
                break;
            case 20001:
                // countdown tick: the button stays disabled and shows the remaining seconds
                this.activity.verifyCodeButton.setEnabled(false);
                this.activity.verifyCodeButton.setClickable(false);
                // With obj 42, the button reads the getsms text followed by "(42)".
                this.activity.verifyCodeButton.setText(this.activity.getString(R.string.getsms) + "(" + msg.obj.toString() + ")");
                break;
            case 20002:
                // Restores the plain label and makes the button usable again after the last tick.
                this.activity.verifyCodeButton.setText(this.activity.getString(R.string.getsms));
                this.activity.verifyCodeButton.setEnabled(true);
                this.activity.verifyCodeButton.setClickable(true);
                break;
            case 30001:
                if (this.activity.alertDialog != null && this.activity.alertDialog.isShowing()) {
                    this.activity.alertDialog.dismiss();
                }

                // Keeping the dialog in alertDialog lets BaseActivity.onDestroy dismiss it; its
                // button finishes the activity through RegisterDismissListener.
                this.activity.alertDialog = DialogUtils.createMessageDialog(
                        this.activity, this.activity.getString(R.string.register_success),
                        new RegisterDismissListener(RegisterHandler.this), false);
                break;
            case 30002:
                String messageStr = this.activity.getString(R.string.register_fail);
                if (msg.obj != null) {
                    messageStr = (String) msg.obj;
                }

                // Unlike the success dialog, this one is not stored in alertDialog.
                DialogUtils.createMessageDialog(this.activity, messageStr, null, false);
            default:
                break;
        }

    }
}
