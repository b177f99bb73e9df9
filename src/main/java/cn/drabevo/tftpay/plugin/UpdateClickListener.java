/*
 * Handles the update prompt's button. It closes the prompt, then either starts the download from
 * the activity's downloadUrl or shows a toast when no URL was given.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.Toast;

class UpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	UpdateClickListener(UpdateActivity updateActivity) {
		this.activity = updateActivity;
	}

	public void onClick(View v) {
		if (this.activity.alertDialog != null) {
			this.activity.alertDialog.dismiss();
		}

		if (this.activity.downloadUrl != null) {
			if (!this.activity.downloadUrl.startsWith("http://")
					&& !this.activity.downloadUrl.startsWith("https://")) {
				this.activity.downloadUrl = "http://" + this.activity.downloadUrl;
			}

			this.activity.startDownload(this.activity.downloadUrl);
		} else {
			Toast.makeText(this.activity.context, R.string.download_url_null, 1)
					.show();
		}

	}
}
