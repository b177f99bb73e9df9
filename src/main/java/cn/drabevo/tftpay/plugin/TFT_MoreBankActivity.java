/*
 * Lists the order's bank cards beyond the first four as one section of the inherited adapter:
 * credit cards or debit cards, depending on the CARDTYPE extra. loadCardList fills the section
 * before onCreate attaches the adapter to the list view.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.drabevo.tftpay.plugin.adapter.CardListAdapter;
import cn.drabevo.tftpay.plugin.card.CardCvnFields;
import cn.drabevo.tftpay.plugin.card.CardPinFields;
import cn.drabevo.tftpay.plugin.card.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付的银行卡
 */
public class TFT_MoreBankActivity extends PayTypeChooseActivity {
    private CardListAdapter cardListAdapter;
    /**
     * 1 selects payInfo.cards (credit); any other value selects primaryCards (debit). It defaults
     * to 1 when the intent has no CARDTYPE.
     */
    private int cardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        cardType = i.getIntExtra("CARDTYPE", 1);
        loadCardList();
        listView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	// 前四张卡之外的卡加入列表
	protected void loadCardList() {
    	RequestParams payInfo = TFT_Application.getInstance().getOrder();
        if (1 == cardType) {
            // With no list, or with four or fewer cards, no section is added. With six cards,
            // subList(4, 6) yields the fifth and sixth.
            if (payInfo.cards == null || payInfo.cards.size() <= 4) {
                return;
            }
            ArrayList<CardCvnFields> list = new ArrayList<CardCvnFields>();
            for (CardCvnFields a : (List<CardCvnFields>) payInfo.cards.subList(4, payInfo.cards.size())) {
                list.add(a);
            }
            if (list.size() > 0) {
                cardListAdapter = new CardListAdapter(context, list);
                adapter.addSection("信用卡", cardListAdapter);
            }
        } else {
            if (payInfo.primaryCards == null || payInfo.primaryCards.size() <= 4) {
                return;
            }
            ArrayList<CardPinFields> list = new ArrayList<CardPinFields>();
            for (CardPinFields a : (List<CardPinFields>) payInfo.primaryCards.subList(4, payInfo.primaryCards.size())) {
                list.add(a);
            }
            if (list.size() > 0) {
                cardListAdapter = new CardListAdapter(context, list);
                adapter.addSection("借记卡", cardListAdapter);
            }
        }
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, finishes the activity, and returning false reports the event
        // as unhandled.
        finish();
        return false;
    }

}
