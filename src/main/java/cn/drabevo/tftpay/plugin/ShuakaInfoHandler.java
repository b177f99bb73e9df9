package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

/**
 * handler to process the sms send action
 * 
 */
class ShuakaInfoHandler extends Handler {

    /** current activity */
    final TFT_PayCenter_Shuaka_Info activity;

    /**
     * construct current handler
     * 
     * @param currentAtivity
     */
    ShuakaInfoHandler(TFT_PayCenter_Shuaka_Info currentAtivity) {
	super();
	this.activity = currentAtivity;
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 10001:
	    // notify sms code is sended
	    Toast.makeText(activity.context, R.string.applySMSSucess,
		Toast.LENGTH_SHORT).show();
	    break;
	// request sms failed, show error dialog
	case 10002:
	    String info = activity.getString(R.string.applySMSFailure);
	    if (msg.obj != null) {
		info = (String) msg.obj;
	    }
	    if (activity.alertDialog != null) {
		// The previous alert is dismissed first, so only one alert stays open.
		activity.alertDialog.dismiss();
	    }
	    activity.alertDialog = DialogUtils.createMessageDialog(activity, info, null,
		    false);
	    break;
	case 1000:
	    // show alert dialog while payment exception occurs
	    if (activity.progressDialog != null) {
		activity.progressDialog.dismiss();
	    }
	    if (activity.alertDialog != null)
		activity.alertDialog.dismiss();
	    activity.alertDialog = DialogUtils.createMessageDialog(activity,
		(String) msg.obj, null, false);
	    break;
	case 20001:
	    // set button status to unclickable
	    activity.getCodeButton.setEnabled(false);
	    activity.getCodeButton.setClickable(false);
	    // show count down seconds
	    activity.getCodeButton.setText(activity
		.getString(R.string.getsms)
		+ "("
		+ msg.obj.toString()
		+ ")");
	    break;
	case 20002:
	    // recover original sms code instruction
	    activity.getCodeButton
		.setText(activity
		    .getString(R.string.getsms));
	    // Restores the plain label and re-enables the button when the countdown reaches 0.
	    activity.getCodeButton.setEnabled(true);
	    activity.getCodeButton.setClickable(true);
	    break;
	default:
	    break;
	}
	super.handleMessage(msg);
    }
}
