package cn.drabevo.tftpay.plugin.api.result;

/** 561110 register a certificate user. */
public class AuthResult extends BaseResult {
	public String flag;
	public String pinFlag;
}
