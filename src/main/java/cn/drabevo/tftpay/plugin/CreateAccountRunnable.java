/*
 * Completes account setup off the UI thread. It imports the private key under the user's second
 * password and saves the signed certificate PEM through AccountManager.serialStore. Only when both
 * calls return the all-zero success code does it persist the account phone, the default card and a
 * hash of the certificate serial to the "data" preferences, set the account resultCode to 0 and
 * post 3001. Otherwise it posts 3002 to the activity's handler.
 */
package cn.drabevo.tftpay.plugin;

import android.content.SharedPreferences;
import android.os.Message;

import cn.drabevo.tftpay.plugin.pin.CertUtil;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.pin.model.CloseRequest;
import cn.drabevo.tftpay.plugin.pin.model.OpenRequest;
import cn.drabevo.tftpay.plugin.util.AccountManager;

final class CreateAccountRunnable implements Runnable {
	private CertificateInputActivity activity;

	CreateAccountRunnable(CertificateInputActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		Message msg = new Message();
		OpenRequest openRequest =
				AccountManager.serialStore.importPrivateKey(
						activity.context,
						AccountManager.serialStore.getCertSummary().getData(),
						activity.secondPassword);
		CloseRequest closeRequest =
				AccountManager.serialStore.saveCertFile(activity.context,
						activity.signCertPem);

		// Both steps run before this check, so the certificate file is saved even when the key
		// import failed. Each errorCode must be non-null, because equals is called on it.
		if (openRequest.errorCode.equals("0000000000")
				&& closeRequest.errorCode.equals("0000000000")) {
			msg.what = 3001;
			// commit() writes synchronously on this worker thread before the success message is
			// posted, so the stored values are on disk by the time the handler runs.
			SharedPreferences sharedPreferences =
					activity.getSharedPreferences("data", 0);
			/* 存储帐号信息 */

			sharedPreferences.edit()
					.putString("ACCOUNT", AccountManager.account.phoneNumber)
					.putString("DEFAULTCARD", AccountManager.account.defaultCardNo)
					.putString("MD5Serial", HashUtil.hash(CertUtil.readCert(activity.context)
									.serialNumber))
					.commit();

			AccountManager.account.resultCode = 0;
			activity.logger.log("create account success");
		} else {
			msg.what = 3002;
		}

		activity.handler.sendMessage(msg);
	}
}
