/*
 * Holds the verify code and sign flag returned for 561101 and 561102.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561101 verify code, 561102 verify. */
public class VerifyResult extends BaseResult {
	public String verifyCode;
	public String signFlag;
}
