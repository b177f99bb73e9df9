/*
 * Dialog click listener for SelfCheckActivity whose onClick is empty; it reads neither the owner
 * nor the button.
 */
package cn.drabevo.tftpay.plugin;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final SelfCheckActivity owner;

    DialogDismissListener(final SelfCheckActivity owner) {
        this.owner = owner;
    }

    public void onClick(final DialogInterface dialog, final int which) {
    }
}
