/*
 * Shows recently used numbers as text rows whose icon starts a delete confirmation. getView
 * attaches an ItemClickListener holding the row position, and that listener calls
 * showDeleteDialog, which passes the same position to the confirm button's DeleteClickListener.
 */
package cn.drabevo.tftpay.plugin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.R;

import java.util.List;

/**
 * Recently used mobile number list adapter
 *
 */
public class CardNumberAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List items;
    private Context context;

    public CardNumberAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * Only builds and shows the dialog and leaves items unchanged here; the row index is captured
     * in the confirm listener rather than looked up later.
     */
    final void showDeleteDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.toast));
        builder.setMessage(context.getString(R.string.sureDelete));

        builder.setPositiveButton(context
                .getString(R.string.sure), new DeleteClickListener(this, position));
        builder.setNegativeButton(context
                .getString(R.string.cancel), new CancelClickListener(this));
        builder.show();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        String rowData = (String) items.get(position);
        CardNumberViewHolder holder;
        // Without a recycled view the layout is inflated and its children are cached in a holder
        // set as the view's tag; recycled views reuse that holder.
        if (view == null) {
            holder = new CardNumberViewHolder(this);
            view = inflater.inflate(R.layout.card_list_item_1, null);
            holder.nameView = (TextView) view.findViewById(R.id.cardBankName);
            holder.iconView = (ImageView) view.findViewById(R.id.dd_img);
            view.setTag(holder);
        } else {
            holder = (CardNumberViewHolder) view.getTag();
        }
        holder.nameView.setText(rowData);
        // A fresh listener is set on every bind, since a recycled icon would otherwise keep the
        // position of the row it showed before.
        holder.iconView.setOnClickListener(new ItemClickListener(this, position));

        return view;
    }


}
