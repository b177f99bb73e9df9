/*
 * Click listener that dismisses the dialog given at construction; DialogUtils attaches it to a
 * message dialog's cancel button.
 */
package cn.drabevo.tftpay.plugin.util;

import android.app.Dialog;
import android.view.View;

final class CancelDismissListener implements View.OnClickListener {

    private final Dialog dialog;

    CancelDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
