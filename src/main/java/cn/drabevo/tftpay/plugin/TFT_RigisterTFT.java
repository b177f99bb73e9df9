/*
 * Drives the registration screen, which collects a mobile number, a login password, a pay password
 * and a six-digit SMS code, checks them locally and sends a RegisterRequest. Asking for a code
 * starts a CountdownRunnable thread and sends a VerifyCodeMessage whose callback is this activity.
 * Replies reach onResponse, which turns them into messages for RegisterHandler. Replies with
 * business code 561102 become 30001 or 30002, and any other reply becomes 10001 or 10002. The
 * package-visible fields, such as handler, destroyed, protocolAgreed and verifyCodeButton, can be
 * reached by the helper classes that are given this activity.
 */
package cn.drabevo.tftpay.plugin;

import android.content.Intent;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.RegisterRequest;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.VerifyCodeMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;
import cn.drabevo.tftpay.plugin.util.PhoneUtils;

public class TFT_RigisterTFT extends BaseActivity implements
		View.OnClickListener, MessageCallback {
	/** input of login mobile */
	private UI_EditText mobileEdit;
	/** login password */
	UI_EditText loginPwdEdit;
	/** pay password */
	UI_EditText payPwdEdit;
	/** the edittext of sms verify code */
	private UI_EditText verifyCodeEdit;
	/** button request sms verify code */
	Button verifyCodeButton;

	/** register button */
	private Button registerButton;

	/** check box of show password */
	private CheckBox showPasswordBox;
	/** check box of agree protocol */
	private CheckBox agreeProlBox;
	/** look up protocol link */
	private TextView lookProlText;

	/** flag of reading protocol */
	boolean protocolAgreed = true;
	/** current activity destroy or not */
	boolean destroyed = false;
	/** handler to process message */
	Handler handler = new RegisterHandler(this);

	/**
	 * Both passwords go through CertCrypto.encodeText; the mobile number and the verify code are sent
	 * as typed.
	 */
	private void sendRegister(String mobile, String verifycode,
			String loginPwd, String payPwd) {
		RegisterRequest req = new RegisterRequest(this);
		// mobile num
		req.phoneNumber = mobile;
		// login pwd
		req.password = CertCrypto.encodeText(loginPwd);
		// pay pwd
		req.payPassword = CertCrypto.encodeText(payPwd);
		// verify code
		req.verifyCode = verifycode;
		req.send();
	}

	/**
	 * Returns true only when all three checks pass. On the first failure it shows that field's
	 * toast and returns false, so at most one message appears. Both passwords must be 6 to 18
	 * characters long: a 5-character login password fails, while an 18-character one passes.
	 */
	private boolean validateInputs(String mobile, String loginPwd, String payPwd) {
		if (!PhoneUtils.isValidPhoneNumbers(mobile)) {
			Toast.makeText(context, R.string.register_wrongLoginNumber,
					Toast.LENGTH_LONG).show();

		} else if (loginPwd == null || "".equals(loginPwd) || loginPwd.length() < 6 || loginPwd.length() > 18) {
			Toast.makeText(context, R.string.register_wLogin,
					Toast.LENGTH_LONG).show();

		} else if (payPwd == null || "".equals(payPwd) || payPwd.length() < 6 || payPwd.length() > 18) {
			Toast.makeText(context, R.string.register_wPay,
					Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Must run after setContentView, because every lookup here searches the inflated tft_register
	 * layout.
	 */
	private void initViews() {
		// init view of widget
		LinearLayout mLayout = (LinearLayout) findViewById(R.id.padding_layout_linear);
		mLayout.setMinimumWidth(screenWidth);

		// input register mobile
		mobileEdit = (UI_EditText) findViewById(R.id.edit_registerMobile);
		mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		mobileEdit.setmaxLength(11);
		// input password
		loginPwdEdit = (UI_EditText) findViewById(R.id.edit_registerLoginPassword);
		loginPwdEdit.setSelected(true);
		// The 18-character cap equals the upper bound in validateInputs, so typing alone cannot
		// produce a password that is too long.
		loginPwdEdit.setmaxLength(18);
		payPwdEdit = (UI_EditText) findViewById(R.id.edit_registerPayPassword);
		payPwdEdit.setSelected(true);
		payPwdEdit.setmaxLength(18);
		// register button
		registerButton = (Button) findViewById(R.id.sureRegister);
		registerButton.setOnClickListener(this);

		// listener of show password
		showPasswordBox = (CheckBox) findViewById(R.id.passwordShow);
		showPasswordBox
				.setOnCheckedChangeListener(new PasswordToggleListener(this));

		// listener of agree protocol
		agreeProlBox = (CheckBox) findViewById(R.id.register_prol);
		agreeProlBox
				.setOnCheckedChangeListener(new RegisterCheckListener(this));

		// look up protocol
		lookProlText = (TextView) findViewById(R.id.lookProl);
		lookProlText.setOnClickListener(this);

		// request verify code
		verifyCodeButton = (Button) findViewById(R.id.getverfycdoe);
		verifyCodeButton.setOnClickListener(this);
		verifyCodeEdit = (UI_EditText) findViewById(R.id.verfycode);
		// Six characters is the exact length the register click demands of the code.
		verifyCodeEdit.setmaxLength(6);
		verifyCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	/**
	 * Reads the mobile field directly. onClick calls this only after that same field has passed
	 * isValidPhoneNumbers.
	 */
	private void requestSmsCode() {
		VerifyCodeMessage msg = new VerifyCodeMessage();
		msg.phoneNumber = mobileEdit.getText().toString();
		msg.verifyType = "0";
		msg.callback = this;
		msg.send();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_register);
		initViews();
	}

	/**
	 * start the countdown of verify code
	 */
	protected void startVerifyThread() {
		// Each call starts a fresh thread. Within this class, only the verify-code button path
		// calls it.
		new Thread(new CountdownRunnable(this)).start();
	}

	@Override
	public boolean onResponse(TftMessage aMessage) {
		// obtain business code
		String busiCode = aMessage.getBusinessCode();
		// obtain error code
		String errorCode = aMessage.getErrorCode();
		Logger.debug("recv rsp， BusinessCode:---" + busiCode + ", Errorcode:---" + errorCode);
		// An error code of ten zeros means success. Only replies with business code 561102 close
		// the progress dialog, which only the register path shows.
		if ("0000000000".equals(errorCode)) {
			// success
			if (busiCode.equals("561102")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				handler.sendEmptyMessage(30001);
			} else {
				handler.sendEmptyMessage(10001);
			}
		} else {
			if (busiCode.equals("561102")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The server's error text travels as the message obj, so the handler has it to
				// display.
				handler.obtainMessage(30002,
						aMessage.getErrorMsg())
						.sendToTarget();
			} else {
				handler.obtainMessage(10002,
						aMessage.getErrorMsg())
						.sendToTarget();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverfycdoe:
			// Only a number accepted by isValidPhoneNumbers starts both the countdown and the SMS
			// request.
			if (!PhoneUtils.isValidPhoneNumbers(mobileEdit.getText())) {
				Toast.makeText(context, R.string.checkParams_mobileWrong,
						Toast.LENGTH_LONG).show();
			} else {
				startVerifyThread();
				requestSmsCode();
			}
			break;

		case R.id.sureRegister:
			String mobile = mobileEdit.getText().toString();
			String loginPwd = loginPwdEdit.getText().toString();
			String payPwd = payPwdEdit.getText().toString();
			if (validateInputs(mobile, loginPwd, payPwd)) {
				// Length has already been checked, so these patterns only reject characters
				// outside digits and Latin letters. The star would also accept an empty string,
				// but validateInputs has already ruled that out.
				if (!loginPwd.matches("[0-9a-zA-Z]*")){
					Toast.makeText(context, R.string.register_wrongLoginPassword,
							Toast.LENGTH_LONG).show();
				}
				else if (!payPwd.matches("[0-9a-zA-Z]*")){
					Toast.makeText(context, R.string.register_wringPayPassword,
							Toast.LENGTH_LONG).show();
				}else{
					// protocolAgreed starts as true, so registration goes ahead unless the flag
					// has been cleared.
					if (!protocolAgreed) {
						Toast.makeText(context, R.string.register_readProl,
								Toast.LENGTH_LONG).show();
					} else {
						String verifyCode = verifyCodeEdit.getText();
						// Only exactly six digits pass. For example, "12345" and "12345a" are both
						// rejected, and focus moves back to the code field.
						if (verifyCode == null || "".equals(verifyCode) || verifyCode.length() != 6 || !verifyCode.matches("[0-9]{6}")) {
							Toast.makeText(context, R.string.inputsmserror, Toast.LENGTH_LONG).show();
							verifyCodeEdit.requestFocus();
						} else {
							// The dialog is up before the request goes out, so the reply finds it to dismiss.
							progressDialog = LoadingDialog.create(this, R.string.registering);
							progressDialog.show();
							sendRegister(mobile, verifyCode, loginPwd, payPwd);
						}
					}
				}
			}
			break;
		case R.id.lookProl:
			startActivity(new Intent(context, TFT_RegisterProl.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is raised before the superclass teardown. It is package-visible to code that
		// holds this activity.
		destroyed = true;
		super.onDestroy();
	}

}
