/*
 * When clicked, finishes the activity held by the given ModifyLoginPasswordHandler, reaching it
 * through that handler's activity field.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;

class ModifyLoginPasswordFinishListener implements View.OnClickListener {
	final ModifyLoginPasswordHandler owner;

	ModifyLoginPasswordFinishListener(ModifyLoginPasswordHandler modifyLoginPasswordHandler) {
		owner = modifyLoginPasswordHandler;
	}

	@Override
	public void onClick(View v) {
		owner.activity.finish();
	}
}
