/*
 * Opens the card editing child screen for a result with request code 100, passing the localized
 * normalCard string as the cardType extra. The result returns to the edit-card screen's
 * onActivityResult under code 100.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.View;

/**
 *
 * 点击普通证书卡操作栏 Listener
 *
 */
final class NormalCardClickListener implements View.OnClickListener {
	private EditCardMessageActivity activity;
	
	NormalCardClickListener(EditCardMessageActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View view) {
		Intent intent = new Intent(activity.context, EditCardMessageChildActivity.class);
		intent.putExtra("cardType", activity.getString(R.string.normalCard));
		activity.startActivityForResult(intent, 100);
	}
}
