/*
 * When started, runs the owning loading activity's order query on its own thread instead of the
 * caller's.
 */
package cn.drabevo.tftpay.plugin;

class LoadingInitThread extends Thread {
	final TFT_LoadingTFT owner;

	LoadingInitThread(TFT_LoadingTFT loadingTFTActivity) {
		owner = loadingTFTActivity;
	}

	@Override
	public void run() {
		owner.queryOrder();
	}
}
