/*
 * Resets the pay password for the phone number stored in AppConfig, using an SMS code.
 * AppConfig.userActive picks a real-name or normal layout in onCreate. In real-name mode,
 * initBankFields also wires the bank card and ID fields and shows the user's name and bound card.
 * The code button starts a FindPayPasswordCountdown thread and sends a VerifyCodeMessage. The
 * confirm button validates the code and new password; in real-name mode it then checks the ID
 * prefix and card number and sends a BindCardMessage, otherwise it sends a ResetPasswordMessage.
 * Replies reach onResponse, which maps them to FindPayPasswordHandler message codes.
 */
package cn.drabevo.tftpay.plugin;

import android.os.Bundle;
import cn.drabevo.tftpay.plugin.util.Logger;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.message.BindCardMessage;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.ResetPasswordMessage;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.message.VerifyCodeMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

/**
 * 重置交易密码	
 *
 */
public class TFT_Find_PayPassword extends BaseActivity implements View.OnClickListener,MessageCallback{

	private Button findButton;
	Button verifyButton;
	UI_EditText newPasswordInput;
	
	private TextView nameView;
	private TextView bankCardNameView;
	private UI_EditText idPrefixInput;
	private UI_EditText bankCardInput;
	private UI_EditText verifyCodeInput;
	private CheckBox passwordShowBox;
	
	/**
	 * Created in the constructor, so it exists before onCreate and before any reply;
	 * package-visible, like destroyed, so classes in this package holding the activity can reach
	 * it.
	 */
	Handler handler;
	
	private ExtendedAccountType bindCardInfo;
	/**
	 * Taken from AppConfig in onCreate rather than typed, so the code request and both kinds of
	 * reset all use the stored number.
	 */
	private String phoneNumber;
	
	boolean destroyed = false;
	
	public TFT_Find_PayPassword() {
		handler = new FindPayPasswordHandler(this);
	}
	
	/**
	 * Used outside real-name mode: it sends the phone, the encoded new password and the SMS code
	 * as signCode.
	 */
	private void sendPayPasswordReset(String newPayPassword,String sendMessageCode) {
		ResetPasswordMessage message = new ResetPasswordMessage(this);
		message.phoneNumber = phoneNumber;
		message.password = CertCrypto.encodeText(newPayPassword);
		message.signCode = sendMessageCode;
		message.send();
	}
	
	/**
	 * Used in real-name mode: like the reset, but it also sends the card number and the
	 * six-character ID prefix, and the SMS code goes in verifyCode instead of signCode.
	 */
	private void sendPayPasswordBind(String newPayPassword,String sendMessageCode,String cardno,String idNo) {
		BindCardMessage message = new BindCardMessage(this);
		message.phoneNumber = phoneNumber;
		message.password = CertCrypto.encodeText(newPayPassword);
		message.cardNo = cardno;
		message.verifyCode = sendMessageCode;
		message.userIdNo = idNo;
		
		message.send();
	}
	
	private void initBankFields() {
		// The bank fields are looked up whenever real-name mode is on; the bound card's name is shown
		// only when one exists. Otherwise bankCardInput and idPrefixInput stay null.
		if (!AppConfig.userActive) return;
		// Must run after setContentView, since these views are looked up in the layout chosen
		// there.
		bankCardInput = (UI_EditText) findViewById(R.id.edit_findBankCard);
		bankCardInput.setInputType(3);
		idPrefixInput = (UI_EditText) findViewById(R.id.edit_findShenF);
		idPrefixInput.setmaxLength(6);
		nameView = (TextView) findViewById(R.id.edit_findName);
		nameView.setText(AppConfig.userName);
		if (bindCardInfo != null) {
			bankCardNameView = (TextView) findViewById(R.id.bankCardName);
			// Example: name "N" and label "1234" give "N(" followed by the banksuffix string, then
			// "1234)".
			String info = bindCardInfo.name + "(" + getString(R.string.banksuffix) + bindCardInfo.label + ")";
			bankCardNameView.setText(info);
		} 
	}
	
	private boolean validateIdInfo(String idPrefix,String bankCard) {
		boolean result = true;
		// The ID prefix is checked before the card, so only one toast shows. Example: "11010" (5
		// characters) fails with idCard_wrong, and a 13-character card number fails with
		// card_wrong; any length from 14 up passes.
		if (idPrefix == null || "".equals(idPrefix) || idPrefix.length() != 6) {
			Toast.makeText(context, R.string.idCard_wrong, 1).show();
			result = false;
		} else if (bankCard == null || "".equals(bankCard) || bankCard.length()< 14) {
			Toast.makeText(context, R.string.card_wrong, 1).show();
			result = false;
		}
		return result;
	}
	
	private void requestVerifyCode() {
		// Uses the stored phone number, so no phone check is needed before sending.
		VerifyCodeMessage message = new VerifyCodeMessage(this);
		message.phoneNumber = phoneNumber;
		message.verifyType = "1";
		message.send();
	}
	
	
	protected void startRequestThread() {
		// The countdown runs on its own thread and starts before the code request is sent.
		FindPayPasswordCountdown ft = new FindPayPasswordCountdown(this);
		new Thread(ft).start();
	}

	@Override
	public boolean onResponse(TftMessage msg) {
		String businessCode = msg.getBusinessCode();
		String errorCode = msg.getErrorCode();
		Logger.info("recv rsp， BusinessCode:---" + businessCode + ", Errorcode:---" + errorCode);
		// Success is error code 0000000000. Business code 561130 posts 10001 or 10002 and leaves
		// the dialog alone. Every other code dismisses the loading dialog shown before the reset
		// and posts 30001 or 30002.
		if ("0000000000".equals(errorCode)) {
			if (businessCode.equals("561130")) {
				handler.sendEmptyMessage(10001);
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				handler.sendEmptyMessage(30001);
			}
		} else {
			if (businessCode.equals("561130")) {
				// Failure replies carry the server's error text to the handler as the message
				// object.
				handler.obtainMessage(10002,msg.getErrorMsg()).sendToTarget();
			} else {
				if (progressDialog != null)
					progressDialog.dismiss();
				handler.obtainMessage(30002,msg.getErrorMsg()).sendToTarget();
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.getverfycdoe:
			// Unlike on the login reset screen, no phone check is made here, because the number
			// comes from AppConfig.
			startRequestThread();
			requestVerifyCode();
			break;
		case R.id.sureFindBack:
			String verifyCode  = verifyCodeInput.getText();
			// Example: "12345" fails on length and "12a456" fails the digit pattern; both show
			// inputsmserror and move focus to the code field.
			if (verifyCode == null || "".equals(verifyCode) || verifyCode.length() != 6 || !verifyCode.matches("[0-9]{6}")) {
				Toast.makeText(context, R.string.inputsmserror, 1).show();
				verifyCodeInput.requestFocus();
				break;
			}

			String newPayPassword = newPasswordInput.getText().toString();
			// Together with the pattern below, this admits only 6 to 18 letters or digits.
			if ( newPayPassword  == null || "".equals(newPayPassword) || newPayPassword.length()<6 || newPayPassword.length()>18 ) {
				Toast.makeText(context, R.string.register_wPay, 1).show();
				break;
			}
			if (!newPayPassword.matches("[0-9a-zA-Z]*")) {
				Toast.makeText(context, R.string.PASSWORD_TT, 1).show();
				break;
			}
			// This branch reads bankCardInput and idPrefixInput, which initBankFields assigned
			// in real-name mode.
			if (AppConfig.userActive) {
				String cardno  = bankCardInput.getText().toString();
				String idNo = idPrefixInput.getText().toString();
				// validateIdInfo takes the ID prefix first, then the card; on failure it has
				// already shown its toast, so the break just stops here.
				if (! validateIdInfo(idNo, cardno )) { 
					break;
				}
				// The dialog is up before the request goes out, so the reply finds it to dismiss.
				progressDialog = LoadingDialog.create(this, R.string.settingPassword);
				progressDialog.show();
				sendPayPasswordBind(newPayPassword,verifyCode, cardno, idNo);
			} else {
				// Normal mode needs no card or ID details, so only the code and password are sent.
				progressDialog = LoadingDialog.create(this, R.string.settingPassword);
				progressDialog.show();
				sendPayPasswordReset(newPayPassword, verifyCode);
			}
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the phone and the bound card are read once here; later AppConfig changes are not
		// picked up by this screen.
		phoneNumber = AppConfig.phoneNumber;
		bindCardInfo = AppConfig.getBankCard();
		// userActive (real-name mode) picks the layout here and is read again in onClick to choose bind or reset,
		// so both must agree.
		if (AppConfig.userActive) {
			setContentView(R.layout.tft_set_paypassword_real);
		} else {
			setContentView(R.layout.tft_set_paypassword_normal);
		}
		LinearLayout topLayout =  (LinearLayout) findViewById(R.id.padding_layout_linear);
		topLayout.setMinimumWidth(screenWidth);
		
		// In normal mode it returns at once, leaving the bank views unassigned.
		initBankFields();
		
		findButton = (Button)findViewById(R.id.sureFindBack);
		findButton.setOnClickListener(this);
		
		verifyCodeInput = (UI_EditText)findViewById(R.id.verfycode);
		verifyCodeInput.setmaxLength(6);
		verifyCodeInput.setInputType(3);
		
		verifyButton = (Button) findViewById(R.id.getverfycdoe);
		verifyButton.setOnClickListener(this);

		// This limit of 18, and the limit of 6 on the code field, equal the upper bounds checked
		// in onClick.
		newPasswordInput = (UI_EditText) findViewById(R.id.edit_inputNewLoginPassword);
		newPasswordInput.setmaxLength(18);
		
		passwordShowBox = (CheckBox) findViewById(R.id.passwordShow);
		passwordShowBox.setOnCheckedChangeListener(new FindPayPasswordCheckListener(this));
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
