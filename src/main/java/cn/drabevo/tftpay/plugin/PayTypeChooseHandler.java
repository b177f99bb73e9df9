/*
 * UI-thread side of PayTypeChooseActivity's card-info request. For what 10000 it only hides the
 * progress dialog. For what 10001 it hides the dialog and shows msg.obj's text, or the
 * getBankPayParamError default, in a tracked message dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class PayTypeChooseHandler extends Handler {
	final PayTypeChooseActivity activity;

	PayTypeChooseHandler(PayTypeChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			break;
		case 10001:
			if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			String errMsg = activity.getString(R.string.getBankPayParamError);
			if (msg.obj != null) {
				errMsg = (String) msg.obj;
			}
			activity.alertDialog = DialogUtils.createMessageDialog(activity, errMsg, null, false);
			break;
		}
	}
}
