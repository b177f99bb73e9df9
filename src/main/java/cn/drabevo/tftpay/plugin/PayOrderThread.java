/*
 * Places and pays an order on a worker thread, reading all order fields and user inputs from the
 * payment activity. The order is packed by BundleTransport and sent over TlsSocketClient, and the
 * response fields are copied into a PayOrderResult. The returned phone, pay and order numbers then
 * feed either PaymentApi.payOrder or payOrderWithCvn, chosen by cardType.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.api.PaymentApi;
import cn.drabevo.tftpay.plugin.api.result.PayOrderResult;
import cn.drabevo.tftpay.plugin.api.result.PaymentResult;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;

final class PayOrderThread extends Thread {

	private OpenTFTpayActivity activity;

	PayOrderThread(OpenTFTpayActivity activity) {
		this.activity = activity;
	}

	/**
	 * First creates the order with transaction 561141, then pays it using the pay number returned.
	 * Either failure posts 1001 with the server message to payResultHandler. A completed payment
	 * posts 1000.
	 */
	public final void run() {
		// msg and bundle are shared by every branch; each path sets the code and data once and
		// sends exactly one message.
		Message msg = new Message();

		Bundle bundle = new Bundle();

		Context context = activity.context;
		String phoneNumber = activity.mobileNumber;
		String orderNumber = activity.orderNumber;
		String productName = activity.productName;
		String merchant = activity.merchantName;
		String transationAmount = activity.transAmount;
		String orderDate = activity.orderDate;
		String cardType = activity.cardType;

		Bundle tempBundle = new Bundle();
		tempBundle.putString("PhoneNumber", phoneNumber);
		tempBundle.putString("Ordernumber", orderNumber);
		tempBundle.putString("Productname", productName);
		tempBundle.putString("Merchant", merchant);
		tempBundle.putString("Transamt", transationAmount);
		tempBundle.putString("Orderdate", orderDate);
		// PayType is constant for this request; only CardType varies between card kinds.
		tempBundle.putString("PayType", "01");
		tempBundle.putString("CardType", cardType);
		String str = BundleTransport.pack("561141", tempBundle);
		TlsSocketClient certiRequest = new TlsSocketClient(context, str);
		// getResponse returns the reply text that is parsed on the next line, so the exchange
		// completes before any field is read.
		str = certiRequest.getResponse();
		Bundle result = BundleTransport.unpack(str);

		PayOrderResult payOrderResult = new PayOrderResult();
		// A missing key yields null. A null Errorcode goes to the failure branch below, because
		// the constant is the receiver of equals.
		payOrderResult.errorCode = result.getString("Errorcode");
		payOrderResult.returnMessage = result.getString("returnMessage");
		payOrderResult.phoneNumber = result.getString("PhoneNumber");
		payOrderResult.payNumber = result.getString("Paynumber");
		payOrderResult.orderNumber = result.getString("Ordernumber");
		payOrderResult.payUrl = result.getString("Payurl");

		if (!"0000000000".equals(payOrderResult.errorCode)) {
			msg.what = 1001;
			bundle.putString("Errorstring", payOrderResult.returnMessage);
			msg.setData(bundle);
			activity.payResultHandler.sendMessage(msg);
		} else {
			PaymentResult paymentResult;

			// A cardType of "0" pays with the selected stored card and the password only. Any
			// other value, including null, sends the typed special card number, CVN, expiry date
			// and mobile number.
			if ("0".equals(activity.cardType)) {
				paymentResult =
						PaymentApi
								.payOrder(activity,
										activity.passwordEdit.getText().toString(),
										payOrderResult.phoneNumber,
										payOrderResult.payNumber,
										payOrderResult.orderNumber,
										activity.productName,
										activity.merchantName,
										activity.transAmount,
										activity.orderDate,
										activity.orderStatus,
										activity.productDescription,
										activity.selectedCardNumber);
			} else {
				paymentResult =
						PaymentApi
								.payOrderWithCvn(activity,
										activity.passwordEdit.getText().toString(),
										payOrderResult.phoneNumber,
										payOrderResult.payNumber,
										payOrderResult.orderNumber,
										activity.productName,
										activity.merchantName,
										activity.transAmount,
										activity.orderDate,
										activity.orderStatus,
										activity.productDescription,
										activity.specialCardNumberEdit.getText()
												.toString(),
										activity.specialCvnEdit.getText()
												.toString(),
										activity.specialDateEdit.getText()
												.toString(),
										activity.specialMobileEdit.getText()
												.toString());
			}

			// equals is called on the payment result's errorCode here, so that call must return a
			// non-null code.
			if (paymentResult.errorCode.equals("0000000000")) {
				msg.what = 1000;
				bundle.putString("Ordernumber", paymentResult.orderNumber);
				bundle.putString("Transdate", paymentResult.transDate);
				bundle.putString("Payresult", paymentResult.payResult);

				// On success, the display fields come from the launching intent's extras rather
				// than the activity fields. getExtras() returns null when the intent has none, so
				// those extras must be present.
				Bundle extras = activity.getIntent().getExtras();
				bundle.putString("PhoneNumber", extras.getString("PhoneNumber"));
				bundle.putString("Productname", extras.getString("Productname"));
				bundle.putString("Merchant", extras.getString("Merchant"));
				bundle.putString("Transamt", extras.getString("Transamt"));
				bundle.putString("Orderdate", extras.getString("Orderdate"));
				bundle.putString("Status", extras.getString("Status"));
				bundle.putString("Productdes", extras.getString("Productdes"));
			} else {
				msg.what = 1001;
				bundle.putString("Errorstring", paymentResult.returnMessage);
			}
			msg.setData(bundle);
			activity.payResultHandler.sendMessage(msg);
		}
	}
}
