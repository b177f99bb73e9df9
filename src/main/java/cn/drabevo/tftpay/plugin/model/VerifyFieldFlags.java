/*
 * Records which verification fields a list of field names asks for, as one boolean per known name.
 * Both constructors clear every flag, so parsed stays false until parse runs.
 */
package cn.drabevo.tftpay.plugin.model;

import android.util.Log;

import java.util.List;

public class VerifyFieldFlags extends AccountType {

	public boolean hasBankCardNo;
	public boolean hasBankPhoneNo;
	public boolean hasVerifyCode;
	public boolean hasUserName;
	public boolean hasUserIdNo;
	public boolean hasSignRequired;
	public boolean parsed;

	public VerifyFieldFlags() {
		reset();
	}

	public VerifyFieldFlags(AccountType info) {
		super(info);
		reset();
	}

	private void reset() {
		parsed = false;
		hasBankCardNo = false;
		hasBankPhoneNo = false;
		hasVerifyCode = false;
		hasUserName = false;
		hasUserIdNo = false;
		hasSignRequired = false;
	}

	/**
	 * Matching is exact and case-sensitive through List.contains, so each flag is true only for
	 * the literal spelling shown. A null list throws after parsed is already set to true.
	 */
	public void parse(List verifyFields) {
		parsed = true;
		hasBankCardNo = verifyFields.contains("BankCardNo");
		hasBankPhoneNo = verifyFields.contains("BankPhoneNo");
		hasVerifyCode = verifyFields.contains("Verifycode");
		Log.i("bVerifycode--", "bVerifycode---" + hasVerifyCode);
		hasUserName = verifyFields.contains("UserName");
		hasUserIdNo = verifyFields.contains("UseridNo");
		hasSignRequired = verifyFields.contains("SignRequired");
	}
}
