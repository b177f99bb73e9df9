/*
 * Main-thread handler for the payways screen. It logs each message code and closes the progress
 * dialog if it is showing. It then hands the result object to the matching activity callback:
 * codes 10001 and 10002 for the card list query, and 20001 and 20002 for payment.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.message.MeCardListMessage;
import cn.drabevo.tftpay.plugin.message.MeCardListRequest;

class PaywaysHandler extends Handler {
    final TFT_BusinessPayways activity;

    PaywaysHandler(TFT_BusinessPayways activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        this.activity.logger.log("recv msg， code:---" + msg.what);
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }

        // msg.obj is cast to the type each callback expects, so senders must attach a
        // MeCardListRequest to the 1000x codes and a MeCardListMessage to the 2000x codes; other
        // codes only close the dialog.
        switch (msg.what) {
            case 10001:
                this.activity.onCardQuerySuccess((MeCardListRequest) msg.obj);
                break;
            case 10002:
                this.activity.onCardQueryFailure((MeCardListRequest) msg.obj);
                break;
            case 20001:
                this.activity.onPaySuccess((MeCardListMessage) msg.obj);
                break;
            case 20002:
                this.activity.onPayFailure((MeCardListMessage) msg.obj);
        }

    }
}
