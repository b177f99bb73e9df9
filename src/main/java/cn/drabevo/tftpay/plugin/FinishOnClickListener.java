package cn.drabevo.tftpay.plugin;

import android.view.View;

/**
 * close the activity listener instance
 *
 */
class FinishOnClickListener implements View.OnClickListener {

	/** current handler */
	final ModifyLoginPasswordHandler owner;
	
	/**
	 * construct with handler
	 * @param handler
	 */
	FinishOnClickListener(ModifyLoginPasswordHandler handler) {
		this.owner = handler;
	}
	
	@Override
	public void onClick(View v) {
		// Closes the activity held by the handler this listener was built with.
		owner.activity.finish();
	}

}
