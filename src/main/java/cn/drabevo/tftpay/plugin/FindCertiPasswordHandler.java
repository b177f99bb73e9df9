/*
 * Receives the outcome of the certificate password recovery worker. Code 101 toasts the error
 * string from the message bundle. Code 100 opens the certificate input screen in findCertiPassword
 * mode with the returned signing certificate PEM, then closes this screen.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class FindCertiPasswordHandler extends Handler {
	private FindCertiPasswordChildActivity activity;

	FindCertiPasswordHandler(FindCertiPasswordChildActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// The dialog is dismissed for every code, including codes no case handles.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		String errorMessage;
		switch (msg.what) {
		default:
			break;
		case 101: {
			// The key must match the Errorstring_keys key that FindCertiPasswordRunnable writes on
			// failure.
			errorMessage = msg.getData().getString("Errorstring_keys");
			Toast.makeText(activity.context, errorMessage, Toast.LENGTH_SHORT).show();
			break;
		}
		case 100: {
			Intent intent =
					new Intent(activity.context,
							CertificateInputActivity.class);
			intent.putExtra("CertiType", "findCertiPassword");
			intent.putExtra("signCertPem", msg.getData()
					.getString("signCertPem"));
			activity.startActivity(intent);
			activity.finish();
			break;
		}
		}
		super.handleMessage(msg);
	}
}
