/*
 * Holds one user's account profile and bank cards as fetched from the server. queryAccount packs
 * the phone number under code 561120, sends it through TlsSocketClient, unpacks the reply and, on
 * success, fills the profile fields, resultCode and the card list that the other methods read. The
 * default card is kept as the hash of its trimmed number in defaultCardNo, set persistently by
 * setDefaultCard or in memory by refreshDefaultCard. The Context passed to the constructor goes
 * into a static field shared by every instance, and queryAccount and setDefaultCard need it set.
 */
package cn.drabevo.tftpay.plugin.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.drabevo.tftpay.plugin.net.TlsSocketClient;
import cn.drabevo.tftpay.plugin.api.result.QueryResponse;
import cn.drabevo.tftpay.plugin.pin.HashUtil;
import cn.drabevo.tftpay.plugin.transport.BundleTransport;

import java.util.ArrayList;

public final class CardSession {
    public String phoneNumber = "";
    public String userName;
    private String engName;
    public String idNo;
    private String email;
    public ArrayList cards = new ArrayList();
    public String defaultCardNo = "";
    private String realTime;
    public String activeState;
    private String registTime;
    private String activeTime;
    /**
     * Static, so each new CardSession replaces the Context seen by all instances.
     */
    public static Context appContext;

    public int resultCode = -3;//0 已激活且已实名，-1 未激活或未实名，-3 其他错误


    public CardSession(Context context) {
        appContext = context;
    }

    /**
     * Returns true only when the reply's Errorcode is "0000000000"; on any other reply the fields,
     * the card list and resultCode keep their earlier values and false is returned.
     */
    public final boolean queryAccount(String phoneNumber) {
        boolean result = false;

        Context context = appContext;
        Bundle bundle = new Bundle();
        bundle.putString("PhoneNumber", phoneNumber);
        TlsSocketClient r = new TlsSocketClient(context, BundleTransport.pack("561120", bundle));
        String xml = r.getResponse();
        Bundle resXml = BundleTransport.unpack(xml);

        QueryResponse queryRes = new QueryResponse();
        queryRes.errorCode = resXml.getString("Errorcode");
        queryRes.returnMessage = resXml.getString("returnMessage");
        queryRes.userName = resXml.getString("userName");
        queryRes.engName = resXml.getString("engName");
        queryRes.idNo = resXml.getString("userIdNo");
        queryRes.email = resXml.getString("email");
        queryRes.cardNo1 = resXml.getString("Cardno1");
        queryRes.cardNo2 = resXml.getString("Cardno2");
        queryRes.cardNo3 = resXml.getString("Cardno3");
        queryRes.cardNo4 = resXml.getString("Cardno4");
        queryRes.cardNo5 = resXml.getString("Cardno5");
        queryRes.cardNo6 = resXml.getString("Cardno6");
        queryRes.realTime = resXml.getString("realTime");
        queryRes.realState = resXml.getString("realState");
        queryRes.activeState = resXml.getString("activeState");
        queryRes.registTime = resXml.getString("registTime");
        queryRes.activeTime = resXml.getString("activeTime");

        if ("0000000000".equals(queryRes.errorCode)) {
            String activeState = queryRes.activeState;
            String realState = queryRes.realState;
            // A success reply without either state cannot be classed, so it counts as another
            // error (-3) rather than not activated.
            if (activeState == null || realState == null) {
                resultCode = -3;
            } else if (activeState.equals("1") && realState.equals("1")) {
                resultCode = 0;
            } else
                resultCode = -1;

            // Profile fields are copied only on success, so a failed query never blanks data from
            // an earlier one.
            this.phoneNumber = phoneNumber;
            userName = queryRes.userName;
            engName = queryRes.engName;
            idNo = queryRes.idNo;
            email = queryRes.email;
            realTime = queryRes.realTime;
            this.activeState = queryRes.activeState;
            registTime = queryRes.registTime;
            activeTime = queryRes.activeTime;

            // the server's list replaces the one of an earlier query
            cards.clear();
            // Slots are checked in order 1 to 6, so the list keeps the server's order; for
            // example, with Cardno2 equal to SUCCESS_CODE, cards 1, 3, 4, 5 and 6 take indices 0
            // to 4.
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo1)) {
                CardInfo cardInfo1 = new CardInfo();
                cardInfo1.setCardNo(queryRes.cardNo1);
                cards.add(cardInfo1);
            }
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo2)) {
                CardInfo cardInfo2 = new CardInfo();
                cardInfo2.setCardNo(queryRes.cardNo2);
                cards.add(cardInfo2);
            }
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo3)) {
                CardInfo cardInfo3 = new CardInfo();
                cardInfo3.setCardNo(queryRes.cardNo3);
                cards.add(cardInfo3);
            }
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo4)) {
                CardInfo cardInfo4 = new CardInfo();
                cardInfo4.setCardNo(queryRes.cardNo4);
                cards.add(cardInfo4);
            }
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo5)) {
                CardInfo cardInfo5 = new CardInfo();
                cardInfo5.setCardNo(queryRes.cardNo5);
                cards.add(cardInfo5);
            }
            if (!CardInfo.SUCCESS_CODE.equals(queryRes.cardNo6)) {
                CardInfo cardInfo6 = new CardInfo();
                cardInfo6.setCardNo(queryRes.cardNo6);
                cards.add(cardInfo6);
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns the numbers in list order, so an index here matches an index from
     * getDefaultCardIndex; with no cards the array is empty.
     */
    public final String[] getCardNumbers() {
        int cardSize = cards.size();
        String numbers[] = new String[cardSize];
        for (int i = 0; i < cardSize; i++)
            numbers[i] = ((CardInfo) cards.get(i)).cardNo;

        return numbers;
    }

    /**
     * Falls back to index 0 when no later card matches, which also covers zero cards and a single
     * card; for cards A, B, C with defaultCardNo equal to the hash of B's trimmed number, the
     * result is 1.
     */
    public final int getDefaultCardIndex() {
        int result = 0;
        if (cards.size() != 1) {
            // The search starts at 1 because index 0 is already the result when nothing else
            // matches.
            int i = 1;

            for (int j = cards.size(); i < j; i++) {
                String cardNo = ((CardInfo) cards.get(i)).cardNo;
                if (defaultCardNo.equals(HashUtil.hash(cardNo.trim()))) {
                    result = i;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Trims before hashing, so numbers differing only in outer spaces give the same stored value
     * that getDefaultCardIndex compares against.
     */
    public final void setDefaultCard(String cardNo) {
        Context context = appContext;
        SharedPreferences sp = context.getSharedPreferences("data", 0);
        String cardNo_md5 = HashUtil.hash(cardNo.trim());
        // commit writes synchronously, so the DEFAULTCARD key in the "data" preferences is stored
        // before the in-memory value changes.
        sp.edit().putString("DEFAULTCARD", cardNo_md5).commit();
        defaultCardNo = cardNo_md5;
    }

    /**
     * Makes the first card the default in memory only, without touching the stored preference;
     * with an empty list defaultCardNo is left as it was.
     */
    public final void refreshDefaultCard() {
        if (cards.size() > 0)
            defaultCardNo = HashUtil.hash(((CardInfo) cards.get(0)).cardNo.trim());
    }

}
