/*
 * Keeps the activity's mobileNumber in step with the phone field. It is updated after every edit,
 * so the last text typed is the number used.
 */
package cn.drabevo.tftpay.plugin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 银行预留手机号输入监听器：卡片信息只显示遮掩后的号码，用户改动该栏后以所输号码代替保存的号码
 */
class MobileInputWatcher implements TextWatcher {
	final TFT_CreditDetailedActivity activity;

	MobileInputWatcher(TFT_CreditDetailedActivity activity) {
		this.activity = activity;
	}

	public void afterTextChanged(Editable s) {
		// Surrounding spaces are dropped, so " 138... " is stored without them; a cleared field
		// stores "".
		activity.mobileNumber = s.toString().trim();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
