/*
 * Sends the caller's cards with their PINs and reads back a count for each card. buildRequest
 * turns each CardInfo in meCards into a MeCardNo/MeCardPin object inside MeCardList. parseResponse
 * rebuilds meCardCounts from MeCardCountList, reusing CardInfo to hold a card number and an
 * amount. Neither constructor calls setSigned.
 */
package cn.drabevo.tftpay.plugin.message;

import cn.drabevo.tftpay.plugin.card.CardInfo;
import cn.drabevo.tftpay.plugin.net.message.json.JsonMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeCardListRequest extends TftMessage {

    public String merchantId;
    public String phoneNumber;
    public String loginToken;
    public String signMessage;

    /**
     * meCards must hold only CardInfo objects: buildRequest casts the list and iterates it, so any
     * other element type raises ClassCastException.
     */
    public ArrayList meCards = new ArrayList();
    public ArrayList meCardCounts = new ArrayList();

    public MeCardListRequest() {
        super("580001", null);
    }

    public MeCardListRequest(MessageCallback callback) {
        super("580001", callback);
    }

    @Override
    public boolean parseResponse(String response) {
        try {
            JsonMap jo = new JsonMap(response);
            parseHeader(jo);
            // The list is cleared first so that a repeated parse does not append to old results.
            // If the parse then fails partway, the list holds only the entries added before the
            // failure.
            meCardCounts.clear();
            JSONArray array = jo.getJSONArray("MeCardCountList");
            if (array != null) {
                int n = array.length();
                for (int i = 0; i < n; i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    CardInfo card = new CardInfo();
                    card.cardNo = obj.getString("MeCardNo");
                    // MeCardCount is divided by 100.0f, so the int is promoted to float and
                    // fractions survive. For example, 1250 becomes 12.5.
                    card.amount = (float) (obj.getInt("MeCardCount") / 100.0f);
                    meCardCounts.add(card);
                }
            }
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
            jo.put("PhoneNumber", phoneNumber);
            jo.put("LoginToken", loginToken);
            jo.put("SignMessage", signMessage);
            JSONArray array = new JSONArray();
            for (CardInfo card : (ArrayList<CardInfo>) meCards) {
                JsonMap cdat = new JsonMap();
                cdat.put("MeCardNo", card.cardNo);
                cdat.put("MeCardPin", card.cardPin);
                array.put(cdat);
            }
            jo.put("MeCardList", array);
            return jo.toString();
        } catch (JSONException e) {
            JsonMap.logError(e);
        }
        return null;
    }

}
