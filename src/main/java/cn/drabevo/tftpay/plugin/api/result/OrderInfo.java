/*
 * Holds the order's phone number, product, merchant, amount, date, status and description.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561602 order query. */
public class OrderInfo extends BaseResult {
	public String phoneNumber;
	public String orderNumber;
	public String productName;
	public String merchant;
	public String transAmount;
	public String orderDate;
	public String status;
	public String productDesc;

	public String toString() {
		// Only the error code, order number and status are written; fields that are not set print
		// as "null".
		return "OrderInfo " + errorCode + " " + orderNumber + " " + status;
	}
}
