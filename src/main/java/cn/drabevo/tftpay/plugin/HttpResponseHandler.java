/*
 * Receives network results for the self-check activity and routes them by message code; codes
 * other than 0, 1 and 2 are ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import java.io.StringReader;

/**
 * 网络请求Handler
 *
 */
class HttpResponseHandler extends Handler {
    final SelfCheckActivity owner;

    HttpResponseHandler(SelfCheckActivity activity) {
        this.owner = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            // Code 0 is a timeout: the pay state is reset before the timeout text is shown.
            case 0:
                this.owner.resetPayState();
                this.owner.showMessageRes(R.string.net_timeout);
                break;
            case 1:
                // Code 1 carries the response body as a String, which is parsed into the owner's
                // shared posTransaction before that object is passed to onNetConnectFinish.
                String response = (String) message.obj;
                this.owner.posTransaction.parseXml(new StringReader(response));
                this.owner.onNetConnectFinish(this.owner.posTransaction);
                break;
            case 2:
                this.owner.resetPayState();
                // Code 2 appends arg1 to the net_fail text, so an arg1 of 404 shows that text
                // followed by 404.
                int errorCode = message.arg1;
                this.owner.showMessage(this.owner.getResources()
                        .getString(R.string.net_fail) + errorCode);
                break;
        }

    }

}
