/*
 * Keeps the registration activity's protocolAgreed flag equal to the agreement checkbox state on
 * every change.
 */
package cn.drabevo.tftpay.plugin;

import android.widget.CompoundButton;

/**
 * 协议勾选监听器
 *
 */
class ProtocolCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_RigisterTFT owner;

    ProtocolCheckListener(TFT_RigisterTFT activity) {
        this.owner = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        this.owner.protocolAgreed = isChecked;
    }

}
