/*
 * Dialog click listener that calls SelfCheckActivity.onStopSelfCheck on any button press, ignoring
 * the dialog and which button fired.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final SelfCheckActivity owner;

    ExitDialogListener(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.onStopSelfCheck();
    }
}
