/*
 * Opens KeyboardActivity for a result with request code 1 when the view is clicked. The entered
 * value comes back through the add-card screen's onActivityResult under that code.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.view.View;

final class KeyboardClickListener implements View.OnClickListener {
	private AddBankCardActivity activity;

	KeyboardClickListener(AddBankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivityForResult(new Intent(activity.context,
				KeyboardActivity.class), 1);
	}
}
