/*
 * Unsigned query that sends the merchant ID, risk grade, bank code and card type. It keeps the
 * reply's Payparameters string in payParameters. Only the no-argument constructor exists, so the
 * base class always receives a null callback.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import org.json.JSONException;

/**
 * 查询支持的银行卡
 */
public class RiskGradeRequest extends TftMessage {

    public String merchantId;
    public String riskGrade;
    public String cardBankEn;
    /**
     * cardType is an int, so it goes into the JSON as a number, unlike the string fields beside
     * it.
     */
    public int cardType;
    public String payParameters;

    public RiskGradeRequest() {
        super("561166", null);
    }

    @Override
    public boolean parseResponse(String response) {
        try {
            JsonMap jo = new JsonMap(response);
            parseHeader(jo);
            payParameters = jo.getString("Payparameters");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String buildRequest() {
        JsonMap jo = new JsonMap();
        try {
            putHeader(jo);
            jo.put("MerchantID", merchantId);
            jo.put("RiskGrade", riskGrade);
            jo.put("CardBankEn", cardBankEn);
            jo.put("CardType", cardType);
            return jo.toString();
        } catch (JSONException e) {
            JsonMap.logError(e);
        }
        return null;
    }

}
