/*
 * Builds a list from AccountManager.account.cards and marks each card as default when the hash of
 * its trimmed number equals the account's defaultCardNo. The same CardInfo objects go into the new
 * list, so the flags also change on the account's cards. A null card list gives an empty list.
 */
package cn.drabevo.tftpay.plugin.card;

import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.util.AccountManager;

import java.util.ArrayList;
import java.util.List;

public final class CardListLoader {

    public static List loadCardList() {
        ArrayList list = new ArrayList();
        ArrayList cards = AccountManager.account.cards;
        if (cards != null) {
            int j = cards.size();
            for (int i = 0; i < j; i++) {

                String cardNo = ((CardInfo) cards.get(i)).getCardNo();
                CardInfo cardinfo = (CardInfo) cards.get(i);
                cardinfo.setCardNo(cardNo);
                // Each card is compared on its own, so any card whose hash matches is flagged.
                if (!HashUtil.hash(cardNo.trim()).equals(AccountManager.account.defaultCardNo))
                    cardinfo.setDefaultCard(false);
                else
                    cardinfo.setDefaultCard(true);
                list.add(cardinfo);
            }

        }
        return list;
    }
}
