package cn.drabevo.tftpay.plugin;

import android.os.Bundle;

/**
 * 支付工具管理 (card-management tab of MainTabActvity). For now only the screen the tab opens; the
 * card jobs come with the card issue.
 */
public class PayCardManagerActivity extends MainExitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paycardmanager);
	}
}
