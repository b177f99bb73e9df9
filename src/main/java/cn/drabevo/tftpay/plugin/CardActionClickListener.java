/*
 * Dispatches taps on the edit-card screen's buttons by view id. Delete opens a confirmation
 * dialog, set-default updates the account's default card and toasts, and the dialog's confirm
 * button closes the dialog and hands the next step to the activity's handler.
 */
package cn.drabevo.tftpay.plugin;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.util.AccountManager;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

/**
 * 解绑定银行卡，设置默认银行卡 Listener
 *
 */
final class CardActionClickListener implements View.OnClickListener {

	private EditCardMessageActivity activity;

	CardActionClickListener(EditCardMessageActivity activity) {
		this.activity = activity;
	}

	/**
	 * 查用户选择删除或者设置银行卡进行相关操作
	 */
	public final void onClick(View view) {
		// The cast assumes this listener is attached only to Button views; any other view type
		// throws ClassCastException.
		Button button = (Button) view;
 
		switch (button.getId()) {
		case R.id.deleteCard:
			// The dialog is stored on the activity so the suredialog branch can dismiss it when
			// the user confirms.
			activity.dialog = DialogUtils.createMessageDialog(activity,
					"确定删除这张银行卡?", activity.buttonListener, true);
			break;

		case R.id.setDefaultCard:
			AccountManager.account
					.setDefaultCard(activity.cardNumber);
			Toast.makeText(activity.context, "设置默认银行卡成功!",
					Toast.LENGTH_LONG).show();
			break;

		case R.id.suredialog:
			if (null != activity.dialog) {
				activity.dialog.dismiss();
			}

			// An empty message with code 0 passes control to the activity's handler on its own
			// thread.
			activity.handler.sendEmptyMessage(0);
			break;

		default:
			break;
		}
	}
}
