package cn.drabevo.tftpay.plugin.card;

import java.util.List;

public class CardPinFields extends CardFieldFlags {
	public boolean cardPinRequired=false;

	public CardPinFields(BaseCardFields card)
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
