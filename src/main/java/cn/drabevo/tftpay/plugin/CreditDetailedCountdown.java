/*
 * Counts down the SMS resend wait on a background thread: once a second it posts the seconds left
 * to the activity's handler, as 20001 for 119 down to 1 and 20002 for 0. It stops early once the
 * activity's destroyed flag is set.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

class CreditDetailedCountdown implements Runnable {

    final TFT_CreditDetailedActivity activity;

    CreditDetailedCountdown(TFT_CreditDetailedActivity activity) {
        this.activity = activity;
    }

    public void run() {
        for (int i = 119; i >= 0; i--) {
            try {
                if (i < 0 || activity.destroyed)
                    return;
                Message msg = new Message();
                msg.obj = i;
                if (i == 0) {
                    msg.what = 20002;
                }
                else
                    msg.what = 20001;
                activity.handler.sendMessage(msg);
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
};
