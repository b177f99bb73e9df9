/*
 * Turns results from worker code and the SMS countdown into changes on the credit card detail
 * screen, running on the handler's thread. It handles order checks, card lookups, countdown ticks,
 * SMS code requests and payment results. Depending on the message it dismisses the progress
 * dialog, fills card fields, toggles the SMS button, shows a toast or a message dialog, or reports
 * an order exception to the app-wide callback and closes the screen.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.message.CardInfoMessage;
import cn.drabevo.tftpay.plugin.message.SendVerifyCodeMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;

class CreditDetailedHandler extends Handler {

    final TFT_CreditDetailedActivity activity;

    CreditDetailedHandler(TFT_CreditDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000: {// order exception
            TftMessage message = (TftMessage) msg.obj;
            activity.showToast(message.getErrorMsg());

            // The callback may be null when no caller registered one; the result 1 is only sent
            // when it exists, but the activity finishes either way.
            PayCallback payStatusCallback = TFT_Application.getInstance()
                    .getCallback();
            String statusText = activity
                    .getString(R.string.order_status_exception);
            if (payStatusCallback != null) {
                payStatusCallback
                        .onResult(1,
                                statusText);
            }
            activity.finish();
            break;
        }
        case 10001: {// first payment with this card
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            // In this case only the first-payment flag, the bank name and bankId are set, while
            // the 10002 branch hands the whole card message to fillCardInfo instead.
            activity.isFirstPayment = true;
            CardInfoMessage cardInfoMessage = (CardInfoMessage) msg
                    .obj;
            activity.bankNameText.setText(cardInfoMessage.cardBankName);
            activity.bankId = cardInfoMessage.cardBankEn;
            break;
        }
        case 10002: {// card already used before
            Log.d("Local_Message_Order_Nofirst", "");
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            activity.isFirstPayment = false;
            CardInfoMessage cardInfoMessage = (CardInfoMessage) msg
                    .obj;
            activity.fillCardInfo(cardInfoMessage);
            break;
        }
        case 20001: {// SMS countdown tick
            // obj is the seconds left, posted by CreditDetailedCountdown; for obj 57 the button
            // reads the getsms text followed by (57) and stays disabled until the 20002 message
            // arrives.
            activity.sendSmsButton.setEnabled(false);
            activity.sendSmsButton.setClickable(false);
            activity.sendSmsButton.setText(activity
                    .getString(R.string.getsms)
                    + "(" + msg.obj.toString() + ")");
            break;
        }
        case 20002: {// SMS countdown finished
            // Restores the plain label and turns the button back on, so a new code can be
            // requested.
            activity.sendSmsButton.setText(activity
                    .getString(R.string.getsms));
            activity.sendSmsButton.setEnabled(true);
            activity.sendSmsButton.setClickable(true);
            break;
        }
        case 30001: {// SMS code applied
            SendVerifyCodeMessage result = (SendVerifyCodeMessage) msg.obj;
            // The returned verification code is kept on the activity for later steps of the
            // payment.
            activity.smsCode = result.verifyCode;
            Toast.makeText(activity.context,
                    R.string.applySMSSucess, Toast.LENGTH_SHORT)
                    .show();
            break;
        }
        case 30002: {// SMS code apply failed
            String errorMessage = activity
                    .getString(R.string.applySMSFailure);
            // With no obj the applySMSFailure resource text is shown; a non-null obj must be a
            // String, or the cast throws ClassCastException.
            if (msg.obj != null) {
                errorMessage = (String) msg.obj;
            }
            // Any open alert is dismissed before the field is overwritten, so the old dialog is
            // not left on screen without a reference.
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
            activity.alertDialog = DialogUtils
                    .createMessageDialog(activity, errorMessage, null, false);
            break;
        }
        case 40001: {
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            activity.showToast("");
            break;
        }
        case 40002: {// payment failed
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            String errorMessage = activity
                    .getString(R.string.payException);
            // Same fallback as the SMS failure: payException text unless a String message came
            // with the message.
            if (msg.obj != null) {
                errorMessage = (String) msg.obj;
            }
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
            activity.alertDialog = DialogUtils
                    .createMessageDialog(activity, errorMessage, null, false);
            break;
        }
        }
    }
}
