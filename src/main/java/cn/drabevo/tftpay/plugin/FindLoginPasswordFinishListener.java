/*
 * When the success dialog's button is clicked, closes the login-password reset activity, reached
 * through the handler.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class FindLoginPasswordFinishListener implements View.OnClickListener {
	final FindLoginPasswordHandler handler;

	FindLoginPasswordFinishListener(FindLoginPasswordHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.activity.finish();
	}
}
