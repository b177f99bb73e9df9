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
		// the handler's 700 case marks the phone check done, on the thread that reads the flags
		loadActivity.timeoutHandler.sendEmptyMessage(700);
	}
}
