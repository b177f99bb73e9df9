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

import cn.drabevo.tftpay.plugin.componet.UI_EditText;
import cn.drabevo.tftpay.plugin.config.AppConfig;
import cn.drabevo.tftpay.plugin.model.ExtendedAccountType;
import cn.drabevo.tftpay.plugin.message.DepositRequest;
import cn.drabevo.tftpay.plugin.message.MessageCallback;
import cn.drabevo.tftpay.plugin.message.TftMessage;
import cn.drabevo.tftpay.plugin.common.CertCrypto;

import java.util.HashMap;

/**
 * the account withdraw userinterface
 */
public class TFT_TixianActivity extends BaseActivity implements
	View.OnClickListener, MessageCallback {

    /** the widget display bank card information */
    private TextView bankInfoText;
    /** current account balance */
    private TextView balanceText;
    /** pay password input */
    private UI_EditText pwdEdit;
    /** sure to withdraw */
    private Button sureButton;

    /** the bank card to withdraw */
    private ExtendedAccountType bankCard;
    /** account info map */
    private HashMap payParams;
    @SuppressLint("HandlerLeak")
	private Handler handler = new WithdrawHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.tft_tixian);
	// init ui layout
	LinearLayout mLayout = (LinearLayout) findViewById(R.id.padding_layout_linear);
	mLayout.setMinimumWidth(screenWidth);

	// fetch binding card info
	bankCard = (ExtendedAccountType) getIntent().getSerializableExtra(
		"BONGDING_CLASS");
	// bankCard may be null if the extra is missing; the label is then left as laid out.
	bankInfoText = (TextView) findViewById(R.id.bankInfo);
	// balance info
	balanceText = (TextView) findViewById(R.id.balance);
	// input password
	pwdEdit = (UI_EditText) findViewById(R.id.tixian_pay_pwd);
	// sure and request order
	sureButton = (Button) findViewById(R.id.tixian_sure);
	sureButton.setOnClickListener(this);
	// current bank card info
	if (bankCard != null ) {
	    // Shows the text after the first '*', so "1234****5678" shows "***5678". Without a '*',
	    // indexOf gives -1 and the whole number is shown.
	    bankInfoText.setText("提现银行："+ bankCard.name + " "
		    + bankCard.describeType(context)+"-("+bankCard.label.substring(bankCard.label.indexOf("*")+1)+")");
	}
	// display balance info of tft account
	payParams = TFT_Application.getInstance().getAccountMap();
	// "Transamt" from the account map is shown as the balance, and the same value is later sent as
	// the withdraw amount.
	balanceText.setText((String) payParams.get("Transamt") + "元");
    }

    /**
     * Withdraws the whole "Transamt" amount to bankCard. The loading dialog is shown before the
     * request goes out.
     */
    private void requestWithdraw() {

	progressDialog = LoadingDialog.create(this,
		R.string.paying);
	progressDialog.show();
	// build request message
	DepositRequest request = new DepositRequest(
		this);

	// withdraw bank card: its index among the account's bound cards
	request.cardIndex = bankCard.cardIndex;
	// account user name (the login phone number)
	request.phoneNumber = AppConfig.phoneNumber;
	// withdraw type
	request.depositType = "0";
	// 登录令牌
	request.loginToken = AppConfig.loginToken;
	// curent card owner card number
	request.cardNo = AppConfig.cardNo;
	// withdraw amount
	double amt = Double.parseDouble((String) payParams.get("Transamt"));
	// The amount is scaled by 100 and rounded to the fen, so "12.5" is sent as "1250".
	long finalAmt = Math.round(amt * 100);
	request.amount = finalAmt + "";

	// 验证类型
	request.veryfyType = "0";
	// paypassword
	request.payPassWord = CertCrypto.encodeText(pwdEdit.getText());
	request.send();

    }

    /**
     * Only replies with business code BNK009 are handled; any other reply is ignored here.
     */
    @Override
    public boolean onResponse(TftMessage aMessage) {
	// then process the result of related request
	if ("BNK009"
		.equals(aMessage.getBusinessCode())) {
	    DepositRequest rsp = (DepositRequest) aMessage;
	    String errorCode = aMessage.getErrorCode();
	    if ("0000000000".equals(errorCode)) {
	    	// Message 6000 is posted 500 ms later, while the success screen is started right away.
	    	handler.sendEmptyMessageDelayed(6000, 500);
		// The server total is divided by 100, so "125000" is stored as "1250.0".
		float balance = Float.parseFloat(rsp.accountRemain) / 100;
		AppConfig.balance = balance + "";
		Intent txIntent = new Intent(context,
			TFT_Pay_Succuess.class);
		txIntent.putExtra("Transdate", rsp.depositDate);
		txIntent.putExtra("Tixian_order", rsp.orderNumber);
		startActivity(txIntent);
	    } else {
	    	handler.obtainMessage(1000, aMessage.getErrorMsg()).sendToTarget();
	    }
	}
	return false;
    }

    /**
     * check if current pay password is valid
     * 
     * @param content
     * @return
     */
    public boolean checkPassword(String content) {

		// Empty, null and out-of-range lengths get the PAY_WRONG toast. Only the character-set
		// check below gives PASSWORD_TT.
		if (null == content || "".equals(content) || content.length() < 6 || content.length() > 18) {
			Toast.makeText(context, R.string.PAY_WRONG, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!content.matches("^[0-9a-zA-Z]{6,18}$")) {
			Toast.makeText(context, R.string.PASSWORD_TT, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tixian_sure:
		if (!checkPassword(pwdEdit.getText().toString())) {
			return;
		}
	    requestWithdraw();
	    break;
	}
    }

}
