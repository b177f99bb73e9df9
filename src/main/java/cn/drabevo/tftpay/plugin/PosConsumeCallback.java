/*
 * Runs while the loading dialog is up: it puts the sale's data in a Bundle and hands it to the
 * PaymentManager. PaymentManager then reports back through onResult or onError, and these post
 * message 2 or 4 to the pay screen's handler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;

import android_serialport_api.payment.PaymentManager;
import android_serialport_api.payment.TransactionCallback;
import android_serialport_api.payment.TransactionType;

import cn.drabevo.tftpay.plugin.pos.ui.LoadingCallback;
import cn.drabevo.tftpay.plugin.pos.ui.LoadingDialog;

/**
 * The sale: the swiped track (or the typed card number), the PIN and the order amount in cents go
 * to the POS host.
 */
class PosConsumeCallback implements LoadingCallback, TransactionCallback {
	final TFT_POSPayAcitivity owner;
	final String password, cardNumber;

	PosConsumeCallback(TFT_POSPayAcitivity owner, String password, String cardNumber) {
		this.owner = owner;
		this.password = password;
		this.cardNumber = cardNumber;
	}

	public void onPrepare(LoadingDialog dialog, Object payload) {
		Bundle bundle = new Bundle();
		CardInfoWaitThread card = owner.cardWaitThread;
		// Without a wait thread there is no track, so the host works from the typed card number
		// alone.
		bundle.putString("com.cking.tftdemo.EXTRA_TRACK", card != null ? card.track : null);
		bundle.putString("com.cking.tftdemo.EXTRA_PIN", password);
		bundle.putString("com.cking.tftdemo.EXTRA_CARDNO", cardNumber);
		// Yuan text becomes whole cents: "12.34" gives about 1234.0 as a float, and rounding makes
		// it 1234 rather than a truncated 1233. Text that is not a number throws
		// NumberFormatException here, before the transaction starts.
		bundle.putInt("com.cking.tftdemo.EXTRA_MONEY", Math.round(Float.parseFloat(owner.moneyText.getText().toString()) * 100));
		PaymentManager.getInstance(this).performTransaction(TransactionType.CONSUME, bundle);
		dialog.dismiss();
	}

	public void onProgress(String message) {
	}

	/**
	 * The result text is ignored, because the handler shows its own success string for message 2.
	 */
	public void onResult(String result) {
		owner.payHandler.sendEmptyMessage(2);
	}

	public void onError(Exception e) {
		// Some exceptions carry no message, so toString is sent instead and the refusal toast
		// always has text.
		owner.payHandler.obtainMessage(4, e.getMessage() != null ? e.getMessage() : e.toString()).sendToTarget();
	}
}
