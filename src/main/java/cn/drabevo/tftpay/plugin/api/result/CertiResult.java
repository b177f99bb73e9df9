/*
 * Adds the renewed certificate's PEM text to the common reply fields.
 */
package cn.drabevo.tftpay.plugin.api.result;

/** 561115 certificate renewed. */
public class CertiResult extends BaseResult {
	public String signCertPem;
}
