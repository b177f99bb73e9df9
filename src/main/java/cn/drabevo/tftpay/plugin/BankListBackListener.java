/*
 * Closes the bank list screen when its back button is clicked, by finishing the owning activity.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

/**
 * 银行清单界面的返回按钮监听器
 *
 */
class BankListBackListener implements View.OnClickListener {
    final TFT_ShowBankList owner;

    BankListBackListener(TFT_ShowBankList activity) {
        this.owner = activity;
    }

    public void onClick(View view) {
        this.owner.finish();
    }
}
