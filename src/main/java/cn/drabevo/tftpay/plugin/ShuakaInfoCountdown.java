package cn.drabevo.tftpay.plugin;

import android.os.Message;

/**
 * the verify code countdown
 *
 */
class ShuakaInfoCountdown implements Runnable {

	/** current activity instance */
	final TFT_PayCenter_Shuaka_Info info;
	
	ShuakaInfoCountdown(TFT_PayCenter_Shuaka_Info info) {
		this.info = info;
	}
	
	@Override
	public void run() {
		
		// default count 60 second
		int count = 59;
		// Sends 20001 for 59 down to 1, one second apart, then 20002 at 0 and stops. It also stops
		// once the activity is destroyed. An interrupt does not stop the loop, and count still
		// decreases.
		while (true) {
			try {
				if (count < 0 || info.destroyed) {
					return;
				}
				Message msg = new Message();
				msg.obj = count;
				if (count == 0) {
					msg.what = 20002;
				} else {
					msg.what = 20001;
				}
				info.handler.sendMessage(msg);
				// sleep one second
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// catch interruptexception
				e.printStackTrace();
			}
			count--;
		}
	}
}
