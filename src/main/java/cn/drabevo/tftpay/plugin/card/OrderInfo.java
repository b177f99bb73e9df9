/*
 * Plain holder for a user's name, ID number, card number and phone number.
 */
package cn.drabevo.tftpay.plugin.card;

public class OrderInfo {
	public String userName;
	public String idNo;
	public String cardNo;
	public String phoneNo;
}
