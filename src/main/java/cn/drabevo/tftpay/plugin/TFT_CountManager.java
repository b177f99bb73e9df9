/*
 * Shows the account management menu. Each of its four rows opens one screen: changing the login
 * password, changing the pay password, recovering the pay password, or switching accounts through
 * TFT_ChangeMyCount. Every row is registered with this activity as its click listener, and onClick
 * picks the target screen by view id. The cashier's settings button opens this screen when an
 * account is present.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TFT_CountManager extends BaseActivity implements View.OnClickListener {
	private RelativeLayout modifyLoginPwdItem, modifyPayPwdItem, findPayPwdItem, switchAccountItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_manager);

		((LinearLayout) findViewById(R.id.padding_layout_linear)).setMinimumWidth(screenWidth);
		modifyLoginPwdItem = (RelativeLayout) findViewById(R.id.account_modifyLoginPWD);
		modifyPayPwdItem = (RelativeLayout) findViewById(R.id.account_modifyPayPWD);
		findPayPwdItem = (RelativeLayout) findViewById(R.id.account_findPayPWD);
		switchAccountItem = (RelativeLayout) findViewById(R.id.account_qiehuan);
		
		modifyLoginPwdItem.setOnClickListener(this);
		modifyPayPwdItem.setOnClickListener(this);
		findPayPwdItem.setOnClickListener(this);
		switchAccountItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four rows fall to the default branch and do nothing.
		switch (v.getId()) {
		case R.id.account_modifyLoginPWD:			
			startActivity(new Intent(context,TFT_Modify_LoginPassword.class));
			break;
		case R.id.account_modifyPayPWD:
			startActivity(new Intent(context,TFT_Modify_PayPassword.class));
			break;
		case R.id.account_findPayPWD:
			startActivity(new Intent(context,TFT_Find_PayPassword.class));
			break;
		case R.id.account_qiehuan:	
			startActivity(new Intent(context,TFT_ChangeMyCount.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
