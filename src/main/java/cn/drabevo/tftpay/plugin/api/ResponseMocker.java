/*
 * Turns a JSON request string into a fixed JSON response chosen by its MCODE field, so the
 * request/response cycle can run without a server. Each known code has its own branch, which fills
 * a fresh object with Errorcode 0000000000 and returns it serialized. A few branches read or echo
 * request fields. Unknown codes and unparseable input get hand-written error JSON.
 */
package cn.drabevo.tftpay.plugin.api;

import cn.drabevo.tftpay.plugin.card.CardInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用时模拟响应<br>
 * 只提供本类进行测试用
 */
public class ResponseMocker {
	/**
	 * Every path either returns a serialized object or one of two literal error strings, or throws
	 * from the 580001 branch.
	 */
	public static String buildResponse(String message) {	
		JSONObject result = new JSONObject();
			try {
				JSONObject msg = new JSONObject(message);	
				 // getString throws JSONException when MCODE is missing, which reaches the catch
				 // below and yields the 9100000001 response, not the unknown-code one.
				 String code = msg.getString("MCODE");  		
				if("561102".equals(code)){
					// Success branches put their message under ERRORMSG, while the two literal
					// error strings use ReturnMessage, so readers must check both keys.
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "注册成功");
					result.put("LoginToken","fgert6326yyhfdgdy");
					return result.toString();
				}else if("561103".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "用户登录成功");
					result.put("LoginToken","retre56345dfd");
					result.put("AccountBalance","100");
					result.put("userName","张三");
					result.put("engName","zhangsan");
					result.put("userIdNo","6817");
					result.put("email","lisi@mail.example");
					result.put("activeTime","20100715171501");
					result.put("UserStatus","1");
					// UserCardList holds two entries, CardType 0 then CardType 1, with
					// isIdentifyCard 0 and 1. The 561116 branch builds the same pair with those
					// flags swapped.
					JSONArray cards = new JSONArray();
					JSONObject card1 = new JSONObject();
					card1.put("CardNo","1234*5678");
					card1.put("CardIndex","9");
					card1.put("CardType","0");
					card1.put("CardBankName","中国人民银行");
					card1.put("CardBankEn","CMCC");
					card1.put("isIdentifyCard","0");
					cards.put(card1);
					JSONObject card2 = new JSONObject();
					card2.put("CardNo","abcd*efg");
					card2.put("CardIndex","8");
					card2.put("CardType","1");
					card2.put("CardBankName","招商银行");
					card2.put("CardBankEn","ICBC");
					card2.put("isIdentifyCard","1");
					cards.put(card2);
					result.put("UserCardList",cards);
					return result.toString();
				}else if("561106".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "查询订单成功");
					// TotalCount and TotalPage are both 2 and OrderList holds the two orders built
					// here. Amounts such as 50 and 750000 stay strings, not numbers.
					result.put("TotalCount","2");
					result.put("TotalPage","2");
					JSONArray orders = new JSONArray();
					JSONObject order = new JSONObject();
					order.put("Ordernumber","12345678");
					order.put("RiskGrade","0");
					order.put("MerchantID","00004313");
					order.put("Productname","IPHONE手机");
					order.put("Merchant","淘宝商城");
					order.put("Transamt","50");
					order.put("Orderdate","20100715171501");
					order.put("status","0");
					orders.put(order);
					JSONObject order2 = new JSONObject();
					order2.put("Ordernumber","987654321");
					order2.put("RiskGrade","1");
					order2.put("MerchantID","00026360");
					order2.put("Productname","联想笔记本");
					order2.put("Merchant","京东商城");
					order2.put("Transamt","750000");
					order2.put("Orderdate","20120715172222");
					order2.put("status","1");
					orders.put(order2);
					result.put("OrderList",orders);
					return result.toString();
				}else if("561107".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "查询订单成功");
					result.put("PhoneNumber","13800138000");
					result.put("Ordernumber","123456");
					result.put("Productname","IPHONE手机");
					result.put("Merchant","淘宝商城");
					result.put("Transamt","100");
					result.put("Orderdate","20100715171501");
					result.put("Status","00");
					result.put("Productdes","产品详细描述");
					result.put("RiskGrade","1");
					JSONArray cards = new JSONArray();
					// SupportCardList ends with 15 entries: ten of CardType 0 whose bank name and
					// code carry suffixes 0 to 9, then five of CardType 1 with suffixes 0 to 4.
					// Suffixes 0 to 4 therefore appear under both types.
					for(int i=0;i<10;i++) {
						JSONObject ob =  new JSONObject();
						ob.put("CardType","0");
						ob.put("CardBankName","中国人民银行"+i);
						ob.put("CardBankEn","CMCC"+i);
						cards.put(ob);
					}
					for(int i=0;i<5;i++) {
						JSONObject ob =  new JSONObject();
						ob.put("CardType","1");
						ob.put("CardBankName","中国人民银行"+i);
						ob.put("CardBankEn","CMCC"+i);
						cards.put(ob);
					}
					result.put("SupportCardList",cards);
					
					return result.toString();
				}else if("BNK001".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "支付成功");
					result.put("Ordernumber", "1234567890");
					result.put("Transdate", "20100715171501");
					result.put("Signmessage", "214234rewrfwer");
					return result.toString();
				}else if("BNK002".equals(code)){
					// BNK002 and BNK003 return the BNK001 fields plus SignCertPem.
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "支付成功");
					result.put("Ordernumber", "1234567890");
					result.put("Transdate", "20100715171501");
					result.put("SignCertPem", "20100715171501");
					result.put("Signmessage", "214234rewrfwer");
					return result.toString();
				}else if("BNK003".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "支付成功");
					result.put("Ordernumber", "1234567890");
					result.put("Transdate", "20100715171501");
					result.put("SignCertPem", "20100715171501");
					result.put("Signmessage", "214234rewrfwer");
					return result.toString();
				}else if("BNK004".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "支付成功");
					result.put("Transamt", "100");
					result.put("RechargeDate", "20100715171501");
					result.put("AccountRemain", "200");
					// BNK004 uses the key SignMessage with a capital M, unlike the Signmessage key
					// of the three branches above, and JSON keys are case-sensitive.
					result.put("SignMessage", "214234rewrfwer");
					return result.toString();
				}else if("561116".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "ok......");
					result.put("userName","13000000000");
					result.put("engName","lisi");
					result.put("userIdNo","6817");
					result.put("email","lisi@mail.example");
					result.put("activeTime","20100715171501");
					result.put("UserStatus","1");
					result.put("AccountTime","20102815191234");
					JSONArray cards = new JSONArray();
					JSONObject card1 = new JSONObject();
					card1.put("CardNo","1234*5678");
					card1.put("CardIndex","9");
					card1.put("CardType","0");
					card1.put("CardBankName","中国人民银行");
					card1.put("CardBankEn","CMCC");
					card1.put("isIdentifyCard","1");
					cards.put(card1);
					JSONObject card2 = new JSONObject();
					card2.put("CardNo","abcd*efg");
					card2.put("CardIndex","8");
					card2.put("CardType","1");
					card2.put("CardBankName","招商银行");
					card2.put("CardBankEn","ICBC");
					card2.put("isIdentifyCard","0");
					cards.put(card2);
					result.put("UserCardList",cards);
					return result.toString();
				}else if("561117".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "ok......");
					// IsNewVerson, IsForceUpdate and the card flags IsAuthentication and IsPay are
					// stored as the strings true and false, not JSON booleans.
					result.put("IsNewVerson","true");
					result.put("IsForceUpdate","false");
					result.put("NewClientURL","https://www.paysite.example");
					JSONArray cards = new JSONArray();
					JSONObject card1 = new JSONObject();
					card1.put("CardType","0");
					card1.put("CardBankName","深发展");
					card1.put("CardBankEn","CMCC");
					card1.put("IsAuthentication","true");
					card1.put("IsPay","false");
					cards.put(card1);
					JSONObject card2 = new JSONObject();
					card2.put("CardType","1");
					card2.put("CardBankName","招商银行");
					card2.put("CardBankEn","BCMM");
					card2.put("CardBankEn","CMCC");
					card2.put("IsAuthentication","false");
					card2.put("IsPay","true");
					cards.put(card2);
					result.put("UserCardList",cards);
					return result.toString();
				}else if("561109".equals(code)){
					// From here through 561118 the branches return only the success code and
					// message. 561120 and 561122 add signCertPem.
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "登录密码修改成功");
					return result.toString();
				}else if("561111".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "找回登录密码成功");
					return result.toString();
				}else if("561112".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "支付密码修改成功");
					return result.toString();
				}else if("561114".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "找回支付密码成功");
					return result.toString();
				}else if("561115".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "用银行卡号找回支付密码成功");
					return result.toString();
				}else if("561118".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "借记卡卡密验证成功"); 
					return result.toString();
				}else if("561119".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "删除银行卡成功"); 
					return result.toString();
				}else if("561120".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "重新获取证书成功");
					result.put("signCertPem","dfsafdsaf53425243");
					return result.toString();
				}else if("561122".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "证书换发成功");
					result.put("signCertPem","dfsafdsaf53425243");
					return result.toString();
				}else if("561130".equals(code)){
					result.put("Errorcode", "0000000000");
					result.put("ERRORMSG", "获取短信验证码成功");
					result.put("Verifycode","123456");
					return result.toString();					
				}else if("561166".equals(code)){
					result.put("Errorcode", "0000000000");
					// getInt reads CardType as a number. A value of 1 yields the five-name list
					// with phone and SMS code, and any other value yields the four-name list
					// ending in Cardpin. A missing or non-numeric CardType throws into the catch.
					if(msg.getInt("CardType") == 1){
						result.put("Payparameters","BankCardNo,BankPhoneNo,Verifycode,UserName,UseridNo");
					}else {
						result.put("Payparameters","BankCardNo,UserName,UseridNo,Cardpin");
					}
					return result.toString();
				}else if("BNK0005".equals(code)){
					// BNK0005 returns no ERRORMSG, only the code, the date and the two signing
					// fields.
					result.put("Errorcode", "0000000000");
					result.put("Transdate", "20121219164501");
					result.put("SignCertPem","sdfewdsfewsdfewdsfewfwf");
					result.put("SignMessage", "dsfdsfdsfesdfewe");
					return result.toString();					
				}else if("580001".equals(code)){
					result.put("Errorcode", "0000000000");
					// A MeCardList that is absent or not an array throws JSONException, which
					// gives the 9100000001 response.
					JSONArray curCards = msg.getJSONArray("MeCardList");
					JSONArray inCards = null;	
					if(curCards!=null){
						inCards = new JSONArray();
						int len = curCards.length();
						// Each request card becomes one output entry, in the same order, with
						// MeCardCount fixed at 30. For example, [{MeCardNo:A},{MeCardNo:B}] yields
						// MeCardCountList
						// [{MeCardNo:A,MeCardCount:30},{MeCardNo:B,MeCardCount:30}].
						for(int i=0;i<len;i++){
							JSONObject cardItem = new JSONObject();
							// A list element that is not an object throws ClassCastException. The
							// catch below handles only JSONException, so this exception reaches
							// the caller.
							JSONObject curCard = (JSONObject) curCards.get(i);
							CardInfo card = new CardInfo();
							card.cardNo = curCard.getString("MeCardNo");
							cardItem.put("MeCardNo", card.cardNo);
							cardItem.put("MeCardCount", 30);
							inCards.put(cardItem);
						}
						result.put("MeCardCountList", inCards);
					}
					return result.toString();	
				}else {
					// Any MCODE without a branch above gets this literal string, with no parsing
					// of further fields.
					return "{\"Errorcode\":\"9100000002\",\"ReturnMessage\":\"暂无此交易\"}";
				}
			} catch (JSONException e) {
				// The printed stack trace is the only record of the parse failure, since callers
				// see just the 9100000001 code.
				e.printStackTrace();
				return "{\"Errorcode\":\"9100000001\",\"ReturnMessage\":\"参数解析错误\"}";
			}
	}
}
