package cn.drabevo.tftpay.plugin.api.result;

/** 561140 card PIN, 561116 signing certificate. */
public class PinResult extends BaseResult {
	public String signCertPem;
}
