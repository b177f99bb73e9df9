package cn.drabevo.tftpay.plugin.model;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderInfo {
	public String orderNo;
	public float  amount;
	public String cardNo;
	public String traceNo;
	public String batchNo;
	public String date;
	public String time;
	public String merchantId;
	public String terminalId;
	public ArrayList debitItems;
	public ArrayList creditItems;
	public ArrayList extraItems;
	public ArrayList otherItems;
	
	/**
	 * All four lists start empty, so they are never null after construction.
	 */
	public OrderInfo() {
		debitItems = new ArrayList();
		creditItems = new ArrayList();
		extraItems = new ArrayList();
		otherItems = new ArrayList();
	}
	
	/**
	 * Type 0 (debit) searches debitItems and any other value searches creditItems. extraItems and
	 * otherItems are never searched. Null entries are skipped. Returns null when no code matches.
	 */
	public VerifyFieldFlags findItemByCode(int type, String code) {
		ArrayList items;
		VerifyFieldFlags item;
		if(type == 0)
			items = this.debitItems;
		else
			items = this.creditItems;		
		if(items.size() == 0)
			return null;
		Iterator ite = items.iterator();
		while(ite.hasNext()){
			// Every non-null entry must be a VerifyFieldFlags, or the cast throws.
			item = (VerifyFieldFlags) (ite.next());
			if(item==null) continue;
			if(item.code.equals(code)) return item;
		}
		return null;
	}

}
