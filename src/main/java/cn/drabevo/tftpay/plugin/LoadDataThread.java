package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.util.AccountManager;

final class LoadDataThread extends Thread {

	private LoadActivity loadActivity;

	LoadDataThread(LoadActivity activity) {
		this.loadActivity = activity;
	}

	public final void run() {
		AccountManager.initAccount(this.loadActivity.context,
				this.loadActivity.phoneNumber);
		LoadActivity.markPhoneCheckDone(this.loadActivity);
		// Sent only after initAccount and markPhoneCheckDone have returned, so the handler's 700 case
		// runs after both.
		loadActivity.timeoutHandler.sendEmptyMessage(700);
	}
}
