/*
 * Registers the user with PaymentApi.registerUser on a worker thread and reports to the
 * registration screen's handler. Normal mode sends the name, ID number and card number typed into
 * the form. testMode substitutes fixed values for those three, keeping the phone number, ID type
 * and certificate summary. Success posts 1003 with the returned Pinflag; any other code posts 2000
 * with the server message.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.AuthResult;
import cn.drabevo.tftpay.plugin.util.AccountManager;

/**
 * 注册
 *
 */
final class RegisterAccountThread extends Thread {
	private RegisterTFTPayActivity activity;

	RegisterAccountThread(RegisterTFTPayActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		String certiType = activity.certiType;
		AuthResult result = null;
		// In both modes the e-mail argument is built from the phone number and a fixed domain, not
		// entered by the user.
		if (!activity.testMode) {
			result =
					PaymentApi.registerUser(activity,
							activity.phoneNumber,
							activity.nameEdit.getText().toString(),
							"enname",
							certiType,
							activity.idNumberEdit.getText().toString(),
							activity.phoneNumber + "@pay.example",
							activity.cardNumberEdit.getText().toString(),
							AccountManager.serialStore.getCertSummary().getText());
		} else {
			result =
					PaymentApi.registerUser(activity,
							activity.phoneNumber,
							"张三",
							"enname",
							certiType,
							"110101199001011234",
							activity.phoneNumber + "@pay.example",
							"900000000000000000",
							AccountManager.serialStore.getCertSummary().getText());
		}
		// The result is logged before the message is sent.
		RegisterTFTPayActivity.logger.logResult(result);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Pinflag comes from this registration response; RegisterCertThread later sends
		// activity.pinFlag to requestSignCert.
		if (result.errorCode.equals("0000000000")) {
			msg.what = 1003;
			bundle.putString("Errorcode", result.errorCode);
			bundle.putString("Pinflag", result.pinFlag);
		} else {
			msg.what = 2000;
			bundle.putString("Errorstring", result.returnMessage);
		}
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}
}
