package cn.drabevo.tftpay.plugin.adapter;

import android.widget.TextView;

class CardViewHolder {
	final CardListAdapter adapter;
	TextView bankNameView;
	
	CardViewHolder(CardListAdapter adapter) {
		this.adapter = adapter;
	}
}
