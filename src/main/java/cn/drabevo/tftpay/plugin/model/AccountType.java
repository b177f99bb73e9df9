/*
 * Serializable account descriptor in which type 0 is described as debit and any other value,
 * including the default 1, as credit.
 */
package cn.drabevo.tftpay.plugin.model;

import android.content.Context;

import cn.drabevo.tftpay.plugin.R;

import java.io.Serializable;

public class AccountType implements Serializable {
	
	public String name;
	public String code;
	public int type = 1;
	
	public AccountType() {
	}
	
	/**
	 * Copies the three fields one by one, so accType must not be null.
	 */
	public AccountType(AccountType accType) {
		this.code = accType.code;
		this.name = accType.name;
		this.type = accType.type;
	}
	
	public String describeType(Context context) {
		if(type == 0) {
			return context.getString(R.string.debit);
		} else {
			return context.getString(R.string.credit);
		}
	}

	
}
