/*
 * Adds CVN2 and ValDate flags to the base card field flags. parseFields runs the base parsing
 * first, then sets both flags from the same list.
 */
package cn.drabevo.tftpay.plugin.card;

import cn.drabevo.tftpay.plugin.model.AccountType;

import java.util.List;

public class CardCvnFields extends CardFieldFlags {
	public boolean cvn2Required;
	public boolean valDateRequired;

	public CardCvnFields()
	{
		super();
	}
	
	public CardCvnFields(AccountType card)
	{
		super(card);
	}
	
	@Override
	public void parseFields(List fields){
		super.parseFields(fields);
		cvn2Required = fields.contains("CVN2");
		valDateRequired = fields.contains("ValDate");
	}
}
