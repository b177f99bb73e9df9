/*
 * Handles cancellation of the forced-update dialog: it sets the application's loading flag,
 * reports code 5 with the force-update failure text to any registered callback, and closes the
 * owning activity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;

class ForceUpdateCancelListener implements DialogInterface.OnCancelListener {
	final TFT_LoadingTFT owner;

	ForceUpdateCancelListener(TFT_LoadingTFT loadingTFTActivity) {
		owner = loadingTFTActivity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		TFT_Application.getInstance().setLoading(true);
		PayCallback callback = TFT_Application.getInstance()
				.getCallback();
		if (callback != null) {
			callback.onResult(5,
					owner.getString(R.string.force_update_fail));
		}
		owner.finish();
	}
}
