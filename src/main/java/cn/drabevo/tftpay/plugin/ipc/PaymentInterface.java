package cn.drabevo.tftpay.plugin.ipc;

import android.os.IInterface;

/**
 * Defines the IPC interface for payment actions.
 */
public interface PaymentInterface extends IInterface {
	public void startPay(String merchantId,String orderNumber,String reserveParam,PayCallback callback);
}
