/*
 * Caches one list row's child views so the adapter looks them up once per inflated row.
 */
package cn.drabevo.tftpay.plugin.bankcard;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
	ImageView icon;

	TextView cardNumber;

	TextView bankName;

	TextView cardType;

	TextView defaultLabel;

	private CardListAdapter adapter;

	ViewHolder(CardListAdapter cardListAdapter)
	{
		this.adapter = cardListAdapter;
	}
}
