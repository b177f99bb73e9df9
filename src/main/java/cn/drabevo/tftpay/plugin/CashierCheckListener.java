/*
 * Keeps the cashier screen's pay-password flag in step with a toggle. The password layout is shown
 * only when the toggle is on and the activity's canPayWithCount is true; otherwise it is hidden.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.CompoundButton;

class CashierCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TFT_CashierActivity activity;

    CashierCheckListener(TFT_CashierActivity tft_CashierActivity) {
        this.activity = tft_CashierActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored even when the layout stays hidden because canPayWithCount is false.
        this.activity.payPasswordEnabled = isChecked;
        if (isChecked) {
            if (this.activity.canPayWithCount) {
                this.activity.payPasswordLayout.setVisibility(View.VISIBLE);
            } else {
                this.activity.payPasswordLayout.setVisibility(View.GONE);
            }
        } else {
            this.activity.payPasswordLayout.setVisibility(View.GONE);
        }

    }
}
