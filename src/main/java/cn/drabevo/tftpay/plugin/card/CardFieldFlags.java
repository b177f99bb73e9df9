/*
 * Extends an account type with flags that tell which input fields a card needs. Both constructors
 * clear every flag through reset. parseFields then marks the object parsed and sets each flag by
 * exact string membership in the given list.
 */
package cn.drabevo.tftpay.plugin.card;

import cn.drabevo.tftpay.plugin.model.AccountType;

import android.util.Log;

import java.util.List;

public class CardFieldFlags extends AccountType{
	public boolean parsed;
	public boolean bankCardNoRequired;
	public boolean bankPhoneNoRequired;
	public boolean verifyCodeRequired;
	public boolean userNameRequired;
	public boolean idNoRequired;
	public boolean signRequired;

	public CardFieldFlags()
	{
		super();
		reset();
	}

	public CardFieldFlags(AccountType card)
	{
		super(card);
		reset();
	}
	
	private void reset()
	{
		parsed=false;
		bankCardNoRequired=false;
		bankPhoneNoRequired=false;
		verifyCodeRequired=false;
		userNameRequired=false;
		idNoRequired=false;
		signRequired=false;
	}
	
	public void parseFields(List fields){
		parsed=true;
		// Matching is case-sensitive on these literal names. For example, a list holding only
		// "BankCardNo" and "Verifycode" sets just those two flags and clears the others.
		bankCardNoRequired = fields.contains("BankCardNo");
		bankPhoneNoRequired = fields.contains("BankPhoneNo");
		verifyCodeRequired = fields.contains("Verifycode");
		Log.i("bVerifycode--", "bVerifycode---"+verifyCodeRequired);
		userNameRequired = fields.contains("UserName");
		idNoRequired = fields.contains("UseridNo");
		signRequired = fields.contains("SignRequired");
		
	}
}
