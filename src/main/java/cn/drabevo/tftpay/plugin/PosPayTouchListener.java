package cn.drabevo.tftpay.plugin;

import android.view.MotionEvent;
import android.view.View;

// A touch on the PIN field brings up the safe keyboard
class PosPayTouchListener implements View.OnTouchListener {
	final TFT_POSPayAcitivity owner;

	PosPayTouchListener(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		owner.keyboard.setVisibility(View.VISIBLE);
		return false;
	}
}
