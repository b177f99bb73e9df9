package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;
import cn.drabevo.tftpay.plugin.callback.PayStatusCallback;

class LoadingTFTCancelListener implements DialogInterface.OnCancelListener {

    final TFT_LoadingTFT activity;

    LoadingTFTCancelListener(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        TFT_Application.getInstance().setCanceled(true);
        PayStatusCallback payStatusCallback = TFT_Application
                .getInstance().getPayStatusCallback();
        if (payStatusCallback != null) {
            payStatusCallback
                    .onPayResult(5,
                            activity.getString(R.string.force_update_fail));
        }
        activity.finish();
    }
};
