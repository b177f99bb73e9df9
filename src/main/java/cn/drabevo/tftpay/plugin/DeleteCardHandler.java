/*
 * Continues card deletion on the UI thread. Message 0 opens the certificate password check screen
 * with the delete action label and the card number, dismisses any showing progress dialog, sets
 * AppState.updateAvailable and closes the edit screen. All other codes are ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.AppState;

/**
 * 删除银行卡 Handle
 *
 */
final class DeleteCardHandler extends Handler {

	private EditCardMessageActivity activity;

	DeleteCardHandler(EditCardMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		// 跳转到输入证书密码界面
		case 0: {
			Intent intent = new Intent(activity.context,
					CertiCheckPasswordActivity.class);
			intent.putExtra("buttonType",
					activity.getString(R.string.deletebankcard));
			intent.putExtra("cardNumber", activity.cardNumber);

			activity.startActivity(intent);
			if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// This is a static flag held in AppState, so it stays true after this screen finishes,
			// until other code changes it.
			AppState.updateAvailable = true;
			activity.finish();
			break;
		}
		default:
			break;
		}
	}
}
