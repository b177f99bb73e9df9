/*
 * Handles request results for the entry screen on the handler's thread. Both failure (1000) and
 * success (6000) dismiss the progress dialog, and a failure also replaces any open alert with a
 * message dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

class EnterHandler extends Handler {

    final TFT_EnterActivity activity;

    EnterHandler(final TFT_EnterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000: {// request failed
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            
            if (activity.alertDialog != null) {
                activity.alertDialog.dismiss();
            }
            // Any obj is shown through toString(); with none, the payException resource text is
            // used.
            String message = msg.obj == null ? activity
                    .getString(R.string.payException) : msg.obj
                    .toString();
            activity.alertDialog = DialogUtils.createMessageDialog(activity,
                    message, null, false);
            break;
        }
        case 6000:{// request succeeded
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss();
            }
            break;
        }
        }

    }

}
