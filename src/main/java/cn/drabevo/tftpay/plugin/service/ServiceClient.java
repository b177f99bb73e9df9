package cn.drabevo.tftpay.plugin.service;

/**
 * Callback of the host service that started the wallet screens (TempusApplication holds it):
 * request code or retry count, result, the account's phone number and an extra text.
 */
public interface ServiceClient {
	void onPayResult(int requestCode, int result, String phoneNumber, String extra);
}
