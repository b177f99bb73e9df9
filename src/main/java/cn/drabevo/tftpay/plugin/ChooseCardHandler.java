/*
 * Runs ChooseCardActivity's UI work on the handler's thread. Code 10000 only dismisses the loading
 * dialog. Code 10001 also shows an error dialog kept in alertDialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class ChooseCardHandler extends Handler {
    final ChooseCardActivity owner;

    ChooseCardHandler(ChooseCardActivity owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        String text;
        switch (msg.what) {
            case 10000:
                if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                    this.owner.progressDialog.dismiss();
                }
                break;
            case 10001:
                if (this.owner.progressDialog != null && this.owner.progressDialog.isShowing()) {
                    this.owner.progressDialog.dismiss();
                }
                text = this.owner.getString(R.string.getBankPayParamError);
                // A null msg.obj keeps the generic getBankPayParamError text. A non-null obj must
                // be a String, or the cast throws.
                if (msg.obj != null) {
                    text = (String) msg.obj;
                }
                this.owner.alertDialog = DialogUtils.createMessageDialog(this.owner, text, null, false);
                break;
            default:
        }
    }
}
