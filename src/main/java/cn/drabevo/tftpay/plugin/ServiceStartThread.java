/*
 * Runs AccountManager.initWithHandler off the UI thread and gives it LoadActivity's
 * timeoutHandler, so the account setup can report back to LoadActivityHandler.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.util.AccountManager;

final class ServiceStartThread extends Thread {

	private LoadActivity loadActivity;

	ServiceStartThread(LoadActivity activity) {
		this.loadActivity = activity;
	}

	public final void run() {
		AccountManager.initWithHandler(this.loadActivity.context,
				this.loadActivity.timeoutHandler);
	}
}
