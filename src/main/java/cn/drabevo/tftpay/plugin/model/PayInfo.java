/*
 * Plain holder for card number, holder name, expiry date and bank name.
 */
package cn.drabevo.tftpay.plugin.model;

public class PayInfo {
	public String cardNumber;
	public String holderName;
	public String expiryDate;
	public String bankName;
}
