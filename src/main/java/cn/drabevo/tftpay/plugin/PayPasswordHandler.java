package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

/**
 * the handler to process the modification of pay password
 */
class PayPasswordHandler extends Handler {

    /** current activity */
    final TFT_Modify_PayPassword activity;

    /**
     * construct with activity parameter
     * 
     * @param activity
     */
    PayPasswordHandler(TFT_Modify_PayPassword activity) {
		this.activity = activity;
    }

    @Override
	public void handleMessage(Message msg) {
		// The progress dialog is dismissed for every message, including unknown codes.
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		switch (msg.what) {

		case 10001:
			// modify pay password success
			activity.alertDialog = DialogUtils.createMessageDialog(
				activity, activity.getString(R.string.modify_paySuccess),
				new PayPasswordFinishListener(this), false);
			break;
		case 10002:
			// modify pay password failed
			String info = activity.getString(R.string.modifyloginfailed);
			// The server's message, when present, replaces the default failure text.
			if(msg.obj != null) {
				info = (String) msg.obj ;
			}
			activity.alertDialog = DialogUtils.createMessageDialog(activity, info, null,
					false);
			break;
		}
    }

}
