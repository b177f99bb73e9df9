/*
 * Recovers certificate access by obtaining a new signing certificate, with the path chosen by the
 * account state. An account with no cards, or with an activeState other than "1", is registered
 * again using the form's name, ID type, ID number and card number. If that succeeds, a signing
 * certificate is requested with the returned pinFlag. Otherwise a public certificate is requested
 * for the selected normal card. Each path posts 100 with signCertPem or 101 with Errorstring_keys
 * to the activity's responseHandler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.AuthResult;
import cn.drabevo.tftpay.plugin.api.result.CertResult;
import cn.drabevo.tftpay.plugin.api.result.PinResult;
import cn.drabevo.tftpay.plugin.util.AccountManager;

final class FindCertiPasswordRunnable implements Runnable {
	private FindCertiPasswordChildActivity activity;

	FindCertiPasswordRunnable(FindCertiPasswordChildActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		// Either condition sends the user down the registration path. For example, an account
		// holding two cards but with activeState "0" still registers again.
		if ((AccountManager.account.getCardNumbers().length <= 0)
				|| !"1".equals(AccountManager.account.activeState)) {
			AuthResult authResult = PaymentApi
					.registerUser(activity,
							AccountManager.account.phoneNumber,
							activity.cardNameInput.getText().toString(),
							"enname",
							activity.selectedCertiType,
							activity.certiNumberInput.getText()
									.toString(),
							AccountManager.account.phoneNumber
									+ "@pay.example",
							activity.normalCardNumberInput.getText()
									.toString(),
							AccountManager.serialStore.getCertSummary().getText());

			// The bundle is attached before it is filled. setData keeps a reference to the same
			// Bundle object, so the later putString calls still reach the handler.
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			msg.setData(bundle);
			if (!authResult.errorCode.equals("0000000000")) {

				msg.what = 101;
				bundle.putString("Errorstring_keys", authResult.returnMessage);
				activity.responseHandler.sendMessage(msg);

			} else {
				// returnedContent fills the same argument slot that RegisterCertThread fills with
				// the card password, and the card number comes from the normal card input.
				PinResult signCertResult = PaymentApi
						.requestSignCert(activity,
								AccountManager.account.phoneNumber,
								authResult.pinFlag, activity.returnedContent,
								activity.normalCardNumberInput.getText().toString());
				if (signCertResult.errorCode.equals("0000000000")) {
					msg.what = 100;
					bundle.putString("Errorcode_keys",
							signCertResult.errorCode);
					bundle.putString("signCertPem", signCertResult.signCertPem);

				} else {
					msg.what = 101;
					bundle.putString("Errorstring_keys",
							signCertResult.returnMessage);
				}
				activity.responseHandler.sendMessage(msg);
			}
		} else {
			// The already-active path skips registration. It uses the selected normal card rather
			// than the typed card number.
			CertResult result = PaymentApi.requestPublicCert(
					activity.context,
					AccountManager.account.phoneNumber,
					activity.returnedContent, activity.selectedNormalCard,
					AccountManager.serialStore.getCertSummary().getText());

			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (result.errorCode.equals("0000000000")) {
				msg.what = 100;
				bundle.putString("Errorcode_keys", result.errorCode);
				bundle.putString("signCertPem", result.signCertPem);

			} else {
				msg.what = 101;
				bundle.putString("Errorstring_keys", result.returnMessage);
			}
			msg.setData(bundle);
			activity.responseHandler.sendMessage(msg);
		}
	}
}
