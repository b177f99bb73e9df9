/*
 * Base screen for the app-update flow. When started with needUpdate true, it reads downloadUrl
 * from the intent and, two seconds later, has UpdateHandler show the update prompt. The prompt's
 * button, through UpdateClickListener, calls startDownload, which shows a horizontal progress
 * dialog and runs ApkDownloadTask with this activity's handler. Cancelling that dialog moves the
 * download to a persistent notification. The handler, dialog and notification manager are shared
 * with the listener and handler classes through these fields.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.drabevo.tftpay.plugin.download.ApkDownloadTask;

public class UpdateActivity extends BaseActivity {
	protected String downloadUrl;
	@SuppressLint({ "HandlerLeak" })
	protected Handler handler = new UpdateHandler(this);
	protected NotificationManager notificationManager;
	protected boolean needUpdate;
	protected ProgressDialog downloadDialog;
	View.OnClickListener clickListener = new UpdateClickListener(this);

	void startDownload(String url) {
		this.downloadDialog = new ProgressDialog(this.context);
		this.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.downloadDialog.setTitle(R.string.soft_update);
		this.downloadDialog.setIndeterminate(false);
		// Cancelling does not stop the task; UpdateCancelListener only posts the
		// background-download notification.
		this.downloadDialog.setOnCancelListener(new UpdateCancelListener(
				this));
		this.downloadDialog.show();
		(new ApkDownloadTask(this.context, this.handler)).execute(url,
				this.downloadDialog);
	}

	void showNotification(String message) {
		try {
			Context context = this.getApplicationContext();
			this.notificationManager = (NotificationManager) context
					.getSystemService("notification");
			// The icon resource id also serves as the notification id, so this cancel removes any
			// earlier copy, and UpdateHandler cancels with the same id.
			this.notificationManager.cancel(R.drawable.icon);
			long currentTime = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.icon,
					message, currentTime);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(context,
					this.getString(R.string.app_name), message, pendingIntent);
			// The notification stays while downloading
			notification.flags = Notification.FLAG_NO_CLEAR;
			this.notificationManager.notify(R.drawable.icon, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.needUpdate = this.getIntent()
				.getBooleanExtra("needUpdate", false);
		if (this.needUpdate) {
			this.downloadUrl = this.getIntent().getStringExtra("downloadUrl");
			// Message 1 makes UpdateHandler show the update prompt after a 2000 ms delay.
			this.handler.sendEmptyMessageDelayed(1, 2000L);
		}

	}

	protected void onDestroy() {
		if (this.notificationManager != null) {
			// This runs only if a notification manager was obtained, that is, after the download
			// went to the background and before the handler cleared the manager.
			TFT_Application.getInstance().setLoading(true);
			this.notificationManager.cancel(R.drawable.icon);
			this.notificationManager = null;
		}

		super.onDestroy();
	}
}
