/*
 * Groups card lists and merchant and order values for one payment request. findCard looks up a
 * card by its account code.
 */
package cn.drabevo.tftpay.plugin.card;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestParams {
	
	public ArrayList cards=new ArrayList();
	public ArrayList primaryCards=new ArrayList();
	public ArrayList secondaryCards=new ArrayList();
	public ArrayList extraCards=new ArrayList();
	public String merchantId;
	public String orderNumber;
	public String reserveParam;
	public float amount;
	public String payType;
   
	public String certiNumber;   
	public String merchantName;
	public String busType;
	public String packageName;
	
	
	public CardFieldFlags findCard(int level, String accountId)
	{
		// Level 0 searches primaryCards and any other level searches cards. Elements must be
		// CardFieldFlags, or the cast throws.
		ArrayList lst=level==0? primaryCards:cards;
		
		if (lst.size()==0)
			return null;
		for (Iterator it = lst.iterator(); it.hasNext();)
		{
			CardFieldFlags card=(CardFieldFlags)it.next();
			// Null entries are skipped. The first card whose code equals accountId is returned.
			if (card!=null && card.code.equals(accountId))
				return card;
		}
		return null;
	}
}
