/*
 * Main-thread handler for TFT_BusinessPayways that first closes any showing progress dialog, then
 * routes card-list results by message code to the owner's success and failure callbacks. The
 * dialog is closed before the switch on every message, so an unlisted code still ends the loading
 * state.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.message.MeCardListRequest;
import cn.drabevo.tftpay.plugin.message.MeCardListMessage;

class BusinessPaywaysHandler extends Handler {
    final TFT_BusinessPayways owner;

    BusinessPaywaysHandler(final TFT_BusinessPayways owner) {
        this.owner = owner;
    }

    public void handleMessage(final Message msg) {
        // Logged before dispatch, so unknown codes still leave a trace.
        owner.logger.log("recv msg， code:---" + msg.what);
        if ((owner.progressDialog != null) && (owner.progressDialog.isShowing())) {
            owner.progressDialog.dismiss();
        }
        // 2000x codes carry a MeCardListMessage and 1000x codes a MeCardListRequest, or the cast throws.
        // Other codes only close the dialog.
        switch (msg.what) {
            case 20001:
                owner.onPaySuccess((MeCardListMessage) msg.obj);
                break;
            case 10001:
                owner.onCardQuerySuccess((MeCardListRequest) msg.obj);
                break;
            case 20002:
                owner.onPayFailure((MeCardListMessage) msg.obj);
                break;
            case 10002:
                owner.onCardQueryFailure((MeCardListRequest) msg.obj);
        }
    }
}
