/*
 * Caches a CardNumberAdapter row's name text and delete icon, stored as the row view's tag so
 * recycled rows skip findViewById.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Recently used mobile numbers list view holder
 *
 */
class CardNumberViewHolder {
    final CardNumberAdapter owner;
    TextView nameView;
    ImageView iconView;

    CardNumberViewHolder(CardNumberAdapter cardnumberadapter) {
        this.owner = cardnumberadapter;
    }
}
