/*
 * Takes a pay password and sends a recharge payment against the bound card, for the amount held in
 * TFT_Application's account map. onCreate reads the bound card from the intent and the amount map,
 * and shows both. The confirm button runs validatePassword and then startPayment, which shows a
 * loading dialog and sends a RechargeMessage. The reply comes back through onResponse. On success
 * it stores the paid amount and balance in AppConfig and opens TFT_Pay_Succuess; on failure it
 * hands the error text to the handler. Amounts go to the server in cents and are converted back on
 * return.
 */
package cn.drabevo.tftpay.plugin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.RechargeMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

import java.util.HashMap;

public class TFT_EnterActivity extends BaseActivity implements View.OnClickListener,MessageCallback{
	
	private ExtendedAccountType bindCardInfo;
	
	private TextView bankInfoView;
	private TextView balanceView;
	
	private UI_EditText passwordInput;
	private Button confirmButton;
	
	/**
	 * Built when the field is initialised, so it exists before onCreate and before any reply
	 * reaches onResponse.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new EnterActivityHandler(this); 
	
	
	/**
	 * Raw map taken from TFT_Application in onCreate; its "Transamt" entry is a decimal string
	 * that is shown in onCreate and parsed in startPayment.
	 */
	private HashMap payParams;
	
	
	/**
	 * @see        提现支付操作
	 */
	private void startPayment() {
		// Relies on onCreate having already set bindCardInfo and payParams.
		progressDialog = LoadingDialog.create(this, R.string.paying);
		progressDialog.show();
		
		RechargeMessage message = new RechargeMessage(this);
		message.cardIndex = bindCardInfo.cardIndex;
		message.cardNo = "";
		message.loginToken = AppConfig.loginToken;
		// The typed password passes through CertCrypto.encodeText before it is put in the message.
		message.payPassword = CertCrypto.encodeText(passwordInput.getText());
		message.phoneNumber = AppConfig.phoneNumber;
		// Example: "12.34" parses to 12.34, and times 100 it rounds to 1234, which is sent as
		// "1234"; rounding to the nearest integer absorbs float error such as 1233.9999.
		String amountstring = (String) payParams.get("Transamt");
		// amount is sent in cents
		int amountInt = Math.round(Float.parseFloat(amountstring)*100);
		message.transAmount = (amountInt+"");
		
		// Fields this request does not use are sent as empty strings, and the two type fields are
		// fixed at "0".
		message.bankPhoneNo = "";
		message.cardBankName = "";
		message.idType = "";
		message.rechargeType = "0";
		message.rememberPayInfo = "";
		message.userIdNo = "";
		message.userName = "";
		message.verifyCode = "";
		message.verifyType = "0";
		message.send();
	}
	
	@Override
	public boolean onResponse(TftMessage msg) {
		// Only replies with business code BNK004 are handled; any other reply falls through and
		// nothing happens.
		if ("BNK004".equals(msg.getBusinessCode())) {
			RechargeMessage rm = (RechargeMessage)msg;
			// Success is error code 0000000000. The server returns amounts in cents, so "1200"
			// becomes 12.0 and is stored as the string "12.0".
			if ("0000000000".equals(msg.getErrorCode())) {
				float amountDouble = Float.parseFloat(rm.responseTransAmount)/100;
				AppConfig.payAmount = amountDouble+"";
				// the success screen and the caller's result show the new balance
				AppConfig.balance = Float.parseFloat(rm.accountRemain) / 100 + "";
				// The delayed handler message is queued before the success screen starts; what
				// code 6000 does is decided by EnterActivityHandler.
				handler.sendEmptyMessageDelayed(6000, 500);
				Intent intent = new Intent(context, TFT_Pay_Succuess.class);
				intent.putExtra("Transdate", rm.rechargeDate);
				startActivity(intent);
			}else {
				// On failure, the server's error text travels to the handler as the message
				// object.
				handler.obtainMessage(1000, msg.getErrorMsg()).sendToTarget();
			}
		}
		return false;
	}
	
	

	/**
	 * 检查充值密码
	 * @param password
	 * @return
	 */
	public boolean validatePassword(String password) {
		boolean validateResult = false;
		// Example: "abc12" (5 characters) fails here with PAY_WRONG, while "abc_123" passes the
		// length check but fails the pattern below with PASSWORD_TT. At most one toast shows per
		// call.
		if (password == null || "".equals(password) || password.length() < 6 || password.length() > 18) { 
			Toast.makeText(context, R.string.PAY_WRONG, 1).show();
		} else if (! password.matches("^[0-9a-zA-Z]{6,18}$")) {
			 Toast.makeText(context, R.string.PASSWORD_TT, 1).show();
		} else {
			validateResult = true;
		}
		 
		return validateResult;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian_sure:
			String password = passwordInput.getText().toString();
			if (validatePassword(password)) {
				startPayment();
			} 
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_enter);
		
		LinearLayout topLayout =  (LinearLayout) findViewById(R.id.padding_layout_linear);
		topLayout.setMinimumWidth(screenWidth);
		
		// Null when the extra is absent; the bank label then keeps its layout text.
		bindCardInfo = (ExtendedAccountType) getIntent().getSerializableExtra("BONGDING_CLASS");
		
		bankInfoView = (TextView)findViewById(R.id.bankInfo);
		balanceView = (TextView)findViewById(R.id.balance);
		passwordInput = (UI_EditText)findViewById(R.id.tixian_pay_pwd);
		confirmButton = (Button)findViewById(R.id.tixian_sure);
		confirmButton.setOnClickListener(this);
		
		if (bindCardInfo != null) {
			// If label has no "*", indexOf returns -1 and the whole number is shown. Otherwise
			// only the part after the first "*" is shown.
			bankInfoView.setText("快捷支付：" + bindCardInfo.name + " " + bindCardInfo.describeType(context) +"-("+bindCardInfo.label.substring(bindCardInfo.label.indexOf("*")+1)+")");
		}
		
		payParams  = TFT_Application.getInstance().getAccountMap();
		
		// The same string is shown here with a yuan suffix and later parsed as a float when
		// paying.
		balanceView.setText((String) payParams.get("Transamt")+"元");
		
	}
	
	
}
