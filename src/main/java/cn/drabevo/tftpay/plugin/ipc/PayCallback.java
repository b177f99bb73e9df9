/*
 * Binder interface through which a payment result code and message are reported back.
 */
package cn.drabevo.tftpay.plugin.ipc;

import android.os.IInterface;

public interface PayCallback extends IInterface {
	public void onResult(int resultCode,String resultMessage);
}
