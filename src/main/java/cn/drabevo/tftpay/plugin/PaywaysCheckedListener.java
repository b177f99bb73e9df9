/*
 * Copies a toggle's checked state into TFT_BusinessPayways.useBankCard on each change, with no
 * change to the UI.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class PaywaysCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final TFT_BusinessPayways owner;

    PaywaysCheckedListener(final TFT_BusinessPayways owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.owner.useBankCard = isChecked;
    }
}
