/*
 * Closes the screen on any click by calling finish() on the handler's owner object.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class CloseClickListener implements View.OnClickListener{

	final FindPasswordHandler handler;

	CloseClickListener(FindPasswordHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onClick(View v) {
		handler.owner.finish();
	}
}
