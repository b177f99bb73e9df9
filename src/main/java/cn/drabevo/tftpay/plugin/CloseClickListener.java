package cn.drabevo.tftpay.plugin;

import android.view.View;

class CloseClickListener implements View.OnClickListener{

	final FindPasswordHandler activity;

	CloseClickListener(FindPasswordHandler activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Calls finish on the handler's owner, not on the handler itself.
		activity.owner.finish();
	}
}
