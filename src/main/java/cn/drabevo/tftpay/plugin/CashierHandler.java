/*
 * Main-thread handler for cashier results. It first dismisses any open alert, then acts on the
 * message code: codes 1000 and 10001 show an error dialog, and 10000 opens TFT_Payment_Factor with
 * the card parameters. For every code it finally dismisses the progress dialog.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.util.DialogUtils;

import java.io.Serializable;

class CashierHandler extends Handler {
	final TFT_CashierActivity activity;

	CashierHandler(TFT_CashierActivity cashierActivity) {
		this.activity = cashierActivity;
	}

	public void handleMessage(Message msg) {
		if (this.activity.alertDialog != null) {
			this.activity.alertDialog.dismiss();
		}

		switch (msg.what) {
		// A non-null msg.obj supplies the error text; a null obj falls back to the payException
		// string.
		case 1000:
			this.activity.alertDialog = DialogUtils.createMessageDialog(this.activity,
					msg.obj == null ? this.activity
							.getString(R.string.payException) : msg.obj
							.toString(),
					null, false);
			break;
		case 10000:
			Intent intent = new Intent(this.activity.context,
					TFT_Payment_Factor.class);
			// For code 10000, obj is a CardFieldFlags; when it is null the screen still opens, but
			// with no extras.
			CardFieldFlags cardParams = (CardFieldFlags) msg.obj;
			if (cardParams != null) {
				intent.putExtra("PARAMATER_CLASS", cardParams);
				// Reads the bound card at selectedPayIndex from the shared AppConfig.bankCards
				// list, so that index must be in range for the list.
				intent.putExtra("BONGDING_CLASS",
						(Serializable) AppConfig.bankCards
								.get(this.activity.selectedPayIndex));
				// Type 0 maps to CARDTYPE 1002; any other type, for example 1, maps to 1003.
				if (cardParams.type == 0) {
					intent.putExtra("CARDTYPE", 1002);
				} else {
					intent.putExtra("CARDTYPE", 1003);
				}
			}

			this.activity.startActivity(intent);
			break;
		case 10001:
			String defaultMsg = this.activity
					.getString(R.string.getBankPayParamError);
			if (msg.obj != null) {
				defaultMsg = (String) msg.obj;
			}

			this.activity.alertDialog = DialogUtils.createMessageDialog(this.activity, defaultMsg,
					null, false);
		}

		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.dismiss();
		}

	}
}
