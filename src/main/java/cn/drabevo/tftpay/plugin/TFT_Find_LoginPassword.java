/*
 * Resets the login password using a phone number and an SMS code. onCreate prefills the phone from
 * the loginNumber extra or, when logged in, from AppConfig. The code button validates the phone,
 * starts a FindLoginPasswordCountdown on a new thread and sends a VerifyCodeMessage. The confirm
 * button validates the phone, code and new password, shows a loading dialog and sends a
 * RegisterMessage carrying the encoded password and the code. Every reply arrives in onResponse,
 * which turns it into a message code for FindLoginPasswordHandler, so classes in this package that
 * are given the activity can reach the handler, destroyed flag and some views.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.RegisterMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.VerifyCodeMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

/**
 * 重置登录密码	
 * 
 *
 */
public class TFT_Find_LoginPassword extends BaseActivity implements View.OnClickListener,MessageCallback{
	
	private UI_EditText mobileInput;
	private UI_EditText verifyCodeInput;
	private CheckBox passwordShowBox;
	private Button findButton;
	
	Button verifyButton;
	UI_EditText newPasswordInput;
		
	/**
	 * Re-read from the input on each click, so the code request and the reset each use the number
	 * as typed at that moment.
	 */
	private String mobileNumber;
	
	Handler handler;
	
	/**
	 * Set in onDestroy before super.onDestroy runs; it is package-visible so other classes in this
	 * package holding the activity can check it.
	 */
	boolean destroyed = false;
	
	public TFT_Find_LoginPassword() {
		// Created in the constructor, so it exists before onCreate and before any reply arrives.
		handler = new FindLoginPasswordHandler(this);
	}
	
	/**
	 * 重置登录密码
	 * @param newLoginPassWord
	 * @param messageCode
	 */
	private void sendLoginPasswordReset(String newLoginPassWord,String messageCode) {
		// The reset goes out as a RegisterMessage with three parts: the phone from the last click,
		// the new password encoded by CertCrypto, and the SMS code as signCode.
		RegisterMessage message = new RegisterMessage(this);
		message.phoneNumber = mobileNumber;
		message.password = CertCrypto.encodeText(newLoginPassWord);
		message.signCode = messageCode;
		message.send();
	}

	/**
	 * 新密码初始化
	 */
	private void initPasswordField() {
		newPasswordInput = (UI_EditText) findViewById(R.id.edit_inputNewLoginPassword);
		newPasswordInput.setmaxLength(18);
		passwordShowBox = (CheckBox) findViewById(R.id.passwordShow);
		passwordShowBox.setOnCheckedChangeListener(new FindLoginPasswordCheckListener(this));
	}
	
	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		VerifyCodeMessage message = new VerifyCodeMessage(this);
		message.phoneNumber = mobileNumber;
		message.verifyType = "1";
		message.send();
	}
	
	/**
	 * 开启线程
	 */
	protected void startRequestThread() {
		// The countdown runs on its own thread and starts before the code request is sent, so it
		// begins whatever the reply turns out to be.
		FindLoginPasswordCountdown ft = new FindLoginPasswordCountdown(this);
		new Thread(ft).start();
	}
	

	@Override
	public boolean onResponse(TftMessage msg) {
		String businessCode = msg.getBusinessCode();
		String errorCode = msg.getErrorCode();
		Logger.info("recv rsp， BusinessCode:---" + businessCode + ", Errorcode:---" + errorCode);
		// Replies are split first by error code 0000000000 for success, then by business code.
		// Code 561111 takes the branch that dismisses the loading dialog and posts 30001 or 30002.
		// Every other code posts 10001 or 10002.
		if ("0000000000".equals(errorCode)) {
			if (businessCode.equals("561111")) {
				if (progressDialog != null)
					progressDialog.dismiss();
				handler.sendEmptyMessage(30001);
			} else {
				handler.sendEmptyMessage(10001);
			}
		} else {
			if (businessCode.equals("561111")) {
				if (progressDialog != null)
					progressDialog.dismiss();
				
				// Failure replies carry the server's error text to the handler as the message
				// object.
				handler.obtainMessage(30002,msg.getErrorMsg()).sendToTarget();
			} else {
				handler.obtainMessage(10002,msg.getErrorMsg()).sendToTarget();
			}
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen opened with request code 100 that returns OK passes OK on to this
		// screen's caller and closes it; any other result leaves the screen open.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverfycdoe:
			// The number is checked with PhoneUtils first; an invalid number shows a toast, and
			// neither the countdown nor the request starts.
			mobileNumber = mobileInput.getText().toString();
			if (PhoneUtils.isValidPhoneNumbers(mobileNumber)) {
				startRequestThread();
				requestVerifyCode();
			} else {
				Toast.makeText(context, R.string.checkParams_mobileWrong, 1).show();
			}
			break;
			
		case R.id.sureFindBack:
			// Checks run in this order: phone, SMS code, password length, password characters. The
			// first failure shows its toast and breaks out, so nothing is sent.
			mobileNumber = mobileInput.getText().toString();
			if (! PhoneUtils.isValidPhoneNumbers(mobileNumber)) {
				Toast.makeText(context, R.string.checkParams_mobileWrong, 1).show();
				mobileInput.requestFocus();
				break;
			}
			
			String verifyCode  = verifyCodeInput.getText();
			// Example: "12345" fails on length and "12a456" fails the digit pattern; both show
			// inputsmserror and move focus to the code field.
			if (verifyCode == null || "".equals(verifyCode) || verifyCode.length() != 6 || !verifyCode.matches("[0-9]{6}")) {
				Toast.makeText(context, R.string.inputsmserror, 1).show();
				verifyCodeInput.requestFocus();
				break;
			}

			
			String newLoginPassword = newPasswordInput.getText().toString();
			
			if ( newLoginPassword  == null || "".equals(newLoginPassword) || newLoginPassword.length()<6 || newLoginPassword.length()>18 ) {
				Toast.makeText(context, R.string.register_wrongLoginPassword, 1).show();
				break;
			}
			
			// Together with the length check above, this admits only 6 to 18 letters or digits;
			// "pass_word" fails here.
			if (!newLoginPassword.matches("[0-9a-zA-Z]*")) {
				Toast.makeText(context, R.string.PASSWORD_TT, 1).show();
				break;
			}
					
			// The dialog is up before the request goes out, so the reply finds it to dismiss.
			progressDialog = LoadingDialog.create(this, R.string.settingPassword);
			progressDialog.show();

			sendLoginPasswordReset(newLoginPassword, verifyCode);
			
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_set_loginpassword);
		
		mobileInput = (UI_EditText) findViewById(R.id.edit_loginName);
		mobileInput.setmaxLength(11);
		mobileInput.setInputType(3);
		
		findButton = (Button)findViewById(R.id.sureFindBack);
		findButton.setOnClickListener(this);
		
		LinearLayout topLayout =  (LinearLayout) findViewById(R.id.padding_layout_linear);
		topLayout.setMinimumWidth(screenWidth);
		
		verifyCodeInput = (UI_EditText)findViewById(R.id.verfycode);
		// This limit of 6, and the limit of 18 set in initPasswordField, equal the upper bounds
		// checked in onClick.
		verifyCodeInput.setmaxLength(6);
		verifyCodeInput.setInputType(3);
		
		verifyButton = (Button) findViewById(R.id.getverfycdoe);
		verifyButton.setOnClickListener(this);

		// A number passed in the intent wins. The stored AppConfig phone is used only when none
		// was passed and the user is logged in; otherwise the field stays empty.
		String loginNumber = getIntent().getStringExtra("loginNumber");
		if (loginNumber != null && ! "".equals(loginNumber)) {
			mobileInput.setText(loginNumber);
		} else if (AppConfig.isLoggedIn()){
			mobileInput.setText(AppConfig.phoneNumber);
		}
		
		initPasswordField();
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so the flag already reads true while the base class tears
		// down.
		destroyed = true;
		super.onDestroy();
	}
}
