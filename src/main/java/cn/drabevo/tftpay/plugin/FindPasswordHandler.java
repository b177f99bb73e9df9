/*
 * Main-thread handler for TFT_Find_LoginPassword that drives the SMS verify button and the result
 * dialogs by message code. 20001 disables the button and shows a countdown in its label, and 20002
 * restores it. 10001 and 10002 report whether the SMS request worked. 30001 and 30002 report the
 * password reset, first closing any showing alertDialog so only one dialog is tracked.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class FindPasswordHandler extends Handler {
    final TFT_Find_LoginPassword owner;

    FindPasswordHandler(final TFT_Find_LoginPassword owner) {
        this.owner = owner;
    }

    public void handleMessage(final Message msg) {
        String text;
        switch (msg.what) {
            case 20001:
                this.owner.verifyButton.setEnabled(false);
                this.owner.verifyButton.setClickable(false);
                // msg.obj must be non-null. With obj 45 the label reads the getsms text followed
                // by "(45)".
                this.owner.verifyButton
                        .setText(new StringBuilder(String.valueOf(this.owner.getString(R.string.getsms))).append("(")
                                .append(msg.obj.toString()).append(")").toString());
                break;
            case 20002:
                this.owner.verifyButton.setText(this.owner.getString(R.string.getsms));
                this.owner.verifyButton.setEnabled(true);
                this.owner.verifyButton.setClickable(true);
                break;
            case 10001:
                Toast.makeText(this.owner, R.string.applySMSSucess, Toast.LENGTH_SHORT).show();
                break;
            case 10002:
                text = this.owner.getString(R.string.applySMSFailure);
                if (msg.obj != null) {
                    text = (String) msg.obj;
                }
                // Unlike the reset dialogs, this failure dialog is not stored in alertDialog, so
                // later 30001 or 30002 messages do not close it.
                DialogUtils.createMessageDialog(this.owner, text, null, false);
                break;
            case 30001:
                if ((this.owner.alertDialog != null) && (this.owner.alertDialog.isShowing())) {
                    this.owner.alertDialog.dismiss();
                }
                // The success dialog gets a CloseClickListener built from this handler.
                this.owner.alertDialog = DialogUtils.createMessageDialog(this.owner,
                        this.owner.getString(R.string.resetloginSuccess), new CloseClickListener(this), false);
                break;
            case 30002:
                if ((this.owner.alertDialog != null) && (this.owner.alertDialog.isShowing())) {
                    this.owner.alertDialog.dismiss();
                }
                text = this.owner.getString(R.string.resetloginfailed);
                if (msg.obj != null) {
                    text = (String) msg.obj;
                }
                this.owner.alertDialog = DialogUtils.createMessageDialog(this.owner, text, null, false);
                break;
        }
    }
}
