/*
 * UI-thread handler for the pay-password reset screen. Codes 1000x report the SMS code request,
 * and codes 2000x update the resend button from FindPayPasswordCountdown. Codes 3000x show the
 * reset result, with the success dialog closing the activity.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class FindPayPasswordHandler extends Handler {
	final TFT_Find_PayPassword activity;

	FindPayPasswordHandler(TFT_Find_PayPassword activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String errMsg;
		switch (msg.what) {
		case 10001:
			Toast.makeText(activity, R.string.applySMSSucess, Toast.LENGTH_SHORT).show();
			break;
		case 10002:
			errMsg = activity.getString(R.string.applySMSFailure);
			if (msg.obj != null) {
				errMsg = (String) msg.obj;
			}
			// This dialog is not kept in alertDialog, so the later reset cases cannot dismiss it.
			DialogUtils.createMessageDialog(activity, errMsg, null, false);
			break;
		case 20001:
			activity.verifyButton.setEnabled(false);
			activity.verifyButton.setClickable(false);
			StringBuilder sb = new StringBuilder();
			sb.append(activity.getString(R.string.getsms));
			sb.append("(");
			// msg.obj must be non-null here. The countdown value 15, for example, makes the label
			// read getsms followed by "(15)".
			sb.append(msg.obj.toString());
			sb.append(")");
			activity.verifyButton.setText(sb.toString());
			break;
		case 20002:
			activity.verifyButton.setText(activity.getString(R.string.getsms));
			activity.verifyButton.setEnabled(true);
			activity.verifyButton.setClickable(true);
			break;
		case 30001:
			// Any dialog still showing is dismissed first, so alertDialog tracks only the newest
			// result dialog.
			if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
			activity.alertDialog = DialogUtils.createMessageDialog(activity, activity.getString(R.string.resetpaySuccess), new FindPayPasswordFinishListener(this), false);
			break;
		case 30002:
			if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
			// A non-null msg.obj holds server text, which replaces the default resetpayfailed
			// message.
			errMsg = activity.getString(R.string.resetpayfailed);
			if (msg.obj != null) {
				errMsg = (String) msg.obj;
			}
			activity.alertDialog = DialogUtils.createMessageDialog(activity, errMsg, null, false);
			break;
		}
	}
}
