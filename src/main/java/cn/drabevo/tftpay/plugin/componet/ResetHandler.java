/*
 * Re-arms MaxLengthWatcher by setting ready back to true when its posted message arrives, so later
 * overlong input is cut again.
 */
package cn.drabevo.tftpay.plugin.componet;

import android.os.Handler;
import android.os.Message;

class ResetHandler extends Handler {
	final MaxLengthWatcher owner;

	ResetHandler(MaxLengthWatcher maxLengthWatcher) {
		this.owner = maxLengthWatcher;
	}

	@Override
	public void handleMessage(Message message) {
		owner.ready = true;
	}
}
