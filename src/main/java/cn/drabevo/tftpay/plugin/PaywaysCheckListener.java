/*
 * Copies a toggle's checked state into the payways screen's useBankCard flag and changes nothing
 * else.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class PaywaysCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_BusinessPayways activity;

    PaywaysCheckListener(TFT_BusinessPayways activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.useBankCard = isChecked;
    }
}
