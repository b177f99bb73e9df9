/*
 * Mirrors the remember-login checkbox into rememberLogin. Unchecking it also sets loginInProgress
 * to true, while checking it leaves that flag untouched.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class LoginCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TFT_LoginTFT activity;

	LoginCheckListener(TFT_LoginTFT activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.rememberLogin = true;
		} else {
			activity.rememberLogin = false;
			activity.loginInProgress = true;
		}
	}
}
