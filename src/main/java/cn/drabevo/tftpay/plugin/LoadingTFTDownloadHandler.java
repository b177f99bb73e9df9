/*
 * Drives the loading activity's download progress dialog from messages posted during a package
 * download. Message 2 sets the maximum from a Long total and 3 moves the bar to an Integer size.
 * Message 4 opens the installer on the cached tftpay.apk and reports -1, while 5 ends with a toast
 * and reports 5.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DateDisplayFormatter;

class LoadingTFTDownloadHandler extends Handler {

    final TFT_LoadingTFT activity;

    LoadingTFTDownloadHandler(TFT_LoadingTFT activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Without progressDialog3 every message is dropped, the finish and failure ones included,
        // so the dialog has to exist before the download posts anything.
        if (activity.progressDialog3 != null) {
            switch (msg.what) {
            case 2: {// download size
                long total = (Long) msg.obj;
                // The Long total is cast to int, so the bar's maximum only matches totals that fit
                // in int range.
                activity.progressDialog3.setMax((int) total);
                break;
            }
            case 3: {// download progress
                Integer size = (Integer) msg.obj;
                activity.progressDialog3.setProgress(size);
                break;
            }
            case 4: {// download finished
                activity.progressDialog3.dismiss();
                activity.finish();
                // 安装apk
                String path = activity.context.getCacheDir()
                        .getAbsolutePath()
                        + "/tftpay.apk";
                // Mode 644 makes the file in the app's private cache directory readable by other
                // apps, which the installer started below needs.
                DateDisplayFormatter.chmod("644", path);

                Intent intent = new Intent("android.intent.action.VIEW");
                // NEW_TASK lets the installer start from this context even though the activity has
                // already been finished above.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(
                        Uri.parse("file://"
                                + path),
                        "application/vnd.android.package-archive");
                activity.context.startActivity(intent);

                PayCallback payStatusCallback = TFT_Application
                        .getInstance().getCallback();
                if (payStatusCallback != null) {
                    // After the installer is launched, the caller gets -1 with the
                    // order_status_fail text, since this payment does not go on.
                    payStatusCallback
                            .onResult(-1,
                                    activity.getString(R.string.order_status_fail));
                }
                activity.finish();
                break;
            }
            case 5: {// download failed
                activity.progressDialog3.dismiss();
                if (activity.alertDialog != null) {
                    activity.alertDialog.dismiss();
                }
                Toast.makeText(activity.context, "", Toast.LENGTH_LONG)
                        .show();
                PayCallback payStatusCallback = TFT_Application
                        .getInstance().getCallback();
                if (payStatusCallback != null) {
                    payStatusCallback
                            .onResult(5, "");
                }
                activity.finish();
                break;
            }
            }

            super.handleMessage(msg);
        }
    }

}
