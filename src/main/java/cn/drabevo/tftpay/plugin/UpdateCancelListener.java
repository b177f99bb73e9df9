/*
 * When the download dialog is cancelled, posts a notification with the app name and a fixed
 * background-download notice, and leaves the download running.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final UpdateActivity activity;

	UpdateCancelListener(UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	public void onCancel(DialogInterface dialog) {
		this.activity.showNotification(this.activity
				.getString(R.string.app_name) + "后台下载中");
	}
}
