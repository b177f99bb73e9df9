/*
 * Runs the dialog's callback, if one is set, on the AsyncTask background thread, passing the
 * dialog and its tag as the payload.
 */
package cn.drabevo.tftpay.plugin.pos.ui;

import android.os.AsyncTask;

class DialogTask extends AsyncTask<Boolean, Boolean, Boolean> {
	final LoadingDialog dialog;
	DialogTask(LoadingDialog dialog) {
		super();
		this.dialog = dialog;
	}

	protected Boolean doInBackground(Boolean... params) {
		if (dialog.callback!=null) {
			dialog.callback.onPrepare(dialog, dialog.tag);
		}
		return false;
	}
}
