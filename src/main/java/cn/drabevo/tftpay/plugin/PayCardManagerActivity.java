package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.drabevo.tftpay.plugin.bankcard.CardListAdapter;
import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.card.CardListLoader;

import java.util.List;

/**
 * 支付工具管理 (card-management tab of MainTabActvity): the wallet's bank cards. A card opens
 * EditCardMessageActivity (default, edit, delete); "add" asks for the certificate password
 * (CertiCheckPasswordActivity, bindbankcard) before AddBankCardActivity.
 */
public class PayCardManagerActivity extends MainExitActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private ListView cardList;
	private List cards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paycardmanager);
		cardList = (ListView) findViewById(R.id.cardList);
		cardList.setOnItemClickListener(this);
		findViewById(R.id.addCard).setOnClickListener(this);
	}

	/** The card screens change the session's cards (bound, deleted, made default): the list is read again. */
	@Override
	protected void onResume() {
		super.onResume();
		cards = CardListLoader.loadCardList();
		cardList.setAdapter(new CardListAdapter(context, cards));
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(context, EditCardMessageActivity.class);
		intent.putExtra("cardNumber", ((CardInfo) cards.get(position)).cardNo);
		startActivity(intent);
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, CertiCheckPasswordActivity.class);
		intent.putExtra("buttonType", getString(R.string.bindbankcard));
		startActivity(intent);
	}
}
