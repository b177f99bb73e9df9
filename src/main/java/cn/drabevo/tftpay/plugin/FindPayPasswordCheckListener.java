/*
 * Shows or masks the new-password field on the pay-password reset screen to follow the checkbox
 * state passed to onCheckedChanged.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class FindPayPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TFT_Find_PayPassword activity;

	FindPayPasswordCheckListener(TFT_Find_PayPassword activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.newPasswordInput.setPassword(isChecked);
	}
}
