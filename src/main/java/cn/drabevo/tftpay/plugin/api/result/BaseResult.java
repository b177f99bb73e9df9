package cn.drabevo.tftpay.plugin.api.result;

/**
 * A reply of the wallet server: its Errorcode ("0000000000" = success) and returnMessage.
 */
public class BaseResult {
	public String errorCode;
	public String returnMessage;
}
