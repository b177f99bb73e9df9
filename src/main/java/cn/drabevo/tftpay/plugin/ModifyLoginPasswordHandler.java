/*
 * Shows the outcome of a login-password change after hiding the progress dialog. Success shows a
 * dialog whose button is handled by FinishOnClickListener. Failure shows msg.obj's text, or the
 * default modifyloginfailed string.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class ModifyLoginPasswordHandler extends Handler {
	final TFT_Modify_LoginPassword activity;

	ModifyLoginPasswordHandler(TFT_Modify_LoginPassword activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		switch (msg.what) {
		case 10001:
			activity.alertDialog = DialogUtils.createMessageDialog(activity, activity.getString(R.string.modify_loginSuccess), new FinishOnClickListener(this), false);
			break;
		case 10002:
			String errMsg = activity.getString(R.string.modifyloginfailed);
			if (msg.obj != null) {
				errMsg = (String) msg.obj;
			}
			activity.alertDialog = DialogUtils.createMessageDialog(activity, errMsg, null, false);
			break;
		}
	}
}
