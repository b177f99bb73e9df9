/*
 * Shows the final payment outcome on the UI thread. Code 1000 clears the certificate password
 * error count and opens the success screen, passing the worker's bundle as extras. Code 1001
 * toasts the error text or a fixed fallback. Both codes dismiss payingDialog without a null check.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppState;

final class PaymentResultHandler extends Handler {
	private OpenTFTpayActivity activity;

	PaymentResultHandler(OpenTFTpayActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 1000:
			AppState.certPasswordErrors = 0;
			activity.payingDialog.dismiss();
			Intent intent =
					new Intent(activity.context,
							TFTPaySuccessActivity.class);
			intent.putExtras(message.getData());
			activity.startActivity(intent);
			break;

		case 1001:
			activity.payingDialog.dismiss();

			String str = message.getData().getString("Errorstring");

			// Null and empty Errorstring values both use the fallback, e.g. when the server
			// omitted returnMessage.
			if (null == str || "".equals(str)) {
				str = "支付失败!";
			}
			Toast.makeText(activity.context, str, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
