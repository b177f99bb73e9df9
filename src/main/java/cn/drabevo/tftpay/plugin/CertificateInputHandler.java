/*
 * Handles the result of saving the certificate on the certificate input screen. Code 3001 opens a
 * success screen chosen by certiType, and 3002 shows a save-failure toast.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CertificateInputHandler extends Handler {
	private CertificateInputActivity activity;

	CertificateInputHandler(CertificateInputActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		default:
			break;
		case 3001:
			// progressDialog is dismissed without a null check, so it must already exist when the
			// worker posts 3001 or 3002.
			activity.progressDialog.dismiss();
			// A certiType of findCertiPassword marks the password-recovery flow, which gets its
			// own success screen with the type passed along. Any other value, including null,
			// opens the account-opened screen.
			if ("findCertiPassword".equals(activity.certiType)) {
				Intent intent =
						new Intent(activity.context,
								ChangeCertiSuccessActivity.class);
				intent.putExtra("CertiType", activity.certiType);
				activity.startActivity(intent);
			} else {
				Intent intent =
						new Intent(activity.context,
								OpenTFTSuccssActivity.class);
				activity.startActivity(intent);
			}
			activity.finish();
			activity.finish();
			break;

		case 3002:
			activity.progressDialog.dismiss();
			Toast.makeText(activity.context, "保存证书失败!", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}
}
