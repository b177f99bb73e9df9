package cn.drabevo.tftpay.plugin;

import android.view.View;

// The safe keyboard shows while the PIN field has the focus
class PasswordFocusListener implements View.OnFocusChangeListener {
	final TFT_POSPayAcitivity owner;

	PasswordFocusListener(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		owner.keyboard.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
	}
}
