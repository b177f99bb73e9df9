/*
 * Shows the obj of message 0 as a long toast; String.valueOf turns a null obj into the text null.
 * Every message, this one included, is then passed to the base Handler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoadingTFTToastHandler extends Handler {

    final TFT_LoadingTFT activity;

    LoadingTFTToastHandler(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:// show the message text as a toast
            Toast.makeText(activity.context, String.valueOf(msg.obj),
                    Toast.LENGTH_LONG).show();
            break;
        }
        super.handleMessage(msg);
    }
}
