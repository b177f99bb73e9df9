/*
 * Watches the account field on the payment-factor screen. After each edit it sends the screen's
 * result handler either 5000, which shows the remember-info layout, or 5001, which sets that
 * layout's visibility from AppConfig.
 */
package cn.drabevo.tftpay.plugin;

import android.text.Editable;
import android.text.TextWatcher;

import cn.drabevo.tftpay.plugin.config.AppConfig;

class PaymentFactorAccountWatcher implements TextWatcher {
	
	final TFT_Payment_Factor activity;
	
	PaymentFactorAccountWatcher(TFT_Payment_Factor activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String cardNumber = s.toString();
		String debitCerti = activity.debitCertiEdit.getText().toString();
		
		// This check comes first, so the equals call below never runs on a null stored name.
		if(AppConfig.userName==null||"".equals(AppConfig.userName)){
			activity.resultHandler.sendEmptyMessage(5001);
			return;
		}
		// Sending 5000 needs both conditions. The typed text must equal the stored user name, and
		// the certificate field must pass matchesCardPrefix.
		if (AppConfig.userName.equals(cardNumber)) {
			 if (activity.matchesCardPrefix(debitCerti)){
				 activity.resultHandler.sendEmptyMessage(5000);
                    		 return;
                  }
			activity.resultHandler.sendEmptyMessage(5001);
		}else{
	                  activity.resultHandler.sendEmptyMessage(5001);
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
