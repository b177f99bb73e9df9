/*
 * Fills the sectioned adapter and list inherited from PayTypeChooseActivity with card sections.
 * The sections depend on the inherited payType and the application's pay mode. onCreate reads the
 * ISBANKBARDPAY extra before loadPayWays runs, because loadPayWays uses it to leave out the
 * business-card and swipe sections. Debit and credit sections of more than four cards are cut to
 * four plus a "更多银行..." placeholder.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import cn.drabevo.tftpay.plugin.util.Logger;

import cn.drabevo.tftpay.plugin.adapter.CardListAdapter;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.card.CardFieldFlags;
import cn.drabevo.tftpay.plugin.card.NoteItem;
import cn.drabevo.tftpay.plugin.card.RequestParams;
import cn.drabevo.tftpay.plugin.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class TFT_ChoosePayWaysActivity extends PayTypeChooseActivity {

	private CardListAdapter bankCardAdapter;// 银行卡列表
	private CardListAdapter debitCardAdapter;// 借记卡列表
	private CardListAdapter creditCardAdapter;// 信用卡列表
	private CardListAdapter businessCardAdapter;// 商业卡列表
	private CardListAdapter swipeCardAdapter;// 刷卡支付列表

	/**
	 * Set from the ISBANKBARDPAY extra in onCreate, with false as the default. When true,
	 * loadPayWays skips the business-card and swipe sections.
	 */
	private boolean isBankCardPayOnly;

	protected void loadPayWays() {
		// Clearing first keeps sections from piling up if loadPayWays runs again.
		adapter.clear();
		RequestParams order = TFT_Application.getInstance().getOrder();
		Logger.debug("payType-----" + payType);
		// payType 4 lists all of the order's primary cards with no truncation. Types 3 and 2 list
		// only the logged-in user's bound cards of type 0, under a withdraw or recharge heading.
		if (payType == 4) {// 提供借记卡
			if (order.primaryCards != null && order.primaryCards.size() > 0) {
				List<CardFieldFlags> cardFlags = new ArrayList<CardFieldFlags>();
				for (CardFieldFlags card : (List<CardFieldFlags>) order.primaryCards) {
					cardFlags.add(card);
				}
				if (cardFlags.size() > 0) {
					debitCardAdapter = new CardListAdapter(context,
							cardFlags);
					adapter.addSection("借记卡",
							debitCardAdapter);
				}
			}
		} else if (payType == 3) {// 选择提现银行卡
			if (AppConfig.isLoggedIn()
					&& AppConfig.bankCards != null
					&& AppConfig.bankCards.size() > 0) {
				List<ExtendedAccountType> bankCardsInfo = new ArrayList<ExtendedAccountType>();

				for (ExtendedAccountType binding : (List<ExtendedAccountType>) AppConfig.bankCards) {
					if (binding.type == 0) {// 借记卡
						bankCardsInfo.add(binding);
					}
				}
				bankCardAdapter = new CardListAdapter(context,
						bankCardsInfo);
				adapter.addSection("选择提现银行卡", bankCardAdapter);
			}

		} else if (payType == 2) {// 充值

			if (AppConfig.isLoggedIn()
					&& AppConfig.bankCards != null
					&& AppConfig.bankCards.size() > 0) {
				List<ExtendedAccountType> bankCardsInfo = new ArrayList<ExtendedAccountType>();

				for (ExtendedAccountType binding : (List<ExtendedAccountType>) AppConfig.bankCards) {

					if (binding.type == 0) {// 借记卡
						bankCardsInfo.add(binding);
					}
				}
				bankCardAdapter = new CardListAdapter(context,bankCardsInfo);
				adapter.addSection("选择充值银行卡",bankCardAdapter);
			}
		} else {
			// Pay mode 5 shows only the order's debit cards. Any other mode shows the sections in
			// this order: bound cards, credit cards, business cards, swipe pay, then debit cards.
			if (5 == TFT_Application.getInstance().getPayMode()) {// 只显示借记卡
				if (order.primaryCards != null
						&& order.primaryCards.size() > 0) {
					List<CardFieldFlags> primaryCardFlags = new ArrayList<CardFieldFlags>();
					// More than 4 cards shows the first 4 plus a "更多银行..." placeholder that
					// carries only a name and a type. For example, 7 cards give 5 rows.
					if (order.primaryCards.size() > 4) {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.primaryCards
								.subList(0, 4)) {
							primaryCardFlags.add(card);
						}

						CardFieldFlags card = new CardFieldFlags();
						card.name = "更多银行...";
						card.type = 0;// 借记卡
						primaryCardFlags.add(card);
					} else {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.primaryCards) {
							primaryCardFlags.add(card);
						}
					}
					if (primaryCardFlags.size() > 0) {
						debitCardAdapter = new CardListAdapter(
								context, primaryCardFlags);
						adapter.addSection(
								"借记卡",
								debitCardAdapter);
					}
				}

			} else {

				if (AppConfig.isLoggedIn()
						&& AppConfig.bankCards != null
						&& AppConfig.bankCards.size() > 0) {
					List<ExtendedAccountType> bankCardsInfo = new ArrayList<ExtendedAccountType>();

					for (ExtendedAccountType binding : (List<ExtendedAccountType>) AppConfig.bankCards) {
						bankCardsInfo.add(binding);
					}
					bankCardAdapter = new CardListAdapter(context,
							bankCardsInfo);
					adapter.addSection("现有银行卡",
							bankCardAdapter);
				}

				if (order.cards != null && order.cards.size() > 0) {
					List<CardFieldFlags> creditCardFlags = new ArrayList<CardFieldFlags>();
					// Same cut as for debit cards, but the placeholder row has type 1. For
					// example, 6 credit cards give 5 rows.
					if (order.cards.size() > 4) {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.cards.subList(0, 4)) {
							creditCardFlags.add(card);
						}

						CardFieldFlags card = new CardFieldFlags();
						card.name = "更多银行...";
						card.type = 1;// 信用卡
						creditCardFlags.add(card);
					} else {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.cards) {
							creditCardFlags.add(card);
						}
					}

					if (creditCardFlags.size() > 0) {
						creditCardAdapter = new CardListAdapter(context, creditCardFlags);
						adapter.addSection("信用卡", creditCardAdapter);
					}
				}

				// Business and swipe sections appear only when the caller did not ask for
				// bank-card pay only.
				if (!isBankCardPayOnly) {
					if (order.secondaryCards != null
							&& order.secondaryCards.size() > 0) {
						List<String> cardBrands = new ArrayList<String>();
						for (String card : (ArrayList<String>) order.secondaryCards) {
							cardBrands.add(card);
						}
						businessCardAdapter = new CardListAdapter(
								context, cardBrands);
						adapter.addSection("商业卡",
								businessCardAdapter);
					}

					if (order.extraCards != null
							&& order.extraCards.size() > 0) {
						List<NoteItem> infos = new ArrayList<NoteItem>();
						for (NoteItem info : (ArrayList<NoteItem>) order.extraCards) {
							infos.add(info);
						}
						swipeCardAdapter = new CardListAdapter(context, infos);
						adapter.addSection("刷卡支付",
								swipeCardAdapter);
					}
				}

				if (order.primaryCards != null
						&& order.primaryCards.size() > 0) {
					List<CardFieldFlags> primaryCardFlags = new ArrayList<CardFieldFlags>();
					if (order.primaryCards.size() > 4) {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.primaryCards
								.subList(0, 4)) {
							primaryCardFlags.add(card);
						}

						CardFieldFlags card = new CardFieldFlags();
						card.name = "更多银行...";
						card.type = 0;// 借记卡
						primaryCardFlags.add(card);
					} else {
						for (CardFieldFlags card : (List<CardFieldFlags>) order.primaryCards) {
							primaryCardFlags.add(card);
						}
					}
					if (primaryCardFlags.size() > 0) {
						debitCardAdapter = new CardListAdapter(
								context, primaryCardFlags);
						adapter.addSection(
								"借记卡",
								debitCardAdapter);
					}
				}
			}
		}
		// Tells the list that the sections were rebuilt.
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before loadPayWays, which checks this flag.
		isBankCardPayOnly = getIntent().getBooleanExtra("ISBANKBARDPAY", false);
		loadPayWays();
		listView.setAdapter(adapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
