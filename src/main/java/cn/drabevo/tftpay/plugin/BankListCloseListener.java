/*
 * Click listener that closes the bank-list screen it was created with, by finishing that activity
 * on every click of the bound view.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class BankListCloseListener implements View.OnClickListener {
    final TFT_ShowBankList activity;

    BankListCloseListener(TFT_ShowBankList bankListActivity) {
        this.activity = bankListActivity;
    }

    public void onClick(View v) {
        this.activity.finish();
    }
}
