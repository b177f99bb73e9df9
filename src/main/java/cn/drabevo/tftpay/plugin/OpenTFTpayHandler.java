/*
 * Turns status codes from the payment screen's workers into navigation and messages. Codes 0 and 1
 * open the two password recovery screens, and 2 toasts the query response message. Code 3 counts a
 * wrong certificate password and warns how many tries remain, and 4 reports the lock. The loading
 * dialog is dismissed first for every code.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AppState;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

final class OpenTFTpayHandler extends Handler {
	private OpenTFTpayActivity activity;

	OpenTFTpayHandler(OpenTFTpayActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(android.os.Message msg) {
		if (activity.loadingDialog != null
				&& activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		switch (msg.what) {

		// 进入忘记密码界面
		case 0:
			activity.startActivity(new Intent(activity.context,
					FindCertiPasswordActivity.class));
			break;

		case 1:
			activity.startActivity(new Intent(activity.context,
					FindCertiPasswordChildActivity.class));
			break;

		case 2:
			Toast.makeText(activity.context,
					activity.queryResponse.returnMessage, Toast.LENGTH_LONG).show();
			break;

		case 3:
			AppState.certPasswordErrors = AppState.certPasswordErrors + 1;
			// Remaining tries are 3 minus the shared count after incrementing. For example, the
			// first error gives 3 - 1 = 2 and the third gives 0. PaymentResultHandler resets the
			// count to 0 after a successful payment.
			int i = 3 - AppState.certPasswordErrors;
			String str = "密码输入错误，输入错误超过3次，密码将被锁定3小时，您还有" + i + "次机会，请慎重！";
			DialogUtils.createMessageDialog(activity, str, null, false);
			break;

		case 4:
			String str1 = "您的证书密码输入错误次数超过3次，已经被锁定3小时，请在3小时后再来支付！";
			DialogUtils.createMessageDialog(activity, str1, null, false);
			break;
		}
	}
}
