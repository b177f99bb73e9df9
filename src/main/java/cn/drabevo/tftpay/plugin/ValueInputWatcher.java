/*
 * Re-checks the remember-info condition after each edit of the watched text. It sends 5000 to the
 * owner's resultHandler only when the text passes matchesCardPrefix and the debitNameEdit box
 * equals AppConfig.userName; every other case sends 5001.
 */
package cn.drabevo.tftpay.plugin;

import android.text.Editable;
import android.text.TextWatcher;

import cn.drabevo.tftpay.plugin.config.AppConfig;

/**
 * Payfactor输入监听器：证件号校验通过且姓名与用户名一致时发送5000，否则发送5001
 *
 */
class ValueInputWatcher implements TextWatcher {
    final TFT_Payment_Factor owner;

    ValueInputWatcher(TFT_Payment_Factor activity) {
        this.owner = activity;
    }

    public void afterTextChanged(Editable editable) {
        String input = editable.toString();
        // The name is read fresh on every edit, so both fields are judged together each time.
        String name = this.owner.debitNameEdit.getText().toString();
        // The prefix check runs first: a failing number yields 5001 without looking at the user
        // name.
        if (this.owner.matchesCardPrefix(input))
            if ((AppConfig.userName == null)
                    || ("".equals(AppConfig.userName)))
                this.owner.resultHandler.sendEmptyMessage(5001);
            else {
                String userName = AppConfig.userName;
                // The name must match exactly and with the same case; a null or empty stored
                // userName always yields 5001.
                if (userName.equals(name))
                    this.owner.resultHandler.sendEmptyMessage(5000);
                else
                    this.owner.resultHandler.sendEmptyMessage(5001);
            }
        else
            this.owner.resultHandler.sendEmptyMessage(5001);
    }

    public void beforeTextChanged(CharSequence s,
                                  int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s,
                              int start, int before, int count) {

    }

}
