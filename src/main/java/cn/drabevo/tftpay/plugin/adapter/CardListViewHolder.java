/*
 * Holds the name TextView of a row for CardListAdapter, together with a reference to that adapter.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.widget.TextView;

/**
 * Card list view holder
 */
class CardListViewHolder {
    final CardListAdapter adapter;
    TextView nameView;
    CardListViewHolder(CardListAdapter cardListAdapter) {
        this.adapter = cardListAdapter;
    }
}
