/*
 * Updates a download progress dialog from messages posted to the UI thread. When the download
 * ends, it either opens the system package installer on the cached APK or reports a failed forced
 * update to the host callback. For what 2, msg.obj is a Long maximum, and for what 3 it is an
 * Integer progress value.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;

class DownloadHandler extends Handler {
	final TFT_LoadingTFT activity;

	DownloadHandler(TFT_LoadingTFT activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message is ignored while progressDialog3 is null, including the finishing ones.
		// The activity must therefore create the dialog before any download message is posted.
		if (activity.progressDialog3 != null) {
			switch (msg.what) {
			case 2:
				long max = (Long) msg.obj;
				// The total size is narrowed from long to int because the progress dialog only
				// takes an int maximum.
				activity.progressDialog3.setMax((int) max);
				break;
			case 3:
				int current = (Integer) msg.obj;
				activity.progressDialog3.setProgress(current);
				break;
			case 4:
				activity.progressDialog3.dismiss();
				activity.finish();
				String storageDir = activity.context.getCacheDir().getAbsolutePath();
				// The path is rebuilt here rather than passed in the message, so it has to match
				// where the package was written in the cache directory.
				String filename = storageDir + "/tftpay.apk";
				// Mode 644 leaves the file readable by other processes. This lets the installer
				// open a file that sits in this app's private cache.
				DateDisplayFormatter.chmod("644", filename);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.parse("file://" + filename), "application/vnd.android.package-archive");
				activity.context.startActivity(install);
				break;
			case 5:
				activity.progressDialog3.dismiss();
				if (activity.alertDialog != null) {
					activity.alertDialog.dismiss();
				}
				Toast.makeText(activity.context, "软件更新失败！", Toast.LENGTH_LONG).show();
				PayCallback callback = TFT_Application.getInstance().getCallback();
				if (callback != null) {
					// Result code 5 is the same code LoadingCancelListener sends when a forced
					// update is abandoned.
					callback.onResult(5, "强制升级失败");
				}
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
