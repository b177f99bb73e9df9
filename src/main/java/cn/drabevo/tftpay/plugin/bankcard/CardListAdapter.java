/*
 * Renders a list of CardInfo objects as rows, inflating card_list_item once per recycled view and
 * caching its child views in a ViewHolder stored as the view's tag. Each getView call then fills
 * the cached views from the card at that position, choosing a bank icon and showing or hiding the
 * default-account label.
 */
package cn.drabevo.tftpay.plugin.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.card.CardInfo;

import java.util.List;

public final class CardListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	/**
	 * Holds the caller's list itself rather than a copy, so every element must be a CardInfo or
	 * the cast in getView fails.
	 */
	private List cards;

	public CardListAdapter(Context context, List list)
	{
		this.inflater = LayoutInflater.from(context);
		this.cards = list;
	}

	@Override
	public final int getCount()
	{
		return cards.size();
	}

	@Override
	public final Object getItem(int index)
	{
		return cards.get(index);
	}

	@Override
	public final long getItemId(int index)
	{
		return 0L;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		CardInfo cardInfo = (CardInfo) cards.get(index);

		// Only a fresh row needs inflating and view lookups; a recycled row already carries its
		// holder in its tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder(this);
			convertView = this.inflater.inflate(R.layout.card_list_item, null);

			viewHolder.icon = ((ImageView) convertView.findViewById(R.id.image));// 银行图标
			viewHolder.cardNumber = ((TextView) convertView.findViewById(R.id.cardNumberValue));// 银行卡号
			viewHolder.bankName = ((TextView) convertView.findViewById(R.id.cardBankName));// ***银行
			viewHolder.cardType = ((TextView) convertView.findViewById(R.id.cardType));// 银行类型
			viewHolder.defaultLabel = ((TextView) convertView.findViewById(R.id.cardDefault));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String holderName = cardInfo.holderName;
		// A null holderName matches none of the four names and falls through to the generic icon.
		if ("工商银行".equals(holderName))
		{
			viewHolder.icon.setBackgroundResource(R.drawable.bank_icbc);
		}
		else if ("建设银行".equals(holderName))
		{
			viewHolder.icon.setBackgroundResource(R.drawable.bank_ccb);
		}
		else if ("招商银行".equals(holderName))
		{
			viewHolder.icon.setBackgroundResource(R.drawable.bank_boc);
		}
		else if ("农业银行".equals(holderName))
		{
			viewHolder.icon.setBackgroundResource(R.drawable.bank_cmbc);
		}
		else
		{
			viewHolder.icon.setBackgroundResource(R.drawable.icon_bank);
		}
		viewHolder.cardNumber.setText(cardInfo.cardNo);
		viewHolder.bankName.setText(holderName);
		viewHolder.cardType.setText(cardInfo.bankName);

		if (cardInfo.isDefaultCard())
		{
			viewHolder.defaultLabel.setVisibility(View.VISIBLE);
			viewHolder.defaultLabel.setText("默认帐户");
		}
		else
		{
			// Both text and visibility are reset because a recycled row may still show the label
			// left from a default card.
			viewHolder.defaultLabel.setText("");
			viewHolder.defaultLabel.setVisibility(View.GONE);
		}
		return convertView;
	}
}
