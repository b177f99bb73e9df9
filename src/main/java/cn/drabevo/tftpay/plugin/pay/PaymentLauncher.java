/*
 * Starts the payment flow. startPayment stores the callback, parses the reserve parameter string
 * into key/value pairs and copies the recognised merchant settings into the TFT_Application
 * singleton, using defaults when a setting is absent. It then launches TFT_LoadingTFT in a new
 * task. Settings go to the singleton, not the intent, so the intent carries only the merchant id,
 * order number, raw reserve string and an optional package name. Last, it resets the process
 * default locale to Chinese or English.
 */
package cn.drabevo.tftpay.plugin.pay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.drabevo.tftpay.plugin.ipc.PayCallback;
import cn.drabevo.tftpay.plugin.TFT_Application;
import cn.drabevo.tftpay.plugin.TFT_LoadingTFT;
import cn.drabevo.tftpay.plugin.util.Logger;

import java.util.HashMap;
import java.util.Locale;

public class PaymentLauncher extends PaymentBase {

	private Context context;
	protected Logger logger;
	{
		logger = new Logger();
	}

	public PaymentLauncher(Context context) {
		this.context = context;
	}

	/**
	 * Splits text of the form k=v&k=v into a map. Pairs with an empty key or value are dropped,
	 * and a value keeps any later '=' because split stops at 2 parts. Example: "a=1&b=x=y&c="
	 * gives {a=1, b=x=y}. For a repeated key the last value wins, and null or empty input gives an
	 * empty map.
	 */
	private HashMap parseParams(String reserveParam) {
		HashMap params = new HashMap();
		if (reserveParam != null && !"".equals(reserveParam)) {
			// Every '@' is removed, not just the leading one. In this form pieces without '=' go
			// to TFT_Application's tradeNo, and input without '&' yields nothing: "@a=1" gives an
			// empty map.
			if (reserveParam.startsWith("@")) {
				reserveParam = reserveParam.replaceAll("@", "");
				logger.debug("reserveParam----" +reserveParam);
				
				if (reserveParam.indexOf("&") != -1) {
					String[] paramArray = reserveParam.split("&");
					for (String p : paramArray) {
						if (p.indexOf("=") != -1) {
							String[] array = p.split("=", 2);
							if (array.length == 2 && array[0] != null
									&& !"".equals(array[0]) && array[1] != null
									&& !"".equals(array[1])) {
								params.put(array[0], array[1]);
								
								logger.debug("array[0]--" + array[0]+"---array[1]----"+array[1]);
							}
							
						}else {
							TFT_Application.getInstance().setTradeNo(p);

						}

						
						
					}

				} 
			}
			else{
				
				// Without '@', pieces that have no '=' are ignored, and a single pair with no '&'
				// is still accepted: "a=1" gives {a=1}.
				if (reserveParam.indexOf("&") != -1) {
					String[] paramArray = reserveParam.split("&");
					for (String p : paramArray) {
						if (p.indexOf("=") != -1) {
							String[] array = p.split("=", 2);
							if (array.length == 2 && array[0] != null
									&& !"".equals(array[0]) && array[1] != null
									&& !"".equals(array[1])) {
								params.put(array[0], array[1]);
							}

							
						}
					}

				} else if (reserveParam.indexOf("=") != -1) {
					String[] p = reserveParam.split("=", 2);
					if (p.length == 2 && p[0] != null && !"".equals(p[0])
							&& p[1] != null && !"".equals(p[1])) {
						params.put(p[0], p[1]);
					}
				}
			}

		}
		return params;
	}

	private void initLocale(){
		
		// Any language other than Chinese becomes English. Locale.setDefault changes the default
		// for the whole process, not just this context.
		String str = Locale.getDefault().getLanguage();
		logger.debug("str---" + str);
		if (str.equals("zh")) {
			str="zh";
		} else {
			str="en";
		}
		
		Locale locale = new Locale(str);   
        Locale.setDefault(locale);   
        Configuration config = new Configuration(); 
        config.locale = locale;   
        DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		context.getResources().updateConfiguration(config, dm);
	}
	
	
	@Override
	public void startPayment(String merchantId, String orderNumber,
			String reserveParam, PayCallback payRet) {

		// The callback is stored before anything that can throw, so it stays set even if
		// startPayment fails later.
		TFT_Application.getInstance().setCallback(payRet);
		
		HashMap params = parseParams(reserveParam);

		logger.debug("*******************reserveParam**************=" + reserveParam);
		String Merchanpkgname = "";

		// Name and certificate number are stored only together and only when both pass
		// isValidMerchant. Otherwise the singleton keeps whatever values it held before.
		if (params.containsKey("merChantName")
				&& params.containsKey("merChantCertiNumber")) {
			String merChantName = (String) params.get("merChantName");
			String merChantCertiNumber = (String) params
					.get("merChantCertiNumber");

			if (isValidMerchant(merChantName, merChantCertiNumber)) {
				TFT_Application.getInstance().setMerchantName(merChantName);
				TFT_Application.getInstance().setCertiNumber(merChantCertiNumber);

			}
		}
		if (params.containsKey("merChantPkgName")
				&& (String) params.get("merChantPkgName") != null) {
			Merchanpkgname = (String) params.get("merChantPkgName");
			TFT_Application.getInstance().setMerchantPackage(Merchanpkgname);
			logger.debug("Merchanpkgname---" + Merchanpkgname);
		}
		// A blank or absent certificate code falls back to "0". Pay mode falls back to 0 and
		// business type to 1 in the same way.
		if (params.containsKey("merChantCertiCode")
				&& params.get("merChantCertiCode") != null
				&& ((String) params.get("merChantCertiCode")).trim().length() > 0) {
			TFT_Application.getInstance().setCertiCode((String) params.get("merChantCertiCode"));
		} else {
			TFT_Application.getInstance().setCertiCode("0");
		}
		if (params.containsKey("merChantPaytype")
				&& params.get("merChantPaytype") != null
				&& ((String) params.get("merChantPaytype")).trim().length() > 0) {
			// A non-numeric merChantPaytype or merChantBusType makes Integer.parseInt throw out of
			// startPayment. No activity starts, but the settings stored before that point stay in
			// the singleton.
			int paytype = Integer.parseInt((String) params
					.get("merChantPaytype"));

			TFT_Application.getInstance().setPayMode(paytype);

		} else {
			TFT_Application.getInstance().setPayMode(0);
		}
		if (params.containsKey("merChantBusType")
				&& (String) params.get("merChantBusType") != null
				&& ((String) params.get("merChantBusType")).trim().length() > 0) {
			int buytype = Integer.parseInt((String) params
					.get("merChantBusType"));

			TFT_Application.getInstance().setPayType(buytype);

		} else {
			TFT_Application.getInstance().setPayType(1);
		}
		
		// Only the trimmed value "1" turns the bank card on. Any other value, or no value, turns
		// it off.
		if (params.containsKey("merChantTest")
				&& (String) params.get("merChantTest") != null
				&& ((String) params.get("merChantTest")).trim().length() > 0 &&((String) params.get("merChantTest")).trim().equals("1")) {
		
			TFT_Application.getInstance().setBankCardEnabled(true);

		} else {
			TFT_Application.getInstance().setBankCardEnabled(false);
		}
		
		// The stored number is the untrimmed value, even though the check runs on the trimmed
		// form: 16 to 21 digits.
		if (params.containsKey("merChantBankCardNumber")
				&& (String) params.get("merChantBankCardNumber") != null
				&& ((String) params.get("merChantBankCardNumber")).trim()
				.matches("^\\d{16,21}$")) {

		TFT_Application.getInstance().setBankCardNumber(
				(String) params.get("merChantBankCardNumber"));
		
}
		// Card type and English card name are copied as given, with no format check.
		if (params.containsKey("merChantCardType")
				&& (String) params.get("merChantCardType") != null
		) {

		TFT_Application.getInstance().setCardType(
				(String) params.get("merChantCardType"));
		
}
		if (params.containsKey("merChantCardEnName")
				&& (String) params.get("merChantCardEnName") != null
		) {

		TFT_Application.getInstance().setCardEnName(
				(String) params.get("merChantCardEnName"));
		
}
		
		Intent intent = new Intent(context, TFT_LoadingTFT.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MerchantId", merchantId);
		intent.putExtra("Ordernumber", orderNumber);
		intent.putExtra("reserveParam", reserveParam);
		// Map values are never empty, so whenever merChantPkgName is present this extra is added.
		if (!Merchanpkgname.equals(""))
			intent.putExtra("Mechant_PackageName", Merchanpkgname);
		context.startActivity(intent);
		// The locale change runs after the launch has been requested.
		initLocale();
	}

	/**
	 * The name must be made only of CJK characters in U+4E00 to U+9FA5. The number must be 15 to
	 * 18 characters: 14 digits, up to 3 more digits, then a final digit, x or X. Example: 17
	 * digits followed by X passes, while any 19-character value fails.
	 */
	public boolean isValidMerchant(String merChantName, String MerchantidCard) {
		return merChantName != null && !"".equals(merChantName)
				&& merChantName.matches("^[\u4e00-\u9fa5]+$")
				&& MerchantidCard != null && !"".equals(MerchantidCard)
				&& MerchantidCard.matches("^\\d{14}\\d{0,3}[0-9xX]{1}$");
	}
}
