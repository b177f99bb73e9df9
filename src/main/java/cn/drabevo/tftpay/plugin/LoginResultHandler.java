/*
 * Handles the login outcome on the owner's handler thread. Any showing progress dialog is
 * dismissed first. Code 10000 then finishes through the owner's result path, while 10001 shows
 * msg.obj's text in a message dialog kept on the owner.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.util.DialogUtils;

class LoginResultHandler extends Handler {
	final TFT_LoginTFT owner;

	LoginResultHandler(TFT_LoginTFT loginTFTActivity) {
		owner = loginTFTActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (null != owner.progressDialog) {
			if (owner.progressDialog.isShowing()) {
				owner.progressDialog.dismiss();
			}
		}
		switch (msg.what) {
		case 10000:// 登录成功
			owner.finishOnResult();
			break;
		case 10001:// 登录失败
			String contentStr = msg.obj.toString();
			owner.alertDialog = DialogUtils.createMessageDialog(owner,
					contentStr, null, false);
			break;
		default:
			break;
		}
	}
}
