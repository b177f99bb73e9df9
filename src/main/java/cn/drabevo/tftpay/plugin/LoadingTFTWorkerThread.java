/*
 * Thread that runs the loading activity's queryOrder away from the caller's thread once start() is
 * called.
 */
package cn.drabevo.tftpay.plugin;

class LoadingTFTWorkerThread extends Thread {

    final TFT_LoadingTFT activity;

    LoadingTFTWorkerThread(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    public void run() {
        activity.queryOrder();
    }

}
