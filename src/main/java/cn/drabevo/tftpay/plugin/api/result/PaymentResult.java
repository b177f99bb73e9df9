/*
 * Adds the order number, transaction date and pay result to the common fields.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** BNK002 / BNK022 pay. */
public class PaymentResult extends BaseResult {
	public String orderNumber;
	public String transDate;
	public String payResult;
}
