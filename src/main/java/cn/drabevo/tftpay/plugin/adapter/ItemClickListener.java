/*
 * Handles a click on a row's delete icon by asking CardNumberAdapter to show the delete dialog for
 * the position captured at bind time.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.view.View;

/**
 * Recently used mobile numbers item click listener
 */
class ItemClickListener implements View.OnClickListener {
    final CardNumberAdapter owner;
    private int position;

    public ItemClickListener(CardNumberAdapter cardnumberadapter, int position) {
        owner = cardnumberadapter;
        this.position = position;
    }

    public void onClick(View view) {
        owner.showDeleteDialog(position);
    }

}
