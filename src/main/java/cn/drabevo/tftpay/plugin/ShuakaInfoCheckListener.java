package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * checkbox act of quick payment flag
 * 
 */
class ShuakaInfoCheckListener implements CompoundButton.OnCheckedChangeListener {

	/** current activity */
	final TFT_PayCenter_Shuaka_Info activity;

	/**
	 * build with current activity
	 * @param currentActivity
	 */
	ShuakaInfoCheckListener(TFT_PayCenter_Shuaka_Info currentActivity) {
		this.activity = currentActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//store checked flag
        if (isChecked) {
            // The flag mirrors the checkbox state on every change.
            activity.quickPayChecked = true;
        } else {
            activity.quickPayChecked = false;
        }
        
	}
}
