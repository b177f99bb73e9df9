/*
 * Turns the outcome posted by the bank-card binding worker into UI on the handler's thread. Code
 * 100 opens the success screen and closes the add-card screen; code 101 shows the server's error
 * text, or a fixed failure message when none came back.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BindBankCardHandler extends Handler {

	private AddBankCardActivity activity;

	BindBankCardHandler(AddBankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// The progress dialog is dismissed before the switch, so it closes for any code, including
		// codes no case handles.
		if (null != activity.progressDialog && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		switch (msg.what) {
		case 100:
			Intent intent =
					new Intent(activity.context,
							AddBankCardSuccessActivity.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 101:
			String msg_str = (String) msg.obj;
			// Null and empty text both fall back to the fixed failure message, e.g. when the
			// server sent no returnMessage.
			if (msg_str != null && !"".equals(msg_str)) {
				Toast.makeText(activity.context, msg_str,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity.context, "绑定银行卡失败!",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
