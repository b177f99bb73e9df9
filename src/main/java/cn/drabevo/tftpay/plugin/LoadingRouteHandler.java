/*
 * Turns codes posted to the loading activity into the next step of the payment flow. The pay code
 * (10000) and the ordinary-update code (20002) pick a screen by the application's pay type. Type 3
 * opens business pay ways, type 5 validates card data and calls checkCardInfo, type 6 opens the
 * POS pay screen, and any other type opens the pay-ways chooser. The update route also passes
 * needUpdate and downloadUrl extras. Most other codes report a fixed result through the
 * application's PayCallback and finish the owner. The rest hand off to owner methods for login
 * info, the forced-update dialog and opening pay ways.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.util.DialogUtils;
import cn.drabevo.tftpay.plugin.card.RequestParams;

class LoadingRouteHandler extends Handler {
	final TFT_LoadingTFT owner;

	LoadingRouteHandler(TFT_LoadingTFT loadingTFTActivity) {
		owner = loadingTFTActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		String string = null;
		// Callback results by code: 10001 gives 2 with the paid text, 10002 and 20003 give 1 with
		// the exception text, and 40001 to 40005 give 8 to 12, each with its own message. Each of
		// these cases finishes the owner even when no callback is registered.
		switch (msg.what) {

		case 10000:// 支付
			// Pay type 3 skips the order and card checks entirely and goes straight to the
			// business pay-ways screen.
			if (3 == TFT_Application.getInstance().getPayType()) {
				Intent intent = new Intent(owner.context,
						TFT_BusinessPayways.class);
				owner.startActivity(intent);
				owner.finish();
			} else {
				if (5 == TFT_Application.getInstance().getPayType()) {
					// Cleared here, while the update route sets it true before running the same
					// card checks.
					owner.needUpdate = false;
					RequestParams orderInfo = TFT_Application.getInstance()
							.getOrder();
					String bankCode = orderInfo.reserveParam;
					// A null or empty reserve parameter falls back to bank code "00". For example,
					// reserveParam "" passes "00" to checkCardInfo.
					if (bankCode == null || "".equals(bankCode)) {
						bankCode = "00";
					}
					String cardBankEn = TFT_Application.getInstance().getCardEnName();
					// Each missing or bad card field ends the flow the same way: a toast, result
					// code 7 with the pay-exception text, then finishing the owner.
					if (cardBankEn == null || "".equals(cardBankEn)) {
						Toast.makeText(owner.context, R.string.mCardBankEn,
								Toast.LENGTH_LONG).show();
						PayCallback callback = TFT_Application.getInstance()
								.getCallback();
						string = owner
								.getString(R.string.pay_status_exception);
						if (callback != null) {
							callback.onResult(7, string);
						}
						owner.finish();
					} else {
						String cardtype = TFT_Application.getInstance()
								.getCardType();
						if (cardtype == null || "".equals(cardtype)) {
							Toast.makeText(owner.context,
									R.string.mCardBankType, Toast.LENGTH_LONG)
									.show();
							PayCallback callback = TFT_Application
									.getInstance().getCallback();
							string = owner
									.getString(R.string.pay_status_exception);
							if (callback != null) {
								callback.onResult(7, string);
							}
							owner.finish();
						} else {
							// The card type must be exactly one character, either 0 or 1. "1"
							// passes, while "01", "2" or " 1" fail. That guarantees the parseInt
							// below cannot throw.
							if (!cardtype.matches("^[0-1]{1}$")) {
								Toast.makeText(owner.context,
										R.string.mCardBankType,
										Toast.LENGTH_LONG).show();
								PayCallback callback = TFT_Application
										.getInstance().getCallback();
								string = owner
										.getString(R.string.pay_status_exception);
								if (callback != null) {
									callback.onResult(7, string);
								}
								owner.finish();
							} else {
								// Only fully validated input reaches checkCardInfo. The owner is
								// not finished on this branch, so it stays open while the card
								// check runs.
								owner.checkCardInfo(orderInfo.orderNumber,
										bankCode, cardBankEn,
										Integer.parseInt(cardtype));
							}
						}
					}
				} else if (6 == TFT_Application.getInstance().getPayType()) {
					Intent intent = new Intent(owner.context,
							TFT_POSPayAcitivity.class);
					owner.startActivity(intent);
					owner.finish();
				} else {
					String bankCard = TFT_Application.getInstance()
							.getBankCardNumber();
					owner.logger.log("bankCard----" + bankCard);

					Intent intent = new Intent(owner.context,
							TFT_ChoosePayWaysActivity.class);
					intent.putExtra("ISBANKBARDPAY", true);
					owner.startActivity(intent);
					owner.finish();
				}
			}
			break;
		case 10001:// 已支付
			PayCallback callback = TFT_Application.getInstance()
					.getCallback();
			string = owner.getString(R.string.order_status_payed);
			if (callback != null) {
				callback.onResult(2, string);
			}
			owner.finish();
			break;
		case 10002:// 失败
			// Switch cases share one scope in Java, so this reuses the callback variable declared
			// in the 10001 case and only reassigns it.
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.order_status_exception);
			if (callback != null) {
				callback.onResult(1, string);
			}
			owner.finish();
			break;
		case 20000:
			// msg.obj must be set for this code, because toString is called on it without a null
			// check.
			owner.applyLoginInfo(msg.obj.toString());
			break;
		case 20001:// 强制升级
			// Unlike most codes, this one leaves the owner open. The dialog is stored on the
			// owner, and the download handler dismisses it there on error.
			owner.alertDialog = DialogUtils.createMessageDialog(owner,
					owner.getString(R.string.force_update), owner, owner);
			break;
		case 20002:// 普通升级
			// Same routing as the pay code, but each target screen also receives needUpdate set to
			// true and the owner's current downloadUrl.
			if (3 == TFT_Application.getInstance().getPayType()) {
				Intent intent = new Intent(owner.context,
						TFT_BusinessPayways.class);
				intent.putExtra("needUpdate", true);
				intent.putExtra("downloadUrl", owner.downloadUrl);
				owner.startActivity(intent);
				owner.finish();
			} else {
				if (5 == TFT_Application.getInstance().getPayType()) {
					// Set true before the card checks, so checkCardInfo runs with the update flag
					// on. The pay route clears it instead.
					owner.needUpdate = true;
					RequestParams orderInfo = TFT_Application.getInstance()
							.getOrder();
					String bankCode = orderInfo.reserveParam;
					if (bankCode == null || "".equals(bankCode)) {
						bankCode = "00";
					}
					String cardBankEn = TFT_Application.getInstance().getCardEnName();
					if (cardBankEn == null || "".equals(cardBankEn)) {
						Toast.makeText(owner.context, R.string.mCardBankEn,
								Toast.LENGTH_LONG).show();
						callback = TFT_Application.getInstance()
								.getCallback();
						string = owner
								.getString(R.string.pay_status_exception);
						if (callback != null) {
							callback.onResult(7, string);
						}
						owner.finish();
					} else {
						String cardtype = TFT_Application.getInstance()
								.getCardType();
						if (cardtype == null || "".equals(cardtype)) {
							Toast.makeText(owner.context,
									R.string.mCardBankType, Toast.LENGTH_LONG)
									.show();
							callback = TFT_Application.getInstance()
									.getCallback();
							string = owner
									.getString(R.string.pay_status_exception);
							if (callback != null) {
								callback.onResult(7, string);
							}
							owner.finish();
						} else {
							if (!cardtype.matches("^[0-1]{1}$")) {
								Toast.makeText(owner.context,
										R.string.mCardBankType,
										Toast.LENGTH_LONG).show();
								callback = TFT_Application.getInstance()
										.getCallback();
								string = owner
										.getString(R.string.pay_status_exception);
								if (callback != null) {
									callback.onResult(7, string);
								}
								owner.finish();
							} else {
								owner.checkCardInfo(orderInfo.orderNumber,
										bankCode, cardBankEn,
										Integer.parseInt(cardtype));
							}
						}
					}
				} else if (6 == TFT_Application.getInstance().getPayType()) {
					Intent intent = new Intent(owner.context,
							TFT_POSPayAcitivity.class);
					intent.putExtra("ISBANKBARDPAY", true);
					intent.putExtra("needUpdate", true);
					intent.putExtra("downloadUrl", owner.downloadUrl);
					owner.startActivity(intent);
					owner.finish();
				} else {
					Intent intent = new Intent(owner.context,
							TFT_ChoosePayWaysActivity.class);
					intent.putExtra("ISBANKBARDPAY", true);
					intent.putExtra("needUpdate", true);
					intent.putExtra("downloadUrl", owner.downloadUrl);
					owner.startActivity(intent);
					owner.finish();
				}
			}
			break;
		case 20003:// 支付异常
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.order_status_exception);
			if (callback != null) {
				callback.onResult(1, string);
			}
			owner.finish();
			break;
		case 30000:
			// Uses the owner's stored orderNumber, so that field must be set before this code is
			// posted.
			owner.openPayWays(owner.orderNumber);
			break;
		case 40001:
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.no_merchant_no);
			if (callback != null) {
				callback.onResult(8, string);
			}
			owner.finish();
			break;
		case 40002:
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.no_order_no);
			if (callback != null) {
				callback.onResult(9, string);
			}
			owner.finish();
			break;
		case 40003:
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.no_name);
			if (callback != null) {
				callback.onResult(10, string);
			}
			owner.finish();
			break;
		case 40004:
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.no_id);
			if (callback != null) {
				callback.onResult(11, string);
			}
			owner.finish();
			break;
		case 40005:
			callback = TFT_Application.getInstance().getCallback();
			string = owner.getString(R.string.warn_get);
			if (callback != null) {
				callback.onResult(12, string);
			}
			owner.finish();
			break;
		case 100000:// 关闭
			// The progress dialog is dismissed only when it exists and is showing, but the owner
			// finishes either way.
			if (null != owner.progressDialog)
				if (owner.progressDialog.isShowing()) {
					owner.progressDialog.dismiss();
				}
			owner.finish();
			break;
		default:
			break;
		}
	}
}
