package cn.drabevo.tftpay.plugin.adapter;

import android.view.View;

/**
 * Click on the delete icon of a recently used mobile number: asks before deleting it
 */
class DeleteIconClickListener implements View.OnClickListener {
    final CardNumberAdapter owner;
    private int position;

    public DeleteIconClickListener(CardNumberAdapter cardnumberadapter, int position) {
        owner = cardnumberadapter;
        this.position = position;
    }

    public void onClick(View view) {
        owner.showDeleteDialog(position);
    }

}
