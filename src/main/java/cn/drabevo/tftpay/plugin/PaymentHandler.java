/*
 * Drives the payment-factor activity's UI from posted messages: it shows or hides the
 * remember-info area, shows result and SMS dialogs, runs the get-code countdown label and closes
 * the progress dialog. Its codes match those the input watchers (5000/5001) and the countdown task
 * (20001/20002) send to the owner's resultHandler. Each new dialog replaces the existing
 * alertDialog, and unknown codes are ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.config.AppConfig;

/**
 * Payfactor消息处理Handler
 *
 */
class PaymentHandler extends Handler {
    final TFT_Payment_Factor owner;

    PaymentHandler(TFT_Payment_Factor activity) {
        this.owner = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 5000:
                // Code 5000 means both the name check and the certificate check passed, so the
                // remember option is shown.
                this.owner.rememberInfoLayout.setVisibility(View.VISIBLE);
                break;
            case 5001:
                // Code 5001: with remembering disabled the area is removed from the layout (GONE);
                // when it is enabled, the area is hidden but keeps its space if info is already
                // remembered, and is shown otherwise.
                if (AppConfig.isRememberEnabled()) {
                    if (AppConfig.infoRemembered)
                        this.owner.rememberInfoLayout.setVisibility(View.INVISIBLE);
                    else {
                        this.owner.rememberInfoLayout.setVisibility(View.VISIBLE);
                    }
                } else this.owner.rememberInfoLayout.setVisibility(View.GONE);

                break;
            case 1000:
                // Code 1000 falls back to the payException text when obj is null; any other obj is
                // shown through toString.
                if (this.owner.progressDialog != null)
                    this.owner.progressDialog.dismiss();
                if (this.owner.alertDialog != null)
                    this.owner.alertDialog.dismiss();
                this.owner.alertDialog = cn.drabevo.tftpay.plugin.util.DialogUtils.createMessageDialog(this.owner, message.obj == null ? this.owner.getString(R.string.payException) : message.obj
                        .toString(), null, false);
                break;
            case 10001:
                Toast.makeText(this.owner.context, R.string.applySMSSucess, Toast.LENGTH_SHORT).show();
                break;
            case 10002:
                // Code 10002 uses obj as the failure text when it is present, and the
                // applySMSFailure string otherwise.
                String failMessage = this.owner.getString(R.string.applySMSFailure);
                if (message.obj != null)
                    failMessage = (String) message.obj;
                if (this.owner.alertDialog != null)
                    this.owner.alertDialog.dismiss();
                this.owner.alertDialog = cn.drabevo.tftpay.plugin.util.DialogUtils.createMessageDialog(this.owner, failMessage, null, false);
                break;
            case 20001:
                // Code 20001 locks the button and shows the seconds left, so an obj of 90 gives
                // the getsms text followed by "(90)"; code 20002 restores it.
                this.owner.getVerifyCodeButton.setEnabled(false);
                this.owner.getVerifyCodeButton.setClickable(false);
                this.owner.getVerifyCodeButton.setText(this.owner.getString(R.string.getsms) + "(" + message.obj
                        .toString() + ")");
                break;
            case 20002:
                this.owner.getVerifyCodeButton.setText(this.owner.getString(R.string.getsms));
                this.owner.getVerifyCodeButton.setEnabled(true);
                this.owner.getVerifyCodeButton.setClickable(true);
                break;
            case 6000:
                // Code 6000 only closes the progress dialog and leaves any alert open.
                if (this.owner.progressDialog != null)
                    this.owner.progressDialog.dismiss();
                break;
        }
    }

}
