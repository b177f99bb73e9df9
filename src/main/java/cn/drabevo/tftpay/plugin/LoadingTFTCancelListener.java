/*
 * When the dialog it is attached to is cancelled, this listener calls setLoading(true) on the
 * application. It then reports result 5 with the force_update_fail text to the pay callback if one
 * is registered, and finishes the loading activity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;

class LoadingTFTCancelListener implements DialogInterface.OnCancelListener {

    final TFT_LoadingTFT activity;

    LoadingTFTCancelListener(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        TFT_Application.getInstance().setLoading(true);
        PayCallback payStatusCallback = TFT_Application
                .getInstance().getCallback();
        if (payStatusCallback != null) {
            payStatusCallback
                    .onResult(5,
                            activity.getString(R.string.force_update_fail));
        }
        activity.finish();
    }
};
