/*
 * Drives the owning loading activity's download progress dialog from posted messages, and when the
 * download ends, either opens the package installer for the downloaded file or reports failure
 * through the application's payment callback. Code 2 sets the dialog's maximum, 3 sets current
 * progress, 4 handles completion and 5 handles a download error. While the owner has no progress
 * dialog, every message is ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;

class DownloadProgressHandler extends Handler {
	final TFT_LoadingTFT owner;

	DownloadProgressHandler(TFT_LoadingTFT loadingTFTActivity) {
		owner = loadingTFTActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		String str;
		if (null != owner.progressDialog3) {
			switch (msg.what) {
			case 2:// 总进度-内容最大值
				long fileSize = (Long) msg.obj;
				// The size arrives boxed as a Long, but the dialog's maximum is an int, so the
				// value is narrowed here.
				owner.progressDialog3.setMax((int) fileSize);
				break;

			case 3:// 当前进度
				int downloadCount = (Integer) msg.obj;
				owner.progressDialog3.setProgress(downloadCount);
				break;
			case 4:// 下载完成 开始安装
				owner.progressDialog3.dismiss();
				owner.finish();
				// The installer is pointed at this fixed name inside the owner's cache directory,
				// so the downloaded file is expected at exactly that path.
				String filepath = owner.context.getCacheDir().getAbsolutePath()
						+ "/tftpay.apk";
				DateDisplayFormatter.chmod("777", filepath);
				Intent installintent = new Intent(Intent.ACTION_VIEW);
				installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installintent.setDataAndType(Uri.parse("file://" + filepath),
						"application/vnd.android.package-archive");
				owner.context.startActivity(installintent);
				String sessionerrorstr = null;
				PayCallback answerCallback = TFT_Application.getInstance()
						.getCallback();
				sessionerrorstr = owner.getString(R.string.order_status_fail);
				if (answerCallback != null) {
					answerCallback.onResult(-1, sessionerrorstr);
				}
				owner.finish();
				break;
			case 5:// 下载出错
				owner.progressDialog3.dismiss();
				if (null != owner.alertDialog) {
					owner.alertDialog.dismiss();
				}
				str = "软件更新失败！";
				Toast.makeText(owner.context, str, Toast.LENGTH_LONG).show();
				PayCallback callback = TFT_Application.getInstance()
						.getCallback();
				if (callback != null) {
					callback.onResult(5, "强制升级失败");
				}
				owner.finish();
				break;
			default:
				break;
			}
			// Base handling runs only inside the null check, so messages that arrive after the
			// dialog is gone are dropped without any effect.
			super.handleMessage(msg);
		}
	}
}
