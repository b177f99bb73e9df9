package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

/**
 * bank card pay entry interface handler
 */
class ShuakaHandler extends Handler {

    /** current activity */
    final TFT_PayCenter_Shuaka activity;

    /**
     * handler with current shuaka activity
     * 
     * @param shuaka
     */
    ShuakaHandler(TFT_PayCenter_Shuaka shuaka) {
	this.activity = shuaka;
    }

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case 0:
	    // request card info with current order
	    RequestParams reqParams = TFT_Application.getInstance()
		.getOrder();
	    // start the task
	    activity.requestCardInfo(reqParams.merchantId,
		reqParams.packageName, activity.selectedCardId,
		activity.bankCardType);
	    break;
	case 10001:
	    // obtain pay entry failed
	    if (activity.progressDialog != null
		    && activity.progressDialog.isShowing()) {
		activity.progressDialog.dismiss();
	    }
	    String info = activity.getString(R.string.getBankPayParamError);
	    // The server text, when present, replaces the default error string.
	    if (msg.obj != null) {
		info = (String) msg.obj;
	    }
	    activity.alertDialog = DialogUtils.createMessageDialog(activity, info, null,
		    false);
	    break;
	case 40:
	    // the swipe layout listens to the card reader while it is shown
	    if (activity.shuakaImage != null) {
		activity.readCard();
	    }
	    break;
	case 43:
	    activity.shuakaImage.setBackgroundResource(R.drawable.lianjie);
	    break;
	case 44:
	    // The activity is the dialog's listener. setCancelable(false) stops the back key from
	    // dismissing it.
	    activity.alertDialog = DialogUtils.createMessageDialog(activity,
		(String) msg.obj, activity, false);
	    activity.alertDialog.setCancelable(false);
	    break;
	case 10000:
	    // obtain pay entry success
	    if (activity.progressDialog != null
		    && activity.progressDialog.isShowing()) {
		// Success only closes the loading dialog; nothing else changes here.
		activity.progressDialog.dismiss();
	    }
	    break;
	default:
	    break;
	}
	super.handleMessage(msg);
    }
}
