/*
 * Payment receipt screen: onCreate fills six text views from string extras of the launching
 * intent, and the back button hands off to DailogActivity after setting the shared AppState to
 * request code 102 and payResult 0. The hardware back key is swallowed, so leaving goes through
 * the button rather than the back key.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.drabevo.tftpay.plugin.util.AppState;

public class TFTPaySuccessActivity extends BaseChildActvity implements View.OnClickListener{ 
	private TextView companyView,dateView,payNumberView,goodsNameView,payMoneyView,payTimeView;
	private Button backButton;
	@Override
	public void onClick(View v){
		// AppState fields are set before startActivity, so they are already in place when
		// DailogActivity starts.
		Intent backIntent=new Intent(this,DailogActivity.class);
		AppState.requestCode = 102;
        AppState.payResult = 0;
		startActivity(backIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysuccess);
		backButton=(Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		companyView=(TextView)findViewById(R.id.paysuccess_company);
		dateView=(TextView)findViewById(R.id.paysuccess_date);
		payNumberView=(TextView)findViewById(R.id.paysuccess_payNumber);
		goodsNameView=(TextView)findViewById(R.id.paysuccess_goodsName);
		payMoneyView=(TextView)findViewById(R.id.paysuccess_payMoney);
		payTimeView=(TextView)findViewById(R.id.paysuccess_payTime);
		// Each value is read through getExtras(), so the launching intent must carry extras; a
		// missing key yields null, which setText shows as empty text.
		Intent intent=getIntent();
		companyView.setText(intent.getExtras().getString("Merchant"));
		dateView.setText(intent.getExtras().getString("Orderdate"));
		payNumberView.setText(intent.getExtras().getString("Ordernumber"));
		goodsNameView.setText(intent.getExtras().getString("Productname"));
		payTimeView.setText(intent.getExtras().getString("Transdate"));
		payMoneyView.setText(intent.getExtras().getString("Transamt"));
	}
	
	//返回键失效
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity stays open; every other key takes
		// the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
