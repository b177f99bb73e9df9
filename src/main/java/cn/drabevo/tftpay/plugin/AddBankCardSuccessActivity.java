package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.view.View;

/**
 * 绑定银行卡成功: opened by BindBankCardHandler once 561140 and 561114 have bound the card; back
 * returns to the card list, which shows it.
 */
public class AddBankCardSuccessActivity extends BaseChildActvity implements View.OnClickListener {

	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbankcardsuccess);
		findViewById(R.id.backButton).setOnClickListener(this);
	}
}
