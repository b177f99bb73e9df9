/*
 * Adds the phone number, pay and order numbers and the payment URL to the common fields.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561141 create a pay order. */
public class PayOrderResult extends BaseResult {
	public String phoneNumber;
	public String payNumber;
	public String orderNumber;
	public String payUrl;
}
