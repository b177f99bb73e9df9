/*
 * On each message, presses the keyboard key at its last recorded touch-down point, on the thread
 * whose looper built this handler.
 */
package cn.drabevo.tftpay.plugin.pos.ui;

import android.os.Handler;
import android.os.Message;

class KeyBoardHandler extends Handler {
	final TFT_MySafeKeyBoard keyBoard;
	KeyBoardHandler(TFT_MySafeKeyBoard keyBoard) {
		super();
		this.keyBoard = keyBoard;
	}

	@Override
	public void handleMessage(Message msg) {
		keyBoard.triggerKey(keyBoard.downX, keyBoard.downY);
		super.handleMessage(msg);
	}

}
