/*
 * Applies one checkbox state to both the login-password and pay-password fields of the
 * registration screen. It passes isChecked straight to each field's setPassword, so the two fields
 * always change together.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_RigisterTFT activity;

    PasswordToggleListener(TFT_RigisterTFT registerActivity) {
        this.activity = registerActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.loginPwdEdit.setPassword(isChecked);
        this.activity.payPwdEdit.setPassword(isChecked);
    }
}
