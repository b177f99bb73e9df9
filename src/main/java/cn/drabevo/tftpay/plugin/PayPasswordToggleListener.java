/*
 * Mirrors one checkbox onto the pay-password screen's fields. Each change calls setPassword with
 * the same checked flag on both the old-password field and the first new-password field, so the
 * two always get the same setting.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * the pay password show or not listener
 */
class PayPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** the current activity */
    final TFT_Modify_PayPassword activity;

    PayPasswordToggleListener(TFT_Modify_PayPassword activity) {
	this.activity = activity;
    }

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.oldEditText.setPassword(isChecked);
		activity.onceEditText.setPassword(isChecked);
	}

}
