package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Replies to the POS screen: 0 a text to show, 1 the number of the card read, 2 the sale paid,
 * 3 signed in, 4 the sale refused (its reason); after 2, 3 and 4 a swipe is awaited.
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
			msg.obj = owner.getString(R.string.pay_center_success);
		case 4:
			// the card and its PIN are used up: the next sale needs a card
			owner.passwordEdit.setText("");
			owner.cardNumberEdit.setText("");
			Toast.makeText(owner, (String) msg.obj, Toast.LENGTH_LONG).show();
		case 3:
			// one wait at a time: a refusal before any swipe leaves the module polling
			if (owner.cardWaitThread == null || !owner.cardWaitThread.isAlive()) {
				owner.cardWaitThread = new CardInfoWaitThread(owner);
				owner.cardWaitThread.start();
			}
			owner.payButton.setEnabled(true);
			break;
		}
	}
}
