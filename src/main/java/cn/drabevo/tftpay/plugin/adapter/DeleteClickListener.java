package cn.drabevo.tftpay.plugin.adapter;

import android.content.DialogInterface;
import android.util.Log;

import cn.drabevo.tftpay.plugin.db.DbManager;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final CardNumberAdapter adapter;
	
	private final int position;
	
	DeleteClickListener(CardNumberAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i("OOOOOOOO----", "OOO---"+position);
		DbManager.getInstance().executeUpdate("delete from count_number where _mobile=?;", new Object[]{adapter.items.get(position)});
		adapter.items.remove(position);
		adapter.notifyDataSetInvalidated();
	}
}
