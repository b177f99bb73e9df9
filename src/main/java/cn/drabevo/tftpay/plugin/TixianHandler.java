/*
 * Handles the withdrawal screen's result messages: code 1000 swaps the progress dialog for a
 * message dialog, code 6000 only closes the progress dialog, and any other code is ignored.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Handler;
import android.os.Message;

/**
 * 提现界面消息处理器
 *
 */
class TixianHandler extends Handler {
    final TFT_TixianActivity owner;

    TixianHandler(TFT_TixianActivity activity) {
        this.owner = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            // Any existing alert is dismissed before it is replaced, so only one alert from this
            // handler stays open.
            case 1000:
                // 关闭数据更新状态对话框
                if (this.owner.progressDialog != null)
                    this.owner.progressDialog.dismiss();
                // 关闭错误对话框
                if (this.owner.alertDialog != null)
                    this.owner.alertDialog.dismiss();
                // 创建一个新的错误对话框
                this.owner.alertDialog = cn.drabevo.tftpay.plugin.util.DialogUtils.createMessageDialog(this.owner,
                        message.obj == null ? this.owner.getString(R.string.payException) : message.obj.toString(), null, false);
                break;
            case 6000:
                if (this.owner.progressDialog != null)
                    this.owner.progressDialog.dismiss();
                break;
        }
    }
}
