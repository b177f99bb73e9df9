/*
 * Background countdown for the SMS resend button. Once a second it posts the remaining seconds, 59
 * down to 1, as what 20001, and posts what 20002 at zero. It stops early once the activity is
 * flagged destroyed.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class FindLoginPasswordCountdown implements Runnable {
	final TFT_Find_LoginPassword activity;

	FindLoginPasswordCountdown(TFT_Find_LoginPassword activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (int i = 59; i >= 0 && !activity.destroyed; i--) {
			try {
				Message msg = new Message();
				msg.obj = i;
				if (i == 0) {
					msg.what = 20002;
				} else {
					msg.what = 20001;
				}
				activity.handler.sendMessage(msg);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
