/*
 * Shows a long toast on the owner's context for code 0 and ignores all other codes. msg.obj goes
 * through String.valueOf, so a null object shows as "null" instead of throwing.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoadingToastHandler extends Handler {
	final TFT_LoadingTFT owner;

	LoadingToastHandler(TFT_LoadingTFT loadingTFTActivity) {
		owner = loadingTFTActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(owner.context, String.valueOf(msg.obj),
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
