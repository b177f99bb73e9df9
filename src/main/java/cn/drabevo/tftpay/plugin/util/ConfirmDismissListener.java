/*
 * Click listener that dismisses its dialog; DialogUtils uses it for the confirm button when the
 * caller supplies no confirm listener.
 */
package cn.drabevo.tftpay.plugin.util;

import android.app.Dialog;
import android.view.View;

final class ConfirmDismissListener implements View.OnClickListener {

    private final Dialog dialog;

    ConfirmDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
