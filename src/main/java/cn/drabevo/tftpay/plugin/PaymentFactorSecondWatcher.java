/*
 * Counterpart of the account watcher for the certificate field. After each edit it sends 5000 only
 * when the text passes matchesCardPrefix, AppConfig.userName is non-empty, and the account field
 * equals that name; every other case sends 5001.
 */
package cn.drabevo.tftpay.plugin;

import android.text.Editable;
import android.text.TextWatcher;

import cn.drabevo.tftpay.plugin.config.AppConfig;

class PaymentFactorSecondWatcher implements TextWatcher {
	
	final TFT_Payment_Factor activity;
	
	PaymentFactorSecondWatcher(TFT_Payment_Factor activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String debitCerti = s.toString();
		String cardNumber	 = activity.debitNameEdit.getText().toString();
		 // Here the prefix test runs first, so a failing prefix sends 5001 without looking at the
		 // stored name.
		 if (activity.matchesCardPrefix(debitCerti)){
		if (AppConfig.userName==null||"".equals(AppConfig.userName)){
			activity.resultHandler.sendEmptyMessage(5001);
			return;
		}
		if (AppConfig.userName.equals(cardNumber)) {
			activity.resultHandler.sendEmptyMessage(5000);
		}else{
			activity.resultHandler.sendEmptyMessage(5001);
		}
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
