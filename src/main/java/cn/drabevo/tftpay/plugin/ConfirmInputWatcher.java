/*
 * Re-checks the remember-info condition after each edit of the watched text. It sends 5000 to the
 * owner's resultHandler only when the text equals AppConfig.userName and the certificate box
 * passes matchesCardPrefix; every other case sends 5001.
 */
package cn.drabevo.tftpay.plugin;

import android.text.Editable;
import android.text.TextWatcher;

import cn.drabevo.tftpay.plugin.config.AppConfig;

/**
 *
 * Payfactor输入监听器：输入与用户名一致且证件号校验通过时发送5000，否则发送5001
 */
class ConfirmInputWatcher implements TextWatcher {
    final TFT_Payment_Factor owner;

    ConfirmInputWatcher(TFT_Payment_Factor activity) {
        this.owner = activity;
    }

    public void afterTextChanged(Editable editable) {
        String input = editable.toString();
        // The certificate number is read fresh on every edit, so both fields are judged together
        // each time.
        String certNumber = this.owner.debitCertiEdit.getText().toString();
        // With no stored user name nothing can match, so a null or empty userName always yields
        // 5001 whatever is typed.
        if ((AppConfig.userName == null)
                || ("".equals(AppConfig.userName))) {
            this.owner.resultHandler.sendEmptyMessage(5001);
        } else {
            String userName = AppConfig.userName;
            // The comparison is exact and case-sensitive: "abc" does not match "abc " or "ABC".
            if (userName.equals(input)) {
                if (this.owner.matchesCardPrefix(certNumber))
                    this.owner.resultHandler.sendEmptyMessage(5000);
                else {
                    this.owner.resultHandler.sendEmptyMessage(5001);
                }
            } else
                this.owner.resultHandler.sendEmptyMessage(5001);
        }
    }

    public void beforeTextChanged(CharSequence s,
                                  int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s,
                              int start, int before, int count) {

    }

}
