/*
 * On each timer tick, while a touch is held without dragging, messages the keyboard's handler,
 * which presses the key under the touch.
 */
package cn.drabevo.tftpay.plugin.pos.ui;

import java.util.TimerTask;

class KeyBoardTimerTask extends TimerTask {
	final TFT_MySafeKeyBoard keyBoard;
	KeyBoardTimerTask(TFT_MySafeKeyBoard keyBoard) {
		super();
		this.keyBoard = keyBoard;
	}

	@Override
	public void run() {
		if (keyBoard.touching&&!keyBoard.dragged) {
			keyBoard.handler.sendEmptyMessage(1);// 发送消息
		}
	}
}
