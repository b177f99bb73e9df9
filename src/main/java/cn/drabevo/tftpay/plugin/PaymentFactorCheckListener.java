package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * the checkbox listener of info remember
 * 
 */
class PaymentFactorCheckListener implements CompoundButton.OnCheckedChangeListener {

    /** current activity */
    final TFT_Payment_Factor activity;

    /**
     * construct
     * 
     * @param currentActivity
     */
    PaymentFactorCheckListener(TFT_Payment_Factor currentActivity) {
	this.activity = currentActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	// store checked flag
	if (isChecked) {
	    // Stored as the string "1" or "0", not as a boolean.
	    activity.rememberFlag = "1";
	} else {
	    activity.rememberFlag = "0";
	}

    }
}
