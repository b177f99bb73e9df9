/*
 * Main-thread handler for the withdrawal screen. Code 1000 closes both dialogs and shows an error
 * message, using msg.obj's text or the payException string when obj is null. Code 6000 only closes
 * the progress dialog, and other codes are ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class WithdrawHandler extends Handler {
	final TFT_TixianActivity activity;

	WithdrawHandler(TFT_TixianActivity withdrawActivity) {
		this.activity = withdrawActivity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}

			// The old alert is dismissed before it is replaced, so it is not left on screen with
			// no reference to it.
			if (this.activity.alertDialog != null) {
				this.activity.alertDialog.dismiss();
			}

			this.activity.alertDialog = DialogUtils.createMessageDialog(this.activity,
					msg.obj == null ? this.activity.getString(R.string.payException)
							: msg.obj.toString(),
					null, false);
			break;
		case 6000:
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
		}

	}
}
