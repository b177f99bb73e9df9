/*
 * The card-status reply; SUCCESS is the editFlag value that means success.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561118 card status: Editflag. */
public class CardEditResult extends BaseResult {
	public static final String SUCCESS = "1";
	public String editFlag;
}
