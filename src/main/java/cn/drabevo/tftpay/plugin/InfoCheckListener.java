/*
 * Copies the checkbox state into the card-info activity's quickPayChecked flag on every change:
 * true when checked, false when unchecked.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * 勾选状态监听器
 *
 */
class InfoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_PayCenter_Shuaka_Info owner;

    InfoCheckListener(TFT_PayCenter_Shuaka_Info payCenterShuaka) {
        this.owner = payCenterShuaka;
    }

    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            this.owner.quickPayChecked = true;
        } else {
            this.owner.quickPayChecked = false;
        }
    }
}
