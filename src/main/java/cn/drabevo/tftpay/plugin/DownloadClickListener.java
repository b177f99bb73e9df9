/*
 * Starts the update download when clicked, after closing any open alert dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.Toast;

/**
 * 更新界面执行下载Listener
 *
 */
class DownloadClickListener implements View.OnClickListener {
    final UpdateActivity owner;

    DownloadClickListener(UpdateActivity activity) {
        this.owner = activity;
    }

    public void onClick(View view) {
        if (this.owner.alertDialog != null)
            this.owner.alertDialog.dismiss();
        // A null URL shows the download_url_null toast instead of downloading.
        if (this.owner.downloadUrl != null) {
            if (!this.owner.downloadUrl.startsWith("http://")
                    && !this.owner.downloadUrl.startsWith("https://"))
                this.owner.downloadUrl = ("http://" + this.owner.downloadUrl);
            this.owner.startDownload(this.owner.downloadUrl);
        } else {
            Toast.makeText(this.owner.context, R.string.download_url_null, Toast.LENGTH_LONG).show();
        }
    }
}
