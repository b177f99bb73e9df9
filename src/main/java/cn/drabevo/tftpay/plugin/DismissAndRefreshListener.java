/*
 * Button handler that closes the given dialog and stores a newly shown input dialog in the
 * registration activity, leaving stopCountdown as it was, unlike ConfirmDialogListener.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.view.View;

final class DismissAndRefreshListener implements View.OnClickListener {
    private RegisterTFTPayActivity activity;
    private final Dialog dialog;

    DismissAndRefreshListener(RegisterTFTPayActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        this.activity.inputDialog = this.activity.showInputDialog();
    }
}
