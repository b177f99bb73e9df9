/*
 * Fetches one order over the network off the UI thread and reports it to LoadActivity's
 * timeoutHandler. It packs the phone and order number under request code 561602 and copies the
 * reply into an OrderInfo. It then sends 202 for status 1, 203 for status 2, 201 with all order
 * fields for any other status, and 200 when the error code is not 0000000000. The error texts are
 * loaded from string resources here, and the handler shows them as given.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Message;

import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.api.result.OrderInfo;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;

final class OrderQueryThread extends Thread {

	private LoadActivity activity;
	/**
	 * Both numbers are fixed at construction, so every run sends the same request.
	 */
	private final String phoneNumber;
	private final String orderNumber;

	OrderQueryThread(LoadActivity activity, String phoneNumber,
			String orderNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
		this.orderNumber = orderNumber;
	}

	public final void run() {
		LoadActivity activity = this.activity;
		String phoneNumber = this.phoneNumber;
		String orderNumber = this.orderNumber;
        Bundle dataBundle = new Bundle();
        dataBundle.putString("PhoneNumber", phoneNumber);
        dataBundle.putString("Ordernumber", orderNumber);
        Bundle returnBundle = BundleTransport.unpack(new TlsSocketClient(activity,
                BundleTransport.pack("561602", dataBundle)).getResponse());
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.errorCode = returnBundle.getString("Errorcode");
        orderInfo.returnMessage = returnBundle.getString("returnMessage");
        orderInfo.phoneNumber = returnBundle.getString("PhoneNumber");
        orderInfo.orderNumber = returnBundle.getString("Ordernumber");
        orderInfo.productName = returnBundle.getString("Productname");
        orderInfo.merchant = returnBundle.getString("Merchant");
        orderInfo.transAmount = returnBundle.getString("Transamt");
        orderInfo.orderDate = returnBundle.getString("Orderdate");
        orderInfo.status = returnBundle.getString("Status");
        orderInfo.productDesc = returnBundle.getString("Productdes");
        // One Message and one data Bundle serve whichever case is chosen, and each branch sends
        // exactly one message.
        Message message = new Message();
        Bundle data = new Bundle();
        LoadActivity.logger.info(orderInfo);
        if ("0000000000".equals(orderInfo.errorCode)) {
            // A success reply is expected to carry Status, since equals is called on it.
            if (orderInfo.status.equals("1"))//交易成功
            {
                message.what = 202;
                data.putString("Errorstring", this.activity.getString(R.string.order_ispayed));
                message.setData(data);
                this.activity.timeoutHandler.sendMessage(message);
            } else if (orderInfo.status.equals("2"))//交易取消
            {
                message.what = 203;
                data.putString("Errorstring", this.activity.getString(R.string.order_iscancel));
                message.setData(data);
                this.activity.timeoutHandler.sendMessage(message);
            } else {
                // Code 201 carries the eight order fields under the same keys that the handler
                // copies into startMessage.
                message.what = 201;
                data.putString("PhoneNumber", orderInfo.phoneNumber);
                data.putString("Ordernumber", orderInfo.orderNumber);
                data.putString("Productname", orderInfo.productName);
                data.putString("Merchant", orderInfo.merchant);
                data.putString("Transamt", orderInfo.transAmount);
                data.putString("Orderdate", orderInfo.orderDate);
                data.putString("Status", orderInfo.status);
                data.putString("Productdes", orderInfo.productDesc);
                message.setData(data);
                this.activity.timeoutHandler.sendMessage(message);
            }
        } else {
            message.what = 200;
            data.putString("Errorstring", this.activity.getString(R.string.get_order_failure));
            message.setData(data);
            this.activity.timeoutHandler.sendMessage(message);
            // The server's returnMessage is only logged; the user sees the fixed get_order_failure
            // text.
            LoadActivity.logger.info("msg: " + orderInfo.returnMessage);
        }
	}
}
