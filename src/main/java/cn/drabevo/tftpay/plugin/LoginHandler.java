/*
 * Hides a showing progress dialog for every message. It then either finishes login through
 * finishOnResult (what 10000) or shows msg.obj's text in a dialog (what 10001, where obj must be
 * non-null).
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class LoginHandler extends Handler {
	final TFT_LoginTFT activity;

	LoginHandler(TFT_LoginTFT activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		switch (msg.what) {
		case 10000:
			activity.finishOnResult();
			break;
		case 10001:
			String message = msg.obj.toString();
			activity.alertDialog = DialogUtils.createMessageDialog(activity, message, null, false);
			break;
		}
	}
}
