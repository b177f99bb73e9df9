/*
 * Dialog click listener that forwards any button press to SelfCheckActivity.onNotImplemented,
 * ignoring the dialog and which button fired.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

class DialogRetryListener implements DialogInterface.OnClickListener {
    final SelfCheckActivity owner;

    DialogRetryListener(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        this.owner.onNotImplemented();
    }
}
