/*
 * Requests the signing certificate after registration on a worker thread. It passes the phone
 * number, pinFlag, card password and card number, or fixed password and card values in testMode.
 * The result is logged; success posts 1004 with signCertPem, and failure posts 2000 with the
 * server message.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.PinResult;

final class RegisterCertThread extends Thread {
	private RegisterTFTPayActivity activity;

	RegisterCertThread(RegisterTFTPayActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		PinResult result = null;
		if (!activity.testMode) {
			result =
					PaymentApi.requestSignCert(activity,
							activity.phoneNumber,
							activity.pinFlag,
							activity.cardPasswordEdit.getText().toString(),
							activity.cardNumberEdit.getText().toString());
		} else {
			result = PaymentApi.requestSignCert(activity,
					activity.phoneNumber,
					activity.pinFlag,
					"111111",
					"900000000000000000");
		}
		// The result is logged before sending.
		RegisterTFTPayActivity.logger.logResult(result);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Failure uses 2000 with Errorstring, the same code and key the other registration threads
		// use, so one handler branch covers every step's error.
		if (result.errorCode.equals("0000000000")) {
			msg.what = 1004;
			bundle.putString("Errorcode", result.errorCode);
			bundle.putString("signCertPem", result.signCertPem);
		} else {
			msg.what = 2000;
			bundle.putString("Errorstring", result.returnMessage);
		}
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}
}
