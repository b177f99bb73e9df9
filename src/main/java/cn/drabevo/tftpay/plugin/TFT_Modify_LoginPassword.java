/*
 * Change-password screen. On a click it reads the old and new passwords, validates them, shows a
 * progress dialog and sends a ChangePasswordMessage for AppConfig.phoneNumber, with both passwords
 * passed through CertCrypto.encodeText. onResponse posts 10001 to the handler when the error code
 * is "0000000000", and otherwise 10002 with the server's error message; it always returns false.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.ChangePasswordMessage;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

/**
 * 修改登录密码
 */
public class TFT_Modify_LoginPassword extends BaseActivity implements
		View.OnClickListener, MessageCallback {

	private Button sureButton;

	private String oldPassword;

	private String newPassword;

	private CheckBox passwordShow;

	/**
	 * ModifyLoginPasswordHandler receives the 10001 and 10002 codes posted by onResponse.
	 */
	private Handler handler = new ModifyLoginPasswordHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tft_modify_loginpassword);
		initViews();
	}

	UI_EditText newPasswordInput;
	UI_EditText oldPasswordInput;

	private void initViews() {

		LinearLayout layout = (LinearLayout) findViewById(R.id.padding_layout_linear);
		layout.setMinimumWidth(screenWidth);
		sureButton = (Button) findViewById(R.id.sureButton);

		sureButton.setOnClickListener(this);
		newPasswordInput = (UI_EditText) findViewById(R.id.once);
		newPasswordInput.setmaxLength(18);
		newPasswordInput.setPassword(false);

		oldPasswordInput = (UI_EditText) findViewById(R.id.old);
		oldPasswordInput
				.setInputType(InputType.TYPE_CLASS_TEXT);
		oldPasswordInput.setmaxLength(18);
		passwordShow = (CheckBox) findViewById(R.id.passwordShow);
		passwordShow
				.setOnCheckedChangeListener(new LoginPasswordToggleListener(this));
	}

	/**
	 * The phone number comes from AppConfig, so it depends on a login having set it. The old and
	 * new values are the fields stored by onClick.
	 */
	private void sendModifyRequest(ChangePasswordMessage message) {
		message.phoneNumber = AppConfig.phoneNumber;
		message.oldPassword = CertCrypto.encodeText(oldPassword);
		message.newPassword = CertCrypto.encodeText(newPassword);

		message.send();
	}

	/**
	 * Both passwords must be 6 to 18 characters, and only the new one must also be ASCII letters
	 * and digits: "abc12!" is refused while "abc123" passes.
	 */
	private boolean validatePasswords(String old, String newPassword) {

		if (old == null || "".equals(old) || old.length() < 6
				|| old.length() > 18) {
			Toast.makeText(context, R.string.oldPassword_wrong,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (newPassword == null || "".equals(newPassword)
				|| newPassword.length() < 6 || newPassword.length() > 18) {
			Toast.makeText(context, R.string.newPassword_wrong,
					Toast.LENGTH_LONG).show();
			return false;
		}

		if (!newPassword.matches("[0-9a-zA-Z]*")) {

			Toast.makeText(context, R.string.PASSWORD_TT, Toast.LENGTH_LONG)
					.show();
			return false;

		}

		return true;
	}

	@Override
	public boolean onResponse(TftMessage msg) {
		String businessCode = msg.getBusinessCode();
		String errorCode = msg.getErrorCode();
		Logger.info("recv rsp， BusinessCode:---"+businessCode+ ", Errorcode:---"+errorCode); 
		if ("0000000000".equals(msg.getErrorCode())) {

			handler.sendEmptyMessage(10001);

		} else {
			handler.obtainMessage(10002, msg.getErrorMsg())
					.sendToTarget();
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// Only sureButton registers this listener, so the view id is not checked, and both fields
		// are read again on every click.
		oldPassword = oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();

		if (validatePasswords(oldPassword, newPassword)) {

			ChangePasswordMessage message = new ChangePasswordMessage(this);

			// The dialog is shown before the request is sent.
			progressDialog = LoadingDialog.create(this, R.string.modifyLoginPasswording);
			progressDialog.show();
			sendModifyRequest(message);

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
