/*
 * Shows or masks the new-password field's text to follow the checkbox state passed to
 * onCheckedChanged.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class FindLoginPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TFT_Find_LoginPassword activity;

	FindLoginPasswordCheckListener(TFT_Find_LoginPassword activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.newPasswordInput.setPassword(isChecked);
	}
}
