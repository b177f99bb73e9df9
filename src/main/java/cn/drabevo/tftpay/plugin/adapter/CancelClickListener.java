/*
 * Negative-button handler for the delete confirmation dialog built by CardNumberAdapter; clicking
 * it only dismisses the dialog and leaves the list unchanged.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.content.DialogInterface;

/**
 * Cancel delete listener
 */
class CancelClickListener implements android.content.DialogInterface.OnClickListener {

    final CardNumberAdapter owner;

    CancelClickListener(CardNumberAdapter cardnumberadapter) {
        this.owner = cardnumberadapter;
    }

    public void onClick(DialogInterface dialogInterface, int pos) {
        dialogInterface.dismiss();
    }

}
