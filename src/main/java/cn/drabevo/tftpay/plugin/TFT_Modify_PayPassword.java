/*
 * Collects the current and new pay password, checks both locally, and sends them as a
 * SetPasswordMessage together with the phone number and login token from AppConfig. A click on the
 * confirm button copies both fields into members, validates them, and shows a loading dialog
 * before sendModifyRequest reads those members. The reply reaches onResponse, which does no view
 * work itself but hands success or failure to PayPasswordHandler.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.SetPasswordMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

/**
 * 修改支付密码
 */
public class TFT_Modify_PayPassword extends BaseActivity implements OnClickListener, MessageCallback {
	UI_EditText oldEditText;
	UI_EditText onceEditText;
	private Button sureButton;
	private CheckBox passwordShowBox;
	/**
	 * Filled on each click and read later by sendModifyRequest, so they must be set before a
	 * request is built.
	 */
	private String oldPassword;
	private String newPassword;
	
    /**
     * Receives what onResponse posts: 10001 when the error code matches the success value, and
     * 10002 with the server's error text as the message object.
     */
    private Handler handler = new PayPasswordHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tft_modify_paypassword);
        
        initViews();
    }

	
	private void initViews(){
		((LinearLayout)findViewById(R.id.padding_layout_linear)).setMinimumWidth(screenWidth);

        sureButton = (Button) findViewById(R.id.sureButton);
		sureButton.setOnClickListener(this);

        onceEditText = (UI_EditText) findViewById(R.id.once);
		// The 18-character cap matches the upper bound that validatePasswords enforces.
		onceEditText.setmaxLength(18);
		onceEditText.setPassword(false);

        oldEditText = (UI_EditText) findViewById(R.id.old);
		oldEditText.setInputType( InputType.TYPE_CLASS_TEXT );
		oldEditText.setmaxLength(18);

		passwordShowBox = (CheckBox) findViewById(R.id.passwordShow);
		passwordShowBox.setOnCheckedChangeListener(new PayPasswordToggleListener(this));
	}
	
	/**
	 * Both passwords pass through CertCrypto.encodeText. The message was built in onClick with
	 * this activity as its callback, so the reply comes back to onResponse.
	 */
	private void sendModifyRequest(SetPasswordMessage messageRequest){
		messageRequest.phoneNumber = AppConfig.phoneNumber;
		messageRequest.oldPassword = CertCrypto.encodeText(oldPassword);
		messageRequest.newPassword = CertCrypto.encodeText(newPassword);
    	messageRequest.loginToken = AppConfig.loginToken;
    	messageRequest.send();
	}


	/**
	 * Checks stop at the first failure, and each failure shows its own toast: the old password
	 * must be 6–18 long, the new one 6–18 long and made only of letters and digits. For example,
	 * new "abc_12" passes the length check but fails the pattern on '_'. The old password's
	 * characters are not checked.
	 */
	private boolean validatePasswords(String oldPassword, String newPassword) {
		if(oldPassword==null||"".equals(oldPassword)||oldPassword.length()<6||oldPassword.length()>18) {
			Toast.makeText(context, R.string.oldPassword_wrong, Toast.LENGTH_LONG).show(); 
			return false;
		}
		if (newPassword == null || "".equals(newPassword) || newPassword.length() < 6 || newPassword.length() > 18) {
			Toast.makeText(context, R.string.newPassword_wrong, Toast.LENGTH_LONG).show();
			return false;
		}
			if(!newPassword.matches("[0-9a-zA-Z]*")){
				Toast.makeText(context, R.string.PASSWORD_TT, Toast.LENGTH_LONG).show();
				return false;
			}
		return true;
	}



	@Override
	public boolean onResponse(TftMessage response) {
		String businessCode = response.getBusinessCode();
		String errorCode = response.getErrorCode();
		logger.debug("recv rsp， BusinessCode:---" + businessCode + ", Errorcode:---" + errorCode);
		if("0000000000".equals(response.getErrorCode())) {
			// 修改新密码成功
			handler.sendEmptyMessage(10001);
		} else {
			handler.obtainMessage(10002,
					response.getErrorMsg()).sendToTarget();
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		oldPassword = oldEditText.getText().toString();
        newPassword = onceEditText.getText().toString();

		if (validatePasswords(oldPassword, newPassword)) {
            SetPasswordMessage messageRequest = new SetPasswordMessage(this);
            // 开启修改密码等待
            progressDialog = LoadingDialog.create(this, R.string.modifyPayPasswording);
            progressDialog.show();
            sendModifyRequest(messageRequest);
		}
	}
}
