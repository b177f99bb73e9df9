/*
 * Main-thread handler for UpdateActivity. Code 1 shows the update prompt, code 4 ends a finished
 * download by launching the installer on the APK in the cache directory, and code 5 ends a failed
 * download with a toast. Both end codes clear the background-download notification, and both
 * return early when there is no download dialog. The alert dialog is always dismissed first, and
 * the progress dialog is dismissed last unless the handler returned early.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

class UpdateHandler extends Handler {
	final UpdateActivity activity;

	UpdateHandler(UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	public void handleMessage(Message msg) {
		if (this.activity.alertDialog != null) {
			this.activity.alertDialog.dismiss();
		}

		switch (msg.what) {
		case 1:
			this.activity.alertDialog = DialogUtils.createMessageDialog(this.activity,
					this.activity.getString(R.string.update_toast),
					((UpdateActivity) this.activity).clickListener, true);
			break;
		case 4:
			if (this.activity.downloadDialog == null) {
				return;
			}

			this.activity.downloadDialog.dismiss();
			if (this.activity.notificationManager != null) {
				this.activity.notificationManager.cancel(R.drawable.icon);
				this.activity.notificationManager = null;
			}

			// Expects the downloaded file to be named tftpay.apk in the cache directory.
			String path = this.activity.context.getCacheDir().getAbsolutePath()
					+ "/tftpay.apk";
			DateDisplayFormatter.chmod("644", path); // 改变文件的访问权限
			Intent intent = new Intent("android.intent.action.VIEW");
			// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed because the installer is
			// started from a plain context.
			intent.setFlags(268435456);
			intent.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			this.activity.context.startActivity(intent);
			break;
		case 5:
			if (this.activity.downloadDialog == null) {
				return;
			}

			if (this.activity.notificationManager != null) {
				this.activity.notificationManager.cancel(R.drawable.icon);
				this.activity.notificationManager = null;
			}

			this.activity.downloadDialog.dismiss();
			// A duration of 1 is Toast.LENGTH_LONG.
			Toast.makeText(this.activity.context, R.string.update_fail, 1)
					.show();
		}

		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}

	}
}
