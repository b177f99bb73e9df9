package cn.drabevo.tftpay.plugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.NoteItem;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;

import java.util.List;

public class CardListAdapter extends BaseAdapter {

	private List items;
	private LayoutInflater inflater;

	public CardListAdapter(Context context, List items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = items.get(position);
		CardViewHolder holder = null;
		if (convertView == null) {
			holder = new CardViewHolder(this);
			convertView = inflater.inflate(R.layout.card_list_item, null);
			holder.bankNameView = (TextView) convertView
					.findViewById(R.id.cardBankName);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		if ( holder != null && item instanceof ExtendedAccountType ) {
			ExtendedAccountType bci = (ExtendedAccountType) item;
			holder.bankNameView.setText(bci.name + "("+bci.label+" " + bci.describeType(inflater.getContext()) + ")");
		}else if( holder != null && item instanceof CardFieldFlags ){
			CardFieldFlags cff = (CardFieldFlags) item;
			holder.bankNameView.setText(cff.name); 
		}else if( holder != null && item instanceof String ){
			holder.bankNameView.setText(item.toString());
		}else if( holder != null && item instanceof NoteItem ){
			NoteItem nid = (NoteItem) item;
			holder.bankNameView.setText(nid.name);
		}
		return convertView;
	}
}
