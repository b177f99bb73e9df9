package cn.drabevo.tftpay.plugin.pay;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;

/**
 * The in-process entry a calling app uses instead of binding the payment Service.
 */
public abstract class PaymentBase {
	public abstract void startPayment(String merchantId, String orderNumber, String reserveParam,
			PayCallback payRet);
}
