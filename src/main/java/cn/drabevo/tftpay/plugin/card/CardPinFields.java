/*
 * Adds a card PIN flag to the base flags. parseFields sets it after the base parsing, when the
 * list contains "Cardpin".
 */
package cn.drabevo.tftpay.plugin.card;

import cn.drabevo.tftpay.plugin.model.AccountType;

import java.util.List;

public class CardPinFields extends CardFieldFlags {
	public boolean cardPinRequired=false;

	public CardPinFields(AccountType card)
	{
		super(card);
	}

	public CardPinFields()
	{
		super();
	}
	
	@Override
	public void parseFields(List fields){
		super.parseFields(fields);
		cardPinRequired = fields.contains("Cardpin");
	}
}
