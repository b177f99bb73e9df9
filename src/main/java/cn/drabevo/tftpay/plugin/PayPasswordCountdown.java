/*
 * Counts 119 down to 0 on the running thread, posting each value to the owner's handler once per
 * second. Values 119 to 1 use code 20001 and 0 uses 20002. The loop stops as soon as the owner's
 * destroyed flag is set.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class PayPasswordCountdown implements Runnable {
	final TFT_Find_PayPassword owner;

	PayPasswordCountdown(TFT_Find_PayPassword findPayPasswordActivity) {
		owner = findPayPasswordActivity;
	}

	@Override
	public void run() {
		for (int i = 119; i >= 0; i--) {

			try {
				if (i < 0 || owner.destroyed) {
					break;
				}
				Message msg = new Message();
				msg.obj = i;
				if (i == 0) {
					msg.what = 20002;
				} else {
					msg.what = 20001;
				}
				owner.handler.sendMessage(msg);
				// An interrupt ends only the current sleep. The exception is printed and counting
				// continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
}
