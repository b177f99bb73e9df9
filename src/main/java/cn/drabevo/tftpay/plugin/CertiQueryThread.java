package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.CertiQueryResult;

final class CertiQueryThread extends Thread {

	private SafetyCenterClickListener holder;

	CertiQueryThread(SafetyCenterClickListener safetyCenterActivity) {
		this.holder = safetyCenterActivity;
	}

	/**
	 * Sends 3, with updateUrl written first, or 4. A non-success code sends nothing, so the
	 * handler is never called.
	 */
	public final void run() {
		CertiQueryResult qrequest = PaymentApi.checkUpdate(holder.activity.context);
		if ("0000000000".equals(qrequest.errorCode)) {
			if (qrequest.hasUpdate) {
				holder.activity.updateUrl = qrequest.updateUrl;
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
