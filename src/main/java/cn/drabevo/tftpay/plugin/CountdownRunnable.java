/*
 * Background countdown for the SMS button on the registration screen. It counts from 59 down to 0
 * and posts the remaining seconds to the activity's handler once per second. Each tick uses code
 * 20001, and the final 0 uses 20002.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class CountdownRunnable implements Runnable {
    final TFT_RigisterTFT activity;

    CountdownRunnable(TFT_RigisterTFT registerTFT) {
        this.activity = registerTFT;
    }

    public void run() {
        int count = 59;

        // posts one tick per second until the countdown ends or the activity is gone
        while (count >= 0 && !this.activity.destroyed) {
            try {
                Message msg = new Message();
                msg.obj = count;
                // Sixty messages go out in all: 59 through 1 as ticks, then 0 as the end signal
                // that re-enables the button.
                if (count == 0) {
                    msg.what = 20002;
                } else {
                    msg.what = 20001;
                }

                this.activity.handler.sendMessage(msg);
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            --count;
        }

    }
}
