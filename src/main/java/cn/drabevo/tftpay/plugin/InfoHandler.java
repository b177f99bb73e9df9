/*
 * Updates the card-info activity's UI from posted messages: result dialogs, SMS request feedback
 * and the countdown label on the get-code button. Each new dialog replaces the existing
 * alertDialog, so at most one alert from this handler stays open.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 刷卡方信息提交Activity的消息处理Handler
 *
 */
class InfoHandler extends Handler {
    final TFT_PayCenter_Shuaka_Info owner;

    InfoHandler(TFT_PayCenter_Shuaka_Info activity) {
        this.owner = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;
            // Code 1000 closes any progress and alert dialogs, then shows obj as the message; obj
            // is cast to String, so it must be one.
            case 1000:
                if (this.owner.progressDialog != null)
                    this.owner.progressDialog.dismiss();
                if (this.owner.alertDialog != null)
                    this.owner.alertDialog.dismiss();
                this.owner.alertDialog = cn.drabevo.tftpay.plugin.util.DialogUtils.createMessageDialog(this.owner, (String) message.obj,
                        null, false);
                break;
            // Code 10001 only shows a success toast and leaves all dialogs as they are.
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
                // Code 20001 locks the button and shows the seconds left, so an obj of 45 gives
                // the getsms text followed by "(45)".
                this.owner.getCodeButton.setEnabled(false);
                this.owner.getCodeButton.setClickable(false);
                this.owner.getCodeButton.setText(this.owner.getString(R.string.getsms) + "(" + message.obj.toString() + ")");
                break;
            case 20002:
                // Code 20002 restores the plain label and re-enables the button when the countdown
                // reaches zero.
                this.owner.getCodeButton.setText(this.owner.getString(R.string.getsms));
                this.owner.getCodeButton.setEnabled(true);
                this.owner.getCodeButton.setClickable(true);
                break;
        }
        super.handleMessage(message);
    }

}
