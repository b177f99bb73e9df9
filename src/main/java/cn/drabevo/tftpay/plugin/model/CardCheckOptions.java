/*
 * Verify flags plus two card checks, which parse sets when the list contains exactly "CVN2" or
 * "ValDate".
 */
package cn.drabevo.tftpay.plugin.model;

import java.util.List;

public class CardCheckOptions extends VerifyFieldFlags {
	public boolean cvn2Check;
	public boolean valDateCheck;
	
	public CardCheckOptions() {
		
	}
	
	public CardCheckOptions(AccountType acctype) {
		super(acctype);
	}
	
	@Override
	public void parse(List list) {
		super.parse(list);
		this.cvn2Check = list.contains("CVN2");
		this.valDateCheck = list.contains("ValDate");
	}
	
}
