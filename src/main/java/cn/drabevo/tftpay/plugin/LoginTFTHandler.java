/*
 * Handles login results on the handler's thread, first dismissing the progress dialog if it is
 * showing, for every message. Success (10000) calls finishOnResult, and failure (10001) stores a
 * message dialog in alertDialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

class LoginTFTHandler extends Handler {

    final TFT_LoginTFT activity;

    LoginTFTHandler(TFT_LoginTFT activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.progressDialog != null
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (msg.what) {
        case 10000:// login succeeded
            activity.finishOnResult();
            break;
        case 10001: {// login failed
            // The failure message must carry a non-null obj, since its toString() becomes the
            // dialog text.
            String errorMessage = msg.obj.toString();
            activity.alertDialog = DialogUtils.createMessageDialog(activity,
                    errorMessage, null, false);
            break;
        }
        }

    }
}
