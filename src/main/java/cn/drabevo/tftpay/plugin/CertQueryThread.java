/*
 * Runs the update check off the UI thread and reports the outcome to LoadActivity's
 * timeoutHandler. It sends 301 when an update exists, storing updateUrl in dataUri first, 300 when
 * none exists, and 302 for any other error code.
 */
package cn.drabevo.tftpay.plugin;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.CertiQueryResult;

/**
 * 检查是否有新版本
 */
final class CertQueryThread extends Thread {

	private LoadActivity activity;

	CertQueryThread(LoadActivity loadActivity) {
		this.activity = loadActivity;
	}

	public final void run() {
		CertiQueryResult updateResult = PaymentApi.checkUpdate(activity);
		if ("0000000000".equals(updateResult.errorCode)) {
			if (updateResult.hasUpdate) {
				activity.dataUri = updateResult.updateUrl;
				activity.timeoutHandler.sendEmptyMessage(301);
			} else {
				activity.timeoutHandler.sendEmptyMessage(300);
			}
		} else {
			activity.timeoutHandler.sendEmptyMessage(302);
		}
	}
}
