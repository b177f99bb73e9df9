/*
 * Runs on its own thread and posts one message per second to the payment-factor screen's result
 * handler. It sends 20001 carrying 59 down to 1, then 20002 carrying 0, and stops early once the
 * activity's finished flag is set.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class PaymentFactorCountdown implements Runnable {

	/** current activity instance */
	final TFT_Payment_Factor activity;
	
	PaymentFactorCountdown(TFT_Payment_Factor activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		// default count 60 second
		int count = 59;
		while (true) {
			try {
				if (count < 0 || activity.finished) {
					return;
				}
				Message msg = new Message();
				msg.obj = count;
				if (count == 0) {
					msg.what = 20002;
				} else {
					msg.what = 20001;
				}
				activity.resultHandler.sendMessage(msg);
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
