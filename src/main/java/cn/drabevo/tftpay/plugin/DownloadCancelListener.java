/*
 * When the download progress dialog is cancelled, shows a notification made of the app name
 * followed by a background-download notice; the download itself is not touched here.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

/**
 * 下载进度框取消时转为后台下载并弹出通知
 *
 */
class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final UpdateActivity owner;

    DownloadCancelListener(UpdateActivity activity) {
        this.owner = activity;
    }

    public void onCancel(DialogInterface dialog) {
        this.owner.showNotification(new StringBuilder().append(this.owner.getString(R.string.app_name)).append("后台下载中").toString());
    }

}
