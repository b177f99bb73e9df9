/*
 * Serializable holder for one bank card, whose number goes through setCardNo and whose default
 * flag CardListLoader fills in; the other fields are plain public data.
 */
package cn.drabevo.tftpay.plugin.card;

import java.io.Serializable;

public final class CardInfo implements Serializable {
    private boolean defaultCard;
    public String cardNo;
    public String bankName;
    public String holderName;
    public float amount;
    public String cardPin;
    /**
     * CardSession drops any card slot from the server whose value equals this string.
     */
    public static String SUCCESS_CODE = "0000000000";

    public CardInfo() {
    }

    public final String getCardNo() {
        return cardNo;
    }

    public final void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public final void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public final boolean isDefaultCard() {
        return defaultCard;
    }
}
