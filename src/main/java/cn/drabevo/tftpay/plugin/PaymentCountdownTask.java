/*
 * Runs a 120-second countdown for the payment screen's get-code button, posting one message per
 * second to the owner's resultHandler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

/**
 * 倒计时控制任务
 *
 */
class PaymentCountdownTask implements Runnable {
    final TFT_Payment_Factor owner;

    PaymentCountdownTask(TFT_Payment_Factor activity) {
        this.owner = activity;
    }

    public void run() {
        // Sends 119 down to 1 as code 20001 with the seconds left in obj, then 0 as code 20002;
        // the owner's finished flag stops the loop early.
        for (int i = 119; i >= 0; i--) {
            try {
                if ((i < 0) || (this.owner.finished))
                    break;
                Message message = new Message();
                message.obj = Integer.valueOf(i);
                if (i == 0) {
                    message.what = 20002;
                } else {
                    message.what = 20001;
                }
                this.owner.resultHandler.sendMessage(message);
                // An interrupt is printed and the loop carries on, so the next tick is sent
                // without the usual wait.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
