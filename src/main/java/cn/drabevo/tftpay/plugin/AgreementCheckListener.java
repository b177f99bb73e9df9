/*
 * Mirrors an agreement checkbox into the payment activity's rememberFlag string: "1" while
 * checked, "0" while unchecked.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * 勾选事件Listener
 *
 */
class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_Payment_Factor owner;

    AgreementCheckListener(TFT_Payment_Factor activity) {
        this.owner = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // The flag is a string, not a boolean, so readers must compare it against "1" or "0".
        if (isChecked)
            this.owner.rememberFlag = "1";
        else
            this.owner.rememberFlag = "0";
    }

}
