package cn.drabevo.tftpay.plugin.api.result;

/** 561121 certificate re-issued for a forgotten password. */
public class CertResult extends BaseResult {
	public String signCertPem;
}
