/*
 * Mirrors the remember-login checkbox into the owner's rememberLogin flag. Unchecking it also sets
 * loginInProgress to true; checking it leaves that flag as it was.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class LoginSavePasswordListener implements CompoundButton.OnCheckedChangeListener {
	final TFT_LoginTFT owner;

	LoginSavePasswordListener(TFT_LoginTFT loginTFTActivity) {
		owner = loginTFTActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			owner.rememberLogin = true;
		} else {
			owner.rememberLogin = false;
			owner.loginInProgress = true;
		}

	}
}
