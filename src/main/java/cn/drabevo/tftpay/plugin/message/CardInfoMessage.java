/*
 * Builds a request for the details of a bank card, keyed by merchant and payee bank number, and
 * reads those details back. buildRequest sends only MerchantID and PayeeBankNo after the
 * superclass header; parseResponse runs the shared header parsing and then requires ten string
 * fields, from CardType to Errormsg.
 */
package cn.drabevo.tftpay.plugin.message;

import org.json.JSONException;
import org.json.JSONObject;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

/**
 * 获取交易包括的银行卡信息
 * 
 */
public class CardInfoMessage extends TftMessage {
    public String merchantId, payeeBankNo;
    public String cardType, cardBankName, cardBankEn, useState, userName, userId,
    		cardValidity, bankPhoneNo, errorCode, errorMsg;

    public CardInfoMessage(MessageCallback msgCbk) {
        super("561179", msgCbk);
    }

    public boolean parseResponse(String recvString) {
        boolean ok = true;

        try {
            JSONObject jobj = new JsonMap(recvString);
            parseHeader(jobj);

            // Every one of these keys must be readable; a JSONException on any of them makes the
            // method return false and leaves the fields after it untouched.
            this.cardType = jobj.getString("CardType");
            this.cardBankName = jobj.getString("CardBankName");
            this.cardBankEn = jobj.getString("CardBankEn");
            this.useState = jobj.getString("UseState");
            this.userName = jobj.getString("UserName");
            this.userId = jobj.getString("UserID");
            this.cardValidity = jobj.getString("CardValidity");
            this.bankPhoneNo = jobj.getString("BankPhoneNo");
            this.errorCode = jobj.getString("Errorcode");
            this.errorMsg = jobj.getString("Errormsg");

        } catch (JSONException e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    @Override
    public String buildRequest() {
        // Stays null if building fails, so callers get null rather than a partial body.
        String jstr = null;
        try {
            JSONObject jobj = new JsonMap();
            putHeader(jobj);
			jobj.put("MerchantID", merchantId);
            jobj.put("PayeeBankNo", payeeBankNo);
            jstr = jobj.toString();
        } catch (JSONException e) {
            logger.logException(e);
        }
        return jstr;
    }
}
