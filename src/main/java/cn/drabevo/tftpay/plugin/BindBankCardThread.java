/*
 * Runs the card-binding network steps off the UI thread and reports to the activity's handler. It
 * first calls PaymentApi.createCardPin with the account phone, the entered bank password and the
 * card number. Only when that returns the all-zero success code does it call checkCardEdit, using
 * the certificate password from the launching intent. Both results are stored on the activity in
 * cardPinResult and cardCheckResult. The handler then gets 100 on full success, or 101 with the
 * failing step's returnMessage.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Message;

import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.CardInfoResult;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.card.CardSession;
import cn.drabevo.tftpay.plugin.util.AccountManager;

final class BindBankCardThread extends Thread {

	private AddBankCardActivity activity;

	BindBankCardThread(AddBankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.cardPinResult =
				PaymentApi
						.createCardPin(activity.context,
								AccountManager.account.phoneNumber,
								activity.bankPassword,
								activity.bankCardNumber);
		if ("0000000000".equals(activity.cardPinResult.errorCode)) {

			// 验证银行卡的有效性
			CardSession cardSession = AccountManager.account;
			String phoneNumber = AccountManager.account.phoneNumber;
			String cardNumber = activity.bankCardNumber;
			// Reads the cfcapwd extra; getExtras() returns null when the intent carries no extras,
			// which would throw here, so the launching intent must supply it.
			String cardAuthPassword =
					activity.getIntent().getExtras().getString("cfcapwd");

			CardInfoResult check =
					PaymentApi.checkCardEdit(CardSession.appContext, phoneNumber,
							cardNumber, cardAuthPassword);

			if ("0000000000".equals(check.errorCode)) {
				// The card joins the in-memory session list only when editFlag equals
				// SUCCESS_TYPE. A success errorCode with any other flag still posts 100 below,
				// without adding the card.
				if (CardInfoResult.SUCCESS_TYPE.equals(check.editFlag)) {
					CardInfo cardInfo = new CardInfo();
					cardInfo.setCardNo(cardNumber);
					cardSession.cards.add(cardInfo);
				}
			}
			activity.cardCheckResult = check;

			if ("0000000000".equals(activity.cardCheckResult.errorCode)) {
				Message msg = new Message();
				msg.what = 100;
				activity.handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = activity.cardCheckResult.returnMessage;
				activity.handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = 101;
			msg.obj = activity.cardPinResult.returnMessage;
			activity.handler.sendMessage(msg);
		}
	}
}
