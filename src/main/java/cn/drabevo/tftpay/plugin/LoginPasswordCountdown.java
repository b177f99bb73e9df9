/*
 * Counts 119 down to 0 on the thread that runs it, posting each value to the owner's handler one
 * second apart. Values 119 to 1 go out as code 20001, and 0 goes out as 20002. The loop stops
 * early once the owner's destroyed flag is set.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class LoginPasswordCountdown implements Runnable {
	final TFT_Find_LoginPassword owner;

	LoginPasswordCountdown(TFT_Find_LoginPassword findLoginPasswordActivity) {
		owner = findLoginPasswordActivity;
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
				// An interrupt only cuts this wait short. The exception is printed and the loop
				// carries on with the next value.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}
}
