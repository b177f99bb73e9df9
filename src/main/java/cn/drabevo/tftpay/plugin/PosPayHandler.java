package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Replies to the POS screen: 0 a text to show, 1 the number of the card read, 2 the sale paid,
 * 3 signed in; after 2 and 3 a swipe is awaited.
 */
class PosPayHandler extends Handler {
	final TFT_POSPayAcitivity owner;

	PosPayHandler(TFT_POSPayAcitivity owner) {
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(owner, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 1:
			owner.cardNumberEdit.setText((String) msg.obj);
			break;
		case 2:
			owner.passwordEdit.setText("");
			Toast.makeText(owner, owner.getString(R.string.pay_center_success), Toast.LENGTH_LONG).show();
			// the next card is awaited
		case 3:
			owner.workKeyThread = new CardInfoWaitThread(owner);
			owner.workKeyThread.start();
			owner.payButton.setEnabled(true);
			break;
		}
	}
}
