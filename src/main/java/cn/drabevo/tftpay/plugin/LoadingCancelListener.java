/*
 * Runs when the loading dialog is cancelled. It marks the application as loading, reports result
 * code 5 with the forced-update failure text to any registered host callback, and closes the
 * activity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final TFT_LoadingTFT activity;

	LoadingCancelListener(TFT_LoadingTFT activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		TFT_Application.getInstance().setLoading(true);
		PayCallback callback = TFT_Application.getInstance().getCallback();
		if (callback != null) {
			callback.onResult(5, activity.getString(R.string.force_update_fail));
		}
		activity.finish();
	}
}
