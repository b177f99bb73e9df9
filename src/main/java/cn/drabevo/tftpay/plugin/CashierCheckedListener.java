/*
 * Keeps TFT_CashierActivity's payPasswordEnabled flag equal to the toggle's state.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.CompoundButton;

class CashierCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final TFT_CashierActivity owner;

    CashierCheckedListener(final TFT_CashierActivity owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.owner.payPasswordEnabled = isChecked;
        // The layout shows only when the toggle is on and canPayWithCount is also true; otherwise
        // it is hidden while the flag still records the toggle.
        if (isChecked && this.owner.canPayWithCount) {
            this.owner.payPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            this.owner.payPasswordLayout.setVisibility(View.GONE);
        }
    }
}
