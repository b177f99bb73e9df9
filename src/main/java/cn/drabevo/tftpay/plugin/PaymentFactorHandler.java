package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

/**
 * handler to process the sms send action
 * 
 */
class PaymentFactorHandler extends Handler {

    /** current activity */
    final TFT_Payment_Factor activity;

    /**
     * construct current handler
     * 
     * @param currentAtivity
     */
    PaymentFactorHandler(TFT_Payment_Factor currentAtivity) {
	super();
	this.activity = currentAtivity;
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 5000:
	    // show the remember info layout
	    activity.rememberInfoLayout.setVisibility(View.VISIBLE);
	    break;
	case 10001:
	    // notify sms code is sended
	    Toast.makeText(activity.context, R.string.applySMSSucess,
		    Toast.LENGTH_SHORT).show();
	    break;

	case 5001:
	    // With remembering disabled, the layout is GONE and takes no space. If the info is already
	    // remembered, it is INVISIBLE and keeps its space. Otherwise it is shown.
	    if (AppConfig.isRememberEnabled()) {
		if (AppConfig.infoRemembered) {
		    activity.rememberInfoLayout.setVisibility(View.INVISIBLE);

		} else {
		    activity.rememberInfoLayout.setVisibility(View.VISIBLE);

		}

	    } else {
		activity.rememberInfoLayout.setVisibility(View.GONE);

	    }
	    break;
	// request sms failed, show error dialog
	case 10002:
	    String info = activity.getString(R.string.applySMSFailure);
	    if (msg.obj != null) {
		info = (String) msg.obj;
	    }
	    // The previous alert is dismissed first, so only one alert stays open.
	    if (activity.alertDialog != null) {
		activity.alertDialog.dismiss();
	    }
	    activity.alertDialog = DialogUtils.createMessageDialog(activity, info, null, false);
	    break;
	case 1000:
	    // show alert dialog while payment exception occurs
	    if (activity.progressDialog != null) {
		activity.progressDialog.dismiss();
	    }
	    if (activity.alertDialog != null)
		activity.alertDialog.dismiss();
	    // When no message object is sent, the payException text is used.
	    activity.alertDialog = DialogUtils.createMessageDialog(activity,
		    msg.obj == null ? activity.getString(R.string.payException)
			    : msg.obj.toString(), null, false);
	    break;
	// dismiss progressDialog
	case 6000:
	    if (activity.progressDialog != null) {
		activity.progressDialog.dismiss();
	    }
	    break;
	case 20001:
	    // set button status to unclickable
	    activity.getVerifyCodeButton.setEnabled(false);
	    activity.getVerifyCodeButton.setClickable(false);
	    // show count down seconds
	    activity.getVerifyCodeButton.setText(activity
		    .getString(R.string.getsms) + "(" + msg.obj.toString() + ")");
	    break;
	case 20002:
	    // recover original sms code instruction
	    activity.getVerifyCodeButton.setText(activity
		    .getString(R.string.getsms));
	    // Restores the plain label and re-enables the button when the countdown reaches 0.
	    activity.getVerifyCodeButton.setEnabled(true);
	    activity.getVerifyCodeButton.setClickable(true);
	    break;
	default:
	    break;
	}
    }
}
