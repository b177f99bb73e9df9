/*
 * Finishes the pay-password reset activity, reached through the handler, when the success dialog
 * is clicked.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class FindPayPasswordFinishListener implements View.OnClickListener {
	final FindPayPasswordHandler handler;

	FindPayPasswordFinishListener(FindPayPasswordHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.activity.finish();
	}
}
