/*
 * Verify flags plus pinCheck, which defaults to false and which parse sets true only when the list
 * contains exactly "Cardpin".
 */
package cn.drabevo.tftpay.plugin.model;

import java.util.List;

public class PinCheckOptions extends VerifyFieldFlags {
	public boolean pinCheck;
	
	public PinCheckOptions() {
		this.pinCheck = false;
	}
	
	public PinCheckOptions(AccountType acctype) {
		super(acctype);
	}

	@Override
	public void parse(List list) {
		super.parse(list);
		this.pinCheck = list.contains("Cardpin");
	}
	
}
