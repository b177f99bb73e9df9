/*
 * Click handler that only dismisses the dialog passed at construction, leaving the registration
 * activity's fields and countdown exactly as they were.
 */
package cn.drabevo.tftpay.plugin;

import android.app.Dialog;
import android.view.View;

/**
 * 单纯关闭dialog
 */
final class DismissDialogListener implements View.OnClickListener {
    private RegisterTFTPayActivity activity;
    private final Dialog dialog;

    DismissDialogListener(RegisterTFTPayActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
