/*
 * Starts a payment. It parses the reserve parameter string into key and value options, then stores
 * the callback and the accepted options in the TFT_Application singleton. Finally it launches
 * TFT_LoadingTFT with the merchant and order ids as extras. parseParams has to run before the
 * option checks. All singleton setters run before startActivity, so the values are in place when
 * the activity is started.
 */
package cn.drabevo.tftpay.plugin.ipc;

import android.content.Context;
import android.content.Intent;

import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.TFT_LoadingTFT;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.util.HashMap;

/**
 * Handles payment actions.
 */
public class PaymentHandler extends PaymentStub {

	protected Logger logger = new Logger();
	
	private Context context;
	
	public PaymentHandler(Context context) {
		this.context = context;
	}
	
	private HashMap parseParams(String reserveParam)
	{
		// Pieces are split on '&' and then on the first '='. Pairs with an empty key or value are
		// dropped, so "a=1&b=&c=x=y" gives {a=1, c=x=y}.
		HashMap hm=new HashMap();		
		if(reserveParam==null||"".equals(reserveParam)) return hm;
        
        // A leading '@' selects a form where every '@' is removed and each piece without '=' is
        // stored as the trade number. For example, "@T123&k=v" sets trade number T123 and maps k
        // to v. In this form, input without '&' yields an empty map.
        if(reserveParam.startsWith("@"))
        {
        	String temp=reserveParam.replaceAll("@", "");
        	
        	logger.debug("reserveParam----"+temp);
        	if(temp.indexOf("&")!=-1){
        		String [] params=temp.split("&");        		
        		for(String param:params){        			
        			 if(param.indexOf("=")!=-1)
        			 {
        				 String [] arrays=param.split("=", 2);
        				 if(arrays.length==2&&arrays[0]!=null&&!"".equals(arrays[0])&&arrays[1]!=null&&!"".equals(arrays[1]))
        				 {
        					 hm.put(arrays[0],arrays[1]);
        					 logger.debug("array[0]--"+arrays[0]+"---array[1]----"+arrays[1]);
        				 }
        			 }
        			 else
        				 TFT_Application.getInstance().setTradeNo(param);
        		}
        	}
        }else 
        {
        	// Without '@', pieces lacking '=' are ignored, and a single pair with no '&' is still
        	// parsed.
        	if(reserveParam.indexOf("&")!=-1){
        		String [] params=reserveParam.split("&");
        		for(String param:params){
        			 if(param.indexOf("=")!=-1)
        			 {
        				 String [] arrays=param.split("=", 2);
        				 if(arrays.length==2&&arrays[0]!=null&&!"".equals(arrays[0])&&arrays[1]!=null&&!"".equals(arrays[1]))
        					 hm.put(arrays[0],arrays[1]);
        			 }
        		}
        	}else if(reserveParam.indexOf("=")!=-1)
        	{
        		String [] params=reserveParam.split("=", 2);
        		if(params.length==2&&params[0]!=null&&!"".equals(params[0])&&params[1]!=null&&!"".equals(params[1]))
        			 hm.put(params[0], params[1]);        		
        	}
        }
        return hm;
	}

	@Override
	public void startPay(String merchantId, String orderNumber, String reserveParam,
			PayCallback callback) {
		
		logger.debug("merchantId---"+merchantId+"---orderNumber---"+orderNumber+"---reserveParam---"+reserveParam);
		// Stored first, so the callback is set even if a later parseInt throws
		// NumberFormatException out of this method.
		TFT_Application.getInstance().setCallback(callback);		
		
		HashMap map=parseParams(reserveParam);
		
		// Name and certificate number are stored only when both are present and pass
		// isValidHolder. Otherwise the earlier singleton values stay and are what gets logged.
		if(map.containsKey("merChantName")&&map.containsKey("merChantCertiNumber"))
		{
			String merchantName=(String)map.get("merChantName");
			String merChantCertiNumber=(String)map.get("merChantCertiNumber");
			if(isValidHolder(merchantName,merChantCertiNumber))
			{
				TFT_Application.getInstance().setMerchantName(merchantName);
				TFT_Application.getInstance().setCertiNumber(merChantCertiNumber);	
			
			}
			logger.debug("merChantName---"+TFT_Application.getInstance().getMerchantName());
			logger.debug("merChantCertiNumber---"+TFT_Application.getInstance().getCertiNumber());
		}
		
		String merPkgName=(String)map.get("merChantPkgName");
		
		if(merPkgName!=null)
		{
			TFT_Application.getInstance().setMerchantPackage(merPkgName);
			logger.debug("Merchanpkgname---"+merPkgName);
		}
		
		String merChantPayType=(String)map.get("merChantPaytype");
		
		// A missing or blank value sets pay mode 0. Any other value must parse as an int or the
		// activity is never launched.
		if(merChantPayType!=null&&merChantPayType.trim().length()>0)
		{
			int pay=Integer.parseInt(merChantPayType);
			TFT_Application.getInstance().setPayMode(pay);
		}else
			TFT_Application.getInstance().setPayMode(0);
		
		String merChantBusType=(String)map.get("merChantBusType");
		
		// A missing or blank bus type defaults to 1.
		if(merChantBusType!=null&&merChantBusType.trim().length()>0)
		{
			int pay=Integer.parseInt(merChantBusType);
			TFT_Application.getInstance().setPayType(pay);
		}else{
			TFT_Application.getInstance().setPayType(1);
		}
		
		String merChantTest=(String)map.get("merChantTest");

		if(merChantTest!=null&&merChantTest.trim().length()>0)
		{
			// Bank card input is enabled only when the trimmed value is exactly "1". Anything
			// else, or no value, disables it.
			if(merChantTest.trim().equals("1"))
			{
				TFT_Application.getInstance().setBankCardEnabled(true);
			}else
				TFT_Application.getInstance().setBankCardEnabled(false);
		}else
			TFT_Application.getInstance().setBankCardEnabled(false);
		
		String bankCardNumber=(String)map.get("merChantBankCardNumber");  
		String bankCardType = (String)map.get("merChantCardType");
		String cardEn = (String)map.get("merChantCardEnName");

		logger.debug("bankCardNumber----"+bankCardNumber);
		
		if(bankCardNumber!=null)
		{
			// Accepted only when the trimmed number is 16 to 21 digits. Otherwise the singleton
			// keeps whatever value it had.
			if(bankCardNumber.trim().matches("^\\d{16,21}$"))
			{
				logger.debug("bankCardNumber----"+bankCardNumber);
				TFT_Application.getInstance().setBankCardNumber(bankCardNumber);
			}
		}		
		// Card type and English name are stored without any format check.
		if(bankCardType!=null)
		{
			logger.debug("bankCardType----"+bankCardType);
			TFT_Application.getInstance().setCardType(bankCardType);
		}
		
		if(cardEn!=null)
		{
			logger.debug("bankCardEn----"+cardEn);
			TFT_Application.getInstance().setCardEnName(cardEn);
		}
		Intent intent = new Intent(context, TFT_LoadingTFT.class);
		// Required because the context may not be an Activity, and starting an activity from a
		// non-Activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MerchantId", merchantId);
		intent.putExtra("Ordernumber", orderNumber);
		if(merPkgName!=null)
			intent.putExtra("Mechant_PackageName", merPkgName);
		context.startActivity(intent);
	}

	public boolean isValidHolder(String name,String certiNumber)
	{
		// The name must be one or more characters in the range U+4E00 to U+9FA5. The number must
		// be 15 to 18 characters: 14 digits, up to 3 more digits, then a final digit or x/X. For
		// example, 17 digits plus "X" passes, while 13 digits plus "X" fails.
		if(name!=null&&!"".equals(name)&&name.matches("^[\\u4e00-\\u9fa5]+$")&&
				certiNumber!=null&&!"".equals(certiNumber)&&certiNumber.matches("^\\d{14}\\d{0,3}[0-9xX]{1}$"))
		{
			return true;
		}
		return false;
	}
	
}
