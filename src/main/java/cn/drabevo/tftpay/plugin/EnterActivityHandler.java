/*
 * Runs on the UI thread for TFT_EnterActivity. For what 1000 it closes any open dialogs and shows
 * an error message. For what 6000 it only hides the progress dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class EnterActivityHandler extends Handler {
	final TFT_EnterActivity activity;

	EnterActivityHandler(TFT_EnterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
    	case 1000:
    		if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
    		if (activity.alertDialog != null) {
				activity.alertDialog.dismiss();
			}
    		// The payException string is the fallback. Any non-null msg.obj replaces it through
    		// toString().
    		String errMsg = activity.getString(R.string.payException);
    		if (msg.obj != null) {
				errMsg = msg.obj.toString();
			}
    		activity.alertDialog = DialogUtils.createMessageDialog(activity, errMsg, null, false);
    		break;
		case 6000:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();	
			}
			
			break;
		}
	}
}
