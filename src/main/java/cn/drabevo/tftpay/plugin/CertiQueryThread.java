/*
 * Checks for a newer version off the UI thread for the safety center. With code 0000000000 it
 * stores updateUrl and sends 3, or sends 4 when there is no update. Any other code ends the thread
 * without a message.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.CertiQueryResult;

final class CertiQueryThread extends Thread {

	private SafetyCenterClickListener holder;

	CertiQueryThread(SafetyCenterClickListener listener) {
		this.holder = listener;
	}

	public final void run() {
		CertiQueryResult updateResult = PaymentApi.checkUpdate(holder.activity.context);
		if ("0000000000".equals(updateResult.errorCode)) {
			if (updateResult.hasUpdate) {
				holder.activity.updateUrl = updateResult.updateUrl;
				holder.activity.handler
						.sendEmptyMessage(3);
				return;
			}
			holder.activity.handler
					.sendEmptyMessage(4);
			return;
		}
	}

}
