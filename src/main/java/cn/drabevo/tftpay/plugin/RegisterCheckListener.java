/*
 * Stores whether the registration protocol box is ticked in the activity's protocolAgreed flag,
 * updating it on every change.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

class RegisterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_RigisterTFT activity;

    RegisterCheckListener(TFT_RigisterTFT registerTFT) {
        this.activity = registerTFT;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.protocolAgreed = isChecked;
    }
}
